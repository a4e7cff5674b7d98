/*
 * Captures the default display's pixel width and height once, at construction, and keeps 720 by
 * 1280 when no window manager is available.
 */
package vn.galnodex.ntvgo.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenMetrics {
    private int width = 720;
    private int height = 1280;
    private Context context = null;

    public ScreenMetrics(Context context) {
        this.context = context;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return;
        }
        DisplayMetrics dm = new DisplayMetrics();
        // The size is read only here, so a later rotation isn't reflected in these values.
        wm.getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }
}
