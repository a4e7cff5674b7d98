package vn.galnodex.ntvgo.app;

import android.util.Log;

/** Debug log of the app: the parts are joined with " : " under the tag "AppLog". */
public class AppLog {

    public static void log(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            if (builder.length() > 0) {
                builder.append(" : ");
            }
            builder.append(part);
        }
        Log.d("AppLog", builder.toString());
    }
}
