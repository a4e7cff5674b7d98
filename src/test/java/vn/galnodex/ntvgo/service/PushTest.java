/*
 * Feeds data messages straight into the app's messaging service and follows what they lead to: the
 * notification, its tap intent through HandleNotificationActivity, the live-now popup, the store
 * link, token registration, a cold start through the splash, and screens no flow opens. push
 * builds a RemoteMessage from key/value pairs and latest reads the last posted notification, so
 * most tests push, then replay the tap by hand. MainActivity.getInstance outlives each test, so
 * @After stops its TV player and the cold-start test destroys it first.
 */
package vn.galnodex.ntvgo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonObject;

import stubs.server.StandInServer;
import vn.galnodex.ntvgo.AppHost;
import vn.galnodex.ntvgo.R;
import vn.galnodex.ntvgo.activity.CategoryActivity;
import vn.galnodex.ntvgo.activity.CategoryNewsActivity;
import vn.galnodex.ntvgo.activity.CommentActivity;
import vn.galnodex.ntvgo.activity.DemoPlayAdActivity;
import vn.galnodex.ntvgo.activity.DetailTabTVActivity;
import vn.galnodex.ntvgo.activity.DetailVideoBoxActivity2;
import vn.galnodex.ntvgo.activity.LoginActivity;
import vn.galnodex.ntvgo.activity.SplashActivity;
import vn.galnodex.ntvgo.activity.DetailNewsActivity;
import vn.galnodex.ntvgo.activity.HandleNotificationActivity;
import vn.galnodex.ntvgo.activity.MainActivity;
import vn.galnodex.ntvgo.activity.DetailVideoActivity;
import vn.galnodex.ntvgo.app.MyApplication;
import vn.galnodex.ntvgo.model.ItemHomeCategory;
import vn.galnodex.ntvgo.model.ItemNews;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Kept so the token test can look up the registered devices.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppHost.server();
    }

    /** The app is left running between tests: its TV player is stopped as leaving the tab does. */
    @After
    public void stopThePlayer() {
        MainActivity main = MainActivity.getInstance();
        if (main != null && main.getLiveFragment() != null) main.getLiveFragment().refreshCurrentTab();
    }

    /**
     * Takes consecutive arguments as key then value, so callers must pass an even count; an odd
     * one would throw at kv[i + 1].
     */
    private static void push(String... kv) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) data.put(kv[i], kv[i + 1]);
        // Each message goes to a new service instance set up by Robolectric.
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage.Builder("app@fcm").setData(data).build());
    }

    private static Notification latest() {
        NotificationManager nm = (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // The last notification in the list is taken as the newest; this throws if nothing was
        // posted.
        return all.get(all.size() - 1);
    }

    @Test
    public void aNewsPushIsPostedOnItsChannelAndTappingItOpensTheArticle() {
        AppHost.start();
        push("card_type", "news", "type", "news", "title", "Tin nóng", "body", "Nội dung", "news_id", "101");
        Notification n = latest();
        assertEquals("MyAppNotification", n.getChannelId());
        assertEquals("Tin nóng", n.extras.getString(Notification.EXTRA_TITLE));

        // The saved intent is the one the notification's PendingIntent wraps, so building the
        // handler with it replays the tap.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        HandleNotificationActivity handler = Robolectric.buildActivity(HandleNotificationActivity.class, tap).setup().get();
        Intent opened = shadowOf(handler).getNextStartedActivity();
        assertEquals(DetailNewsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("101", ((ItemNews) opened.getExtras().getParcelable("result")).getId());

        // a tap whose payload names no article closes instead of staying on the blank screen
        tap.removeExtra("result");
        // With "result" removed, the handler must finish at once.
        assertTrue(Robolectric.buildActivity(HandleNotificationActivity.class, tap).setup().get().isFinishing());
    }

    @Test
    public void aVideoPushWithoutAParentTypeOpensTheVideoScreen() {
        AppHost.start();
        push("card_type", "video", "type", "video", "title", "Video mới", "news_id", "101");
        HandleNotificationActivity handler = Robolectric.buildActivity(HandleNotificationActivity.class,
                shadowOf(latest().contentIntent).getSavedIntent()).setup().get();
        assertEquals(DetailVideoActivity.class.getName(), shadowOf(handler).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUpdatePushOpensTheStorePage() {
        // No AppHost.start: this push needs only the service and the package name.
        push("card_type", "updateapp", "title", "Cập nhật");
        Intent store = shadowOf(latest().contentIntent).getSavedIntent();
        assertEquals("market://details?id=" + MyApplication.getInstance().getPackageName(), store.getDataString());
    }

    @Test
    public void aLivePushShowsTheLiveNowPopupWhosePlayButtonOpensThatChannelsTab() {
        MainActivity main = AppHost.start();
        // Waits until the live tab's pager has its adapter, then leaves for tab 0, so the play
        // button's move back to tab 2 shows in the assertions.
        AppHost.idleUntil(() -> main.getLiveFragment().getView() != null
                && ((ViewPager2) main.getLiveFragment().requireView().findViewById(R.id.pager)).getAdapter() != null, 20000);
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(0, false);

        push("card_type", "live", "type", "live", "title", "Đấu giá đang diễn ra", "news_id", "21");
        // The popup is taken as the latest dialog once it is showing.
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Đấu giá đang diễn ra", ((TextView) popup.findViewById(R.id.textTitle)).getText().toString());
        popup.findViewById(R.id.buttonPlay).performClick();
        // news_id 21 lands on the live pager's second page, index 1, and the main pager returns to
        // tab 2.
        AppHost.idleUntil(() -> ((ViewPager2) main.getLiveFragment().requireView().findViewById(R.id.pager)).getCurrentItem() == 1, 5000);
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        assertFalse(popup.isShowing());
    }

    @Test
    public void theTokenIsRegisteredItsIdKeptAndALaterNewTokenUpdatesTheSameDevice() {
        MainActivity main = AppHost.start();
        FcmRegistrar registrar = new FcmRegistrar(main);
        registrar.updateToken("token-one");
        SharedPreferences prefs = main.getSharedPreferences("FCM", Context.MODE_PRIVATE);
        // the registration is saved, then its "sending" flag cleared (C27), both on the reply's thread
        AppHost.idleUntil(() -> prefs.getString("id", null) != null && !MyApplication.getInstance().isEnabled(), 10000);
        // The id the server assigned to this device, used to find its record after the second
        // token.
        String id = prefs.getString("id", null);

        // A second registrar sends a new token; the server's record under the saved id must then
        // hold token-two.
        new FcmRegistrar(main).updateToken("token-two");
        AppHost.idleUntil(() -> "token-two".equals(prefs.getString("fcm_id", null)), 10000);
        JsonObject device = server.devices().stream().filter(d -> d.get("id").getAsString().equals(id)).findFirst().get();
        assertEquals("token-two", device.get("device_id").getAsString());
    }

    @Test
    public void aTapWhileTheAppIsNotRunningStartsItFromTheSplashWhichOpensTheArticle() {
        MainActivity running = MainActivity.getInstance(); // left by an earlier test: closed
        // Destroying the activity left by an earlier test makes the tap start the splash instead
        // of opening the article directly.
        if (running != null) InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(running);
        push("card_type", "news", "type", "news", "title", "Tin nóng", "news_id", "101");
        HandleNotificationActivity handler = Robolectric.buildActivity(HandleNotificationActivity.class,
                shadowOf(latest().contentIntent).getSavedIntent()).setup().get();
        Intent splash = shadowOf(handler).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(handler.isFinishing());

        // Starts the app from the splash intent the handler produced, carrying the notification's
        // payload to the main screen.
        MainActivity main = AppHost.start(splash);
        Intent[] opened = new Intent[1];
        AppHost.idleUntil(() -> { // the main screen also asks for the notification permission
            // Drains started intents until one targets the article screen, passing over others
            // such as the permission request.
            for (Intent i; opened[0] == null && (i = shadowOf(main).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(DetailNewsActivity.class.getName())) opened[0] = i;
            }
            return opened[0] != null;
        }, 15000);
        assertEquals("101", ((ItemNews) opened[0].getExtras().getParcelable("result")).getId());
    }

    /** The screens nothing in the app opens: each starts with its layout; the two with a cast button open the cast settings. */
    @Test
    public void theScreensNothingOpensStartWithTheirLayoutsAndTheirCastButtonsOpenTheCastSettings() {
        AppHost.start();
        ItemHomeCategory category = new ItemHomeCategory();
        category.setId(1);
        category.setType("news");
        ItemNews video = new ItemNews();
        video.setIdString("123");
        video.setType("video");
        Object[][] screens = {{CategoryActivity.class, category, R.id.tabLayout}, {CategoryNewsActivity.class, category, R.id.tabLayout},
                {CommentActivity.class, video, R.id.editComment}, {DemoPlayAdActivity.class, null, R.id.webView},
                {DetailTabTVActivity.class, video, R.id.frameLayoutDetailTV}, {DetailVideoBoxActivity2.class, video, R.id.recyclerView},
                {LoginActivity.class, null, android.R.id.content}};
        int casts = 0;
        for (Object[] screen : screens) {
            Intent intent = new Intent(MyApplication.getInstance(), (Class<?>) screen[0]);
            if (screen[1] != null) intent.putExtra("result", (android.os.Parcelable) screen[1]);
            // Each row is {screen, extra under "result" or null, a view id its layout must
            // contain}.
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<Activity>) screen[0], intent).setup().get();
            assertNotNull(screen[0].toString(), activity.findViewById((Integer) screen[2]));
            // The content frame holds one child, the screen's own layout.
            assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
            if (activity.findViewById(R.id.tabLayout) != null) {
                // the category screens show the server's categories (GET category) as their tabs
                TabLayout tabs = activity.findViewById(R.id.tabLayout);
                AppHost.idleUntil(() -> tabs.getTabCount() > 0, 15000);
                assertEquals("Thời sự", String.valueOf(tabs.getTabAt(0).getText()));
            }
            // Screens without a cast button are skipped, so casts counts only those that have one.
            View cast = activity.findViewById(R.id.buttonCast);
            if (cast == null) continue;
            cast.performClick();
            assertEquals(Settings.ACTION_CAST_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
            casts++;
        }
        // Two of the seven screens had a cast button, each opening the cast settings.
        assertEquals(2, casts);
    }
}
