/*
 * Drives the news app from a saved login through to LivestreamActivity, then checks that the
 * livestream module's AppSettings hold the user's access token, the app's secret key as the app
 * id, and a channel API address built from the app.server property. AppHost's server starts once
 * for the whole class. The test seeds the CONFIG preferences, waits for the livestream button,
 * clicks it, catches the launch it makes for a result, and builds that activity with camera and
 * microphone granted.
 */
package vn.talrolor.golivestream.livestream;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import vn.galnodex.ntvgo.AppHost;
import vn.galnodex.ntvgo.R;
import vn.galnodex.ntvgo.activity.LivestreamActivity;
import vn.galnodex.ntvgo.activity.MainActivity;
import vn.galnodex.ntvgo.app.MyApplication;
import vn.galnodex.ntvgo.model.ConfigInfo;
import vn.talrolor.golivestream.config.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class LivestreamButtonTest {
    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.server();
    }

    @Test
    public void aLiveUserOpensTheLivestreamScreenFromTheNewsAppWithTheirTokenAndTheAppsId() {
        MyApplication app = MyApplication.getInstance();
        // The login values are written before AppHost.start, so they are already in the
        // preferences when MainActivity starts.
        app.getSharedPreferences("CONFIG", Context.MODE_PRIVATE).edit()
                .putString("USERNAME", "demo@example.com").putString("PASSWORD", "123456").putInt("LOGIN_TYPE", 1).apply();
        MainActivity main = AppHost.start();
        View button = main.findViewById(R.id.buttonLivestream);
        AppHost.idleUntil(() -> button.getVisibility() == View.VISIBLE, 15000);

        button.performClick();
        // A one-element array lets the lambda keep the launch it finds, because a lambda can only
        // read effectively final locals. Launches with any request code other than 104 are polled
        // and dropped.
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        AppHost.idleUntil(() -> {
            ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
            if (started != null && started.requestCode == 104) next[0] = started;
            return next[0] != null;
        }, 5000);
        assertEquals(LivestreamActivity.class.getName(), next[0].intent.getComponent().getClassName());
        shadowOf(app).grantPermissions(CAMERA, RECORD_AUDIO);
        // Robolectric records the launch without starting it, so the activity is built here from
        // the recorded intent. Permissions are granted first so that it adds LiveStreamFragment
        // rather than asking for them.
        LivestreamActivity live = Robolectric.buildActivity(LivestreamActivity.class, next[0].intent).setup().get();
        AppHost.idleUntil(() -> live.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof LiveStreamFragment, 5000);

        ConfigInfo user = app.getUserManager().getCurrentUser();
        assertEquals(user.getAccessToken(), AppSettings.AppConfig.getAccessToken());
        assertEquals(app.getSecretKey(), AppSettings.AppConfig.getAppId()); // the config's app_id
        assertEquals(System.getProperty("app.server") + "api/user/channel", AppSettings.AppConfig.getApiConfig());
        assertNotNull(((LiveStreamFragment) live.getSupportFragmentManager().findFragmentById(R.id.frameLayout)).getStreamer());
    }
}
