package vn.talrolor.golivestream.livestream;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_MEDIA_IMAGES;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.talrolor.golivestream.livestream.LivestreamHost.await;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.google.gson.JsonObject;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import vn.talrolor.golivestream.R;
import vn.talrolor.golivestream.ViewIds;
import vn.talrolor.golivestream.util.SettingPrefs;

@RunWith(RobolectricTestRunner.class)
public class LiveStreamFragmentTest {
    private LivestreamHost host;

    @Before
    public void setUp() throws Exception {
        host = new LivestreamHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void goesLiveAtTheIngestLinkTheServerReturns() throws Exception {
        LiveStreamFragment fragment = host.open(CAMERA, RECORD_AUDIO);
        View view = fragment.requireView();
        ((EditText) view.findViewById(ViewIds.editStreamTitle)).setText("Evening news");
        view.findViewById(ViewIds.buttonLive).performClick();

        await(() -> fragment.getStreamer().isStreaming() && view.findViewById(ViewIds.buttonLive).isSelected());
        TextView countDown = view.findViewById(ViewIds.textCountDown);
        assertEquals("1", countDown.getText().toString()); // counted 3, 2, 1, then hid
        assertEquals(View.GONE, countDown.getVisibility());

        JsonObject live = host.server.lives().iterator().next();
        assertEquals("Evening news", live.get("name").getAsString());
        Field url = fragment.getStreamer().getClass().getDeclaredField("url");
        url.setAccessible(true);
        assertEquals(live.get("in_link").getAsString(), url.get(fragment.getStreamer()));
        assertEquals(View.VISIBLE, view.findViewById(ViewIds.textDuration).getVisibility());
    }

    @Test
    public void onApi33AsksForCameraAndMicrophoneOnlyAndStartsWhenGranted() {
        assertNull(host.open());
        String[] asked = shadowOf(host.activity).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{CAMERA, RECORD_AUDIO}, asked);

        shadowOf(host.activity.getApplication()).grantPermissions(asked);
        host.activity.onRequestPermissionsResult(1010, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        LivestreamHost.idle();
        assertNotNull(host.fragment().getStreamer());
    }

    @Test
    public void deniedPermissionsAreAskedForAgain() {
        host.open();
        ShadowActivity.PermissionsRequest first = shadowOf(host.activity).getLastRequestedPermission();
        String[] asked = first.requestedPermissions;

        host.activity.onRequestPermissionsResult(1010, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        LivestreamHost.idle();
        assertEquals(host.activity.getString(vn.galnodex.ntvgo.R.string.msg_accept_permission), ShadowToast.getTextOfLatestToast());
        assertNotSame(first, shadowOf(host.activity).getLastRequestedPermission());
        assertArrayEquals(asked, shadowOf(host.activity).getLastRequestedPermission().requestedPermissions);
        assertNull(host.fragment());
    }

    @Test
    public void grantedThumbnailPermissionsOpenTheGalleryOnceAndLeaveTheStreamAlone() {
        LiveStreamFragment fragment = host.open(CAMERA, RECORD_AUDIO, READ_MEDIA_IMAGES);
        Object streamer = fragment.getStreamer();
        int granted = PackageManager.PERMISSION_GRANTED;
        fragment.onRequestPermissionsResult(100, new String[]{CAMERA, READ_MEDIA_IMAGES}, new int[]{granted, granted});
        assertEquals(Intent.ACTION_PICK, shadowOf(host.activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(host.activity).getNextStartedActivity());
        assertSame(streamer, fragment.getStreamer());
    }

    @Test
    public void monoChosenInTheSettingsIsSavedAndAppliedToTheStream() {
        LiveStreamFragment fragment = host.open(CAMERA, RECORD_AUDIO);
        assertTrue(fragment.itemLivestreamConfig.isStereo());
        fragment.requireView().findViewById(ViewIds.buttonSetting).performClick();
        await(() -> settings(fragment) != null && settings(fragment).getView() != null);
        View sheet = settings(fragment).requireView();
        ((TextView) sheet.findViewById(ViewIds.textAudioChannel)).setText(R.string.item_mono);
        sheet.findViewById(ViewIds.buttonClose).performClick();

        assertFalse(fragment.itemLivestreamConfig.isStereo());
        assertFalse(SettingPrefs.Companion.getBoolean(host.activity, "KEY_STEREO"));
    }

    private static LivestreamSettingDialog settings(LiveStreamFragment fragment) {
        for (Fragment f : fragment.getChildFragmentManager().getFragments()) {
            if (f instanceof LivestreamSettingDialog) return (LivestreamSettingDialog) f;
        }
        return null;
    }
}
