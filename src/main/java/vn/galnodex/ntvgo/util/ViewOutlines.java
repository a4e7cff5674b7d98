/*
 * Rounds a view's corners by giving it an outline provider and turning on clipping to that
 * outline. The radius is read once, in pixels, from the dimen resource. The outline rectangle uses
 * the view's width and height at the time getOutline runs.
 */
package vn.galnodex.ntvgo.util;

import android.content.Context;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/** Clips views to rounded corners. */
public class ViewOutlines {
    public static final Companion instance = new Companion();

    public static class Companion {
        public void setRoundedCorners(Context context, View view, int radiusDimenRes) {
            final int radius = context.getResources().getDimensionPixelSize(radiusDimenRes);
            view.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                }
            });
            // Without clipping, the outline would only shape the shadow, and the content would
            // still draw square corners.
            view.setClipToOutline(true);
        }
    }
}
