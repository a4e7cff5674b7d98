/*
 * Converts HTML strings to styled text, choosing the Html.fromHtml overload the device supports
 * and treating null as empty text.
 */
package vn.galnodex.ntvgo.util;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

public class HtmlUtils {
    @SuppressWarnings("deprecation")
    public static Spanned toSpanned(String value) {
        if (value == null) {
            value = "";
        }
        // API 24 added the overload that takes flags; older releases only have the deprecated
        // one-argument form, which is why the warning is suppressed.
        if (Build.VERSION.SDK_INT >= 24) {
            return Html.fromHtml(value, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(value);
    }

    public static void setHtmlText(String value, TextView textView) {
        if (textView == null) {
            return;
        }
        value = value == null ? "" : value;
        textView.setText(toSpanned(value));
    }
}
