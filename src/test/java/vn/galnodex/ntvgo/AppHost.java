package vn.galnodex.ntvgo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import stubs.server.StandInServer;
import vn.galnodex.ntvgo.activity.MainActivity;
import vn.galnodex.ntvgo.activity.SplashActivity;

/** The host's part for tests and the launcher: the stand-in server, the launcher activity, the main looper. */
public final class AppHost {
    private static StandInServer server;

    private AppHost() {
    }

    /** Starts the stand-in server once and points the app at it; call before the Application is created. */
    public static StandInServer server() throws IOException {
        if (server == null) {
            server = StandInServer.start(0);
            // a device's runtime always sets the default user agent; the JVM does not
            if (System.getProperty("http.agent") == null) System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        }
        // set on every call: other hosts (LivestreamHost) point app.server elsewhere and clear it
        System.setProperty("app.server", "http://127.0.0.1:" + server.port() + "/");
        return server;
    }

    /** Runs the main looper, its clock keeping pace, until the condition holds (network replies arrive on other threads). */
    public static void idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for the app");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static org.robolectric.android.controller.ActivityController<MainActivity> running;

    /** Starts the app as the launcher does: SplashActivity, then the MainActivity it opens. */
    public static MainActivity start() {
        return start(null);
    }

    /** Starts the app from the splash with the given intent (a notification tap's), then the MainActivity it opens. */
    public static MainActivity start(Intent launch) {
        if (running != null) {
            // one app at a time, as on a device: the earlier test's screens are taken down (detached), so their tabs'
            // refresh timers stop and late replies are dropped, as the fragments' own isDetached checks do
            try {
                androidx.fragment.app.FragmentManager fm = running.get().getSupportFragmentManager();
                androidx.fragment.app.FragmentTransaction down = fm.beginTransaction();
                for (androidx.fragment.app.Fragment f : fm.getFragments()) down.detach(f);
                down.commitNowAllowingStateLoss();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            running = null;
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 15000);
        running = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        return running.get();
    }

    /** The texts the view tree shows. */
    public static void texts(View view, List<String> into) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) into.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), into);
        }
    }

    /** The drawer's menu as the app shows it: the names of its categories, empty until loaded. */
    public static List<String> drawerMenu(Activity activity) {
        List<String> names = new java.util.ArrayList<>();
        android.widget.ExpandableListView list = activity.findViewById(R.id.expandableListView);
        android.widget.ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int i = 0; adapter != null && i < adapter.getGroupCount(); i++) {
            names.add(((vn.galnodex.ntvgo.model.ItemHomeCategory) adapter.getGroup(i)).getName());
        }
        return names;
    }

    public static boolean hasText(Activity activity, String text) {
        List<String> all = new java.util.ArrayList<>();
        texts(activity.getWindow().getDecorView(), all);
        return all.contains(text);
    }
}
