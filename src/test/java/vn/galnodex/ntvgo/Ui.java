/*
 * Finds visible text in an activity's view tree and acts on it as a user would: tapping the
 * nearest clickable ancestor, taking the next started intent, and reading the latest dialog's
 * message or toast. find is the shared depth-first search that shows and tapText build on.
 */
package vn.galnodex.ntvgo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Taps and looks for texts the way a user does, for the reading and account tests. */
final class Ui {
    private Ui() {
    }

    /**
     * Depth-first; a view that is not VISIBLE ends the search down that branch, so text under a
     * hidden parent is never found. The whole text must match after trimming, e.g. " LIVE "
     * matches "LIVE" but "LIVE now" does not.
     */
    static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) return (TextView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text) != null;
    }

    /** Taps the text's nearest clickable view, as a finger on it would. */
    static void tapText(Activity activity, String text) {
        // Climbs from the text view through its parents until one is clickable; reaching a parent
        // that is not a View gives null and the AssertionError below.
        View v = find(activity.getWindow().getDecorView(), text);
        while (v != null && !v.isClickable()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        if (v == null) throw new AssertionError("nothing to tap at " + text);
        v.performClick();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static Intent waitStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // Idles until an intent is pending; the assignment inside the condition keeps the one
        // taken, since getNextStartedActivity removes it from the queue.
        AppHost.idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, 15000);
        return next[0];
    }

    static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when no dialog was shown or the latest one is closed, otherwise the text of its
        // textMessage view.
        return d == null || !d.isShowing() ? null : String.valueOf(((TextView) d.findViewById(R.id.textMessage)).getText());
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
