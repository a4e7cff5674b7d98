/*
 * Drives LiveStreamFragment through the LivestreamHost rule, which opens the screen with the
 * chosen permissions granted. The host also exposes the activity, its controller, a server whose
 * created livestreams can be listed, and the await and idle helpers. Tests click the fragment's
 * views and read private state of the fragment, its streamer and its dialogs by reflection. They
 * then check what reached the server, the preferences, the activity's started intents and, through
 * a registered MediaStoreHost, the gallery. Helpers at the end find child sheets, open the
 * settings dialog and pick menu items.
 */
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

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.media.MediaRecorder;
import android.provider.MediaStore;
import com.warkiz.widget.IndicatorSeekBar;
import org.robolectric.shadows.ShadowMediaPlayer;
import android.widget.ListView;
import com.pedro.encoder.input.gl.render.filters.ImageObjectFilterRender;
import com.pedro.encoder.input.gl.render.filters.SepiaFilterRender;
import com.pedro.encoder.input.video.CameraHelper;
import com.pedro.rtplibrary.view.OpenGlView;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import org.robolectric.annotation.GraphicsMode;
import vn.talrolor.golivestream.MediaStoreHost;
import android.content.pm.PackageManager;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.content.pm.ActivityInfo;
import com.pedro.rtplibrary.rtmp.RtmpCamera1;
import com.skydoves.powermenu.PowerMenu;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import org.robolectric.RuntimeEnvironment;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.google.gson.JsonObject;
import java.lang.reflect.Field;
import org.junit.Rule;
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
    /**
     * Because the host is a JUnit rule field, each test gets its own host.
     */
    @Rule
    public final LivestreamHost host = new LivestreamHost();

    @Test
    public void goesLiveAtTheIngestLinkTheServerReturns() throws Exception {
        LiveStreamFragment fragment = host.open(CAMERA, RECORD_AUDIO);
        View view = fragment.requireView();
        ((EditText) view.findViewById(ViewIds.editStreamTitle)).setText("Evening news");
        // The title must be set before tapping live; it becomes the livestream's name on the
        // server.
        view.findViewById(ViewIds.buttonLive).performClick();

        await(() -> fragment.getStreamer().isStreaming() && view.findViewById(ViewIds.buttonLive).isSelected());
        TextView countDown = view.findViewById(ViewIds.textCountDown);
        assertEquals("1", countDown.getText().toString()); // counted 3, 2, 1, then hid
        assertEquals(View.GONE, countDown.getVisibility());

        JsonObject live = host.server.lives().iterator().next();
        assertEquals("Evening news", live.get("name").getAsString());
        assertEquals(host.userId, live.get("owner").getAsString()); // the user's access token and the app's id were sent
        // The streamer's target is held in its private field url. It must be the in_link the
        // server returned for this livestream.
        Field url = fragment.getStreamer().getClass().getDeclaredField("url");
        url.setAccessible(true);
        assertEquals(live.get("in_link").getAsString(), url.get(fragment.getStreamer()));
        assertEquals(View.VISIBLE, view.findViewById(ViewIds.textDuration).getVisibility());

        // Tapping again stops the stream.
        view.findViewById(ViewIds.buttonLive).performClick();
        await(() -> !fragment.getStreamer().isStreaming());
        view.findViewById(ViewIds.buttonLive).performClick(); // same title: the same livestream again, no new one
        await(() -> fragment.getStreamer().isStreaming() && view.findViewById(ViewIds.buttonLive).isSelected());
        assertEquals(1, host.server.lives().size());
        assertEquals(live.get("in_link").getAsString(), url.get(fragment.getStreamer()));
    }

    @Test
    public void aRefusedIngestIsRetriedAndAfterTheTwentiethFailureTheStreamStops() throws Exception {
        LiveStreamFragment fragment = host.open(CAMERA, RECORD_AUDIO);
        View view = fragment.requireView();
        RtmpCamera1 streamer = fragment.getStreamer();
        // reconnectCount is private to the fragment. The waits below show that refused connections
        // raise it and a successful one resets it.
        Field reconnects = LiveStreamFragment.class.getDeclaredField("reconnectCount");
        reconnects.setAccessible(true);
        streamer.setRefusing(true); // the ingest server is down
        ((EditText) view.findViewById(ViewIds.editStreamTitle)).setText("Evening news");
        view.findViewById(ViewIds.buttonLive).performClick();
        // After two refused attempts, the stream still counts as running and the live button stays
        // selected.
        await(() -> (int) get(reconnects, fragment) == 2);
        assertTrue(streamer.isStreaming() && view.findViewById(ViewIds.buttonLive).isSelected());
        streamer.setRefusing(false); // back up: the next retry connects
        // Once connecting works, the count drops back to zero without any user action.
        await(() -> (int) get(reconnects, fragment) == 0);
        assertTrue(streamer.isStreaming() && view.findViewById(ViewIds.buttonLive).isSelected());

        view.findViewById(ViewIds.buttonLive).performClick();
        await(() -> !streamer.isStreaming());
        streamer.setRefusing(true);
        view.findViewById(ViewIds.buttonLive).performClick();
        // With the server refusing throughout, the count climbs to 20, and then the stream is
        // stopped.
        await(() -> (int) get(reconnects, fragment) == 20);
        await(() -> !streamer.isStreaming());
        assertEquals(0, get(reconnects, fragment)); // the next stream gets its twenty retries again
        // After idle, the screen is back in its not-live state: the button is unselected, the
        // title row is shown and the duration is hidden.
        LivestreamHost.idle();
        assertFalse(view.findViewById(ViewIds.buttonLive).isSelected());
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE), Arrays.asList(view.findViewById(ViewIds.layoutTitle).getVisibility(),
                view.findViewById(ViewIds.textDuration).getVisibility()));
    }

    /**
     * Reads a field the caller made accessible. It turns IllegalAccessException into a failed
     * assertion, so the read can sit inside await conditions without a throws clause.
     */
    private static Object get(Field field, Object owner) {
        try {
            return field.get(owner);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void onApi33AsksForCameraAndMicrophoneOnlyAndStartsWhenGranted() {
        // Opening with nothing granted yields no fragment; the activity asks for permissions
        // instead.
        assertNull(host.open());
        String[] asked = shadowOf(host.activity).getLastRequestedPermission().requestedPermissions;
        // Only the camera and the microphone are asked for.
        assertArrayEquals(new String[]{CAMERA, RECORD_AUDIO}, asked);

        shadowOf(host.activity.getApplication()).grantPermissions(asked);
        // The result is sent with request code 1010, the code these tests use for the screen's own
        // request. After idle, the fragment exists and has a streamer.
        host.activity.onRequestPermissionsResult(1010, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        LivestreamHost.idle();
        assertNotNull(host.fragment().getStreamer());
    }

    @Test
    public void deniedPermissionsAreAskedForAgain() {
        host.open();
        ShadowActivity.PermissionsRequest first = shadowOf(host.activity).getLastRequestedPermission();
        String[] asked = first.requestedPermissions;

        // A rationale flag of true for the first permission means the system would still show the
        // dialog.
        shadowOf(host.activity.getPackageManager()).setShouldShowRequestPermissionRationale(asked[0], true);
        host.activity.onRequestPermissionsResult(1010, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        LivestreamHost.idle();
        // A denial while asking is still possible shows a toast and issues a new request for the
        // same permissions, and no fragment is created.
        assertEquals(host.activity.getString(vn.galnodex.ntvgo.R.string.msg_accept_permission), ShadowToast.getTextOfLatestToast());
        ShadowActivity.PermissionsRequest second = shadowOf(host.activity).getLastRequestedPermission();
        assertNotSame(first, second);
        assertArrayEquals(asked, second.requestedPermissions);
        assertNull(host.fragment());

        // once the system no longer shows the dialog, a denial closes the screen instead of asking in a loop
        shadowOf(host.activity.getPackageManager()).setShouldShowRequestPermissionRationale(asked[0], false);
        host.activity.onRequestPermissionsResult(1010, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        LivestreamHost.idle();
        // The same request object as before shows that no new request was made.
        assertSame(second, shadowOf(host.activity).getLastRequestedPermission());
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void grantedThumbnailPermissionsOpenTheGalleryOnceAndLeaveTheStreamAlone() {
        LiveStreamFragment fragment = host.open(CAMERA, RECORD_AUDIO, READ_MEDIA_IMAGES);
        Object streamer = fragment.getStreamer();
        int granted = PackageManager.PERMISSION_GRANTED;
        // Request code 100, with camera and READ_MEDIA_IMAGES granted, is the thumbnail request.
        // It must start exactly one ACTION_PICK, so the second read finds nothing.
        fragment.onRequestPermissionsResult(100, new String[]{CAMERA, READ_MEDIA_IMAGES}, new int[]{granted, granted});
        assertEquals(Intent.ACTION_PICK, shadowOf(host.activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(host.activity).getNextStartedActivity());
        // The streamer instance is unchanged, so granting did not rebuild the stream.
        assertSame(streamer, fragment.getStreamer());
    }

    @Test
    public void eachSettingIsSavedWhenTheDialogClosesAppliedOnceTurnedAndShownAgain() throws Exception {
        RuntimeEnvironment.setQualifiers("+land"); // the first start is in landscape, as the setting's default says
        LiveStreamFragment fragment = host.open(CAMERA, RECORD_AUDIO);
        // Stereo starts on.
        assertTrue(fragment.itemLivestreamConfig.isStereo());
        // No earlier dialog exists, so null lets the first one shown count.
        LivestreamSettingDialog dialog = openSettings(fragment, null);
        View sheet = dialog.requireView();
        pick(dialog, ViewIds.layoutVideoQuality, "480P");
        pick(dialog, ViewIds.layoutAudioChannel, host.activity.getString(R.string.item_mono));
        // Each of these rows toggles its setting: mute and anti-aliasing turn on, and landscape
        // turns off.
        for (int row : new int[]{ViewIds.layoutAudioMute, ViewIds.layoutAntiAliasing, ViewIds.layoutLandscape}) sheet.findViewById(row).performClick();
        // Closing the dialog is what writes the settings to preferences.
        sheet.findViewById(ViewIds.buttonClose).performClick();

        assertEquals("480P", SettingPrefs.Companion.getVideoQuality(host.activity));
        List<Boolean> saved = new ArrayList<>();
        for (String key : new String[]{"KEY_AUDIO_MUTE", "KEY_ANTI_ALIASING", "KEY_STEREO", "KEY_LANDSCAPE"}) saved.add(SettingPrefs.Companion.getBoolean(host.activity, key));
        // The order is mute, anti-aliasing, stereo, landscape: stereo follows the mono pick and
        // landscape follows the toggle.
        assertEquals(Arrays.asList(true, true, false, false), saved);
        // With landscape off, the activity asks for portrait.
        await(() -> host.activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        RuntimeEnvironment.setQualifiers("+port");
        // The settings are checked after the configuration really turns, and the same fragment
        // must survive the turn.
        host.controller.configurationChange();
        assertSame(fragment, host.fragment()); // turned, not made again
        RtmpCamera1 streamer = fragment.getStreamer();
        // 480P gives a stream of 854 by 480, with audio muted and anti-aliasing on in the OpenGL
        // view.
        assertEquals(Arrays.asList(854, 480, true, true), Arrays.asList(streamer.getStreamWidth(), streamer.getStreamHeight(),
                streamer.isAudioMuted(), ((OpenGlView) fragment.requireView().findViewById(ViewIds.surfaceView)).isAAEnabled()));
        assertFalse(fragment.itemLivestreamConfig.isStereo());

        // Passing the first dialog makes the helper wait for a new one, which must show the saved
        // values.
        sheet = openSettings(fragment, dialog).requireView();
        assertEquals("480P", ((TextView) sheet.findViewById(ViewIds.textVideoQuality)).getText().toString());
        assertEquals(host.activity.getString(R.string.item_mono), ((TextView) sheet.findViewById(ViewIds.textAudioChannel)).getText().toString());
        List<Boolean> shown = new ArrayList<>();
        for (int box : new int[]{ViewIds.checkAudioMute, ViewIds.checkAntiAliasing, ViewIds.checkLandscape}) shown.add(((CheckBox) sheet.findViewById(box)).isChecked());
        assertEquals(Arrays.asList(true, true, false), shown);
    }

    @Test
    public void aFilterChosenFromTheMenuIsSetOnTheStream() {
        LiveStreamFragment fragment = host.open(CAMERA, RECORD_AUDIO);
        fragment.requireView().findViewById(ViewIds.buttonFilter).performClick();
        await(() -> fragment.getFilterMenu() != null && fragment.getFilterMenu().isShowing());
        ListView items = fragment.getFilterMenu().getMenuListView();
        // The filter menu holds 32 entries, and position 25 is the sepia filter.
        assertEquals(32, items.getAdapter().getCount());
        items.performItemClick(null, 25, 0);
        OpenGlView surface = fragment.requireView().findViewById(ViewIds.surfaceView);
        // The chosen filter lands in the surface's first slot.
        await(() -> surface.getFilter(0) != null);
        assertTrue(surface.getFilter(0) instanceof SepiaFilterRender);
    }

    @Test
    public void theImageItemPutsTheLogoOnTheStreamToMoveUntilDone() {
        LiveStreamFragment fragment = host.open(CAMERA, RECORD_AUDIO);
        View view = fragment.requireView();
        view.findViewById(ViewIds.buttonFilter).performClick();
        await(() -> fragment.getFilterMenu() != null && fragment.getFilterMenu().isShowing());
        // Position 1 is the image item, which puts the logo bitmap in filter slot 0.
        fragment.getFilterMenu().getMenuListView().performItemClick(null, 1, 0);
        OpenGlView surface = view.findViewById(ViewIds.surfaceView);
        await(() -> surface.getFilter(0) instanceof ImageObjectFilterRender);
        ImageObjectFilterRender logo = (ImageObjectFilterRender) surface.getFilter(0);
        assertNotNull(logo.getBitmap());
        View done = view.findViewById(ViewIds.buttonDoneAddLogo);
        View dim = view.findViewById(ViewIds.viewTransparentAlpha);
        // While the logo is being placed, the done button and the dimming view are shown.
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE), Arrays.asList(done.getVisibility(), dim.getVisibility()));
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, surface.getWidth() / 2f, 0, 0));
        // A move to half the surface's width puts the logo at 50, so its position is a percentage
        // of the width: x = width / 2 gives 50.
        assertEquals(50f, logo.getPositionX(), 0.1f);

        done.performClick();
        assertEquals(Arrays.asList(View.INVISIBLE, View.GONE), Arrays.asList(done.getVisibility(), dim.getVisibility()));
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));
        assertEquals(50f, logo.getPositionX(), 0.1f); // editing ended: touches leave the logo where it is
    }

    @Test
    public void aSnapshotIsSavedToTheGalleryAsAPng() throws Exception {
        // Registering the provider first makes the app's gallery writes land in MediaStoreHost.
        MediaStoreHost media = MediaStoreHost.register();
        LiveStreamFragment fragment = host.open(CAMERA, RECORD_AUDIO);
        fragment.requireView().findViewById(ViewIds.buttonCamera).performClick();
        // is_pending 0 marks the row as finished, so the wait covers both the insert and the final
        // update.
        await(() -> media.rows("images").size() == 1 && media.rows("images").get(0).getAsInteger("is_pending") == 0);
        ContentValues row = media.rows("images").get(0);
        assertEquals("image/png", row.getAsString("mime_type"));
        assertEquals("Pictures//Storage", row.getAsString("relative_path"));
        String name = row.getAsString("_display_name");
        assertTrue(name.matches("IMG_\\d{8}_\\d{6}\\.png"));
        // MediaStoreHost.file looks only at the last segment, so any Uri ending in the row id
        // reaches the saved bytes.
        byte[] png = Files.readAllBytes(media.file(Uri.parse("content://media/x/" + row.getAsString("_id"))).toPath());
        // In every PNG file, bytes 1 to 3 spell PNG, after the leading signature byte.
        assertEquals("PNG", new String(png, 1, 3));
        assertFalse(new File(host.activity.getExternalFilesDir(""), name).exists()); // moved into the gallery
    }

    @Test
    public void aLocalRecordingIsSavedToTheGalleryWhenStopped() {
        MediaStoreHost media = MediaStoreHost.register();
        LiveStreamFragment fragment = host.open(CAMERA, RECORD_AUDIO);
        View record = fragment.requireView().findViewById(ViewIds.buttonRecordVideo);
        // The first tap starts a local recording and selects the button; the second tap stops it
        // and unselects the button.
        record.performClick();
        assertTrue(fragment.getStreamer().isRecording() && record.isSelected());
        record.performClick();
        assertFalse(fragment.getStreamer().isRecording() || record.isSelected());
        // The video row appears after stopping, with is_pending cleared once the copy is complete.
        await(() -> media.rows("video").size() == 1 && media.rows("video").get(0).getAsInteger("is_pending") == 0);
        ContentValues row = media.rows("video").get(0);
        assertEquals("video/mp4", row.getAsString("mime_type"));
        assertEquals("Movies//Storage", row.getAsString("relative_path"));
        assertTrue(row.getAsString("_display_name").matches("VIDEO_\\d{8}_\\d{6}\\.mp4"));
    }

    @Test
    public void switchCameraTurnsToTheFrontCameraAndTwoFingersZoom() throws Exception {
        LiveStreamFragment fragment = host.open(CAMERA, RECORD_AUDIO);
        // Tapping switch turns to the front camera, which shows both in the fragment's facing and
        // in the streamer.
        fragment.requireView().findViewById(ViewIds.buttonSwitchCamera).performClick();
        await(() -> fragment.getCameraFacing() == CameraHelper.Facing.FRONT);
        assertTrue(fragment.getStreamer().isFrontCamera());

        View surface = fragment.requireView().findViewById(ViewIds.surfaceView);
        // A single-finger down starts the gesture, and the two MOVE events then stretch the span
        // from 100 to 250 pixels.
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (float apart : new float[]{100, 250}) surface.dispatchTouchEvent(twoFingers(apart));
        Field zoom = RtmpCamera1.class.getDeclaredField("zoom");
        zoom.setAccessible(true);
        // The private zoom ends at 2.5, the ratio of the spans: 250 / 100.
        assertEquals(2.5f, (float) zoom.get(fragment.getStreamer()), 0.01f);
    }

    private static MotionEvent twoFingers(float apart) {
        // Two pointers with ids 0 and 1 sit on the same row, y = 100, with the second placed apart
        // pixels to the right of the first.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = 100 + i * apart;
            at[i].y = 100;
        }
        // pointerCount is 2, with no meta or button state, precision 1 in x and y, and zero for
        // the device, edge flags, source and flags.
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Native graphics makes Bitmap compress and decode produce and read real JPEG data, which the
     * size checks need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aThumbnailFromTheGalleryIsScaledDownAndSentWithTheLivestream() throws Exception {
        MediaStoreHost.register();
        LiveStreamFragment fragment = host.open(CAMERA, RECORD_AUDIO, READ_MEDIA_IMAGES);
        File photo = new File(host.activity.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 3200 by 2400 photo, larger than the expected thumbnail.
            Bitmap.createBitmap(3200, 2400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues image = new ContentValues();
        image.put("_data", photo.getPath());
        // The picked photo is a gallery row whose _data points at the file, and its Uri is what
        // the pick result returns.
        Uri picked = host.activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        int granted = PackageManager.PERMISSION_GRANTED;
        fragment.onRequestPermissionsResult(100, new String[]{CAMERA, READ_MEDIA_IMAGES}, new int[]{granted, granted});
        assertEquals(Intent.ACTION_PICK, shadowOf(host.activity).getNextStartedActivity().getAction());
        // Code 100 carries the picked Uri back to the fragment.
        fragment.onActivityResult(100, Activity.RESULT_OK, new Intent().setData(picked));

        View view = fragment.requireView();
        ((EditText) view.findViewById(ViewIds.editStreamTitle)).setText("With a picture");
        view.findViewById(ViewIds.buttonLive).performClick();
        await(() -> fragment.getStreamer().isStreaming());
        // The thumbnail is fetched from the server's storage under live-<id> of the created
        // livestream.
        String id = host.server.lives().iterator().next().get("id").getAsString();
        byte[] sent = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(host.server.utilHost() + "storage/live-" + id).build()).execute().body().bytes();
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Decoding bounds only fills in the width, height and type without allocating pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(sent, 0, sent.length, size);
        // 3200 by 2400 is scaled to 1600 by 1200, with each side halved, and re-encoded as JPEG.
        assertEquals(Arrays.asList(1600, 1200, "image/jpeg"), Arrays.asList(size.outWidth, size.outHeight, size.outMimeType));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aThumbnailTakenWithTheCameraFromTheMenuIsScaledDown() throws Exception {
        LiveStreamFragment fragment = host.open(CAMERA, RECORD_AUDIO, READ_MEDIA_IMAGES);
        ComponentName cameraApp = new ComponentName("camera.app", "camera.app.Capture");
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        // Implicit activity intents are resolved with CATEGORY_DEFAULT, so the filter needs that
        // category for the camera app to be found.
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(host.activity.getPackageManager()).addActivityIfNotPresent(cameraApp);
        shadowOf(host.activity.getPackageManager()).addIntentFilterForActivity(cameraApp, capturing);
        fragment.requireView().findViewById(ViewIds.imageStream).performClick();
        await(() -> fragment.getThumbnailMenu() != null && fragment.getThumbnailMenu().isShowing());
        ListView items = fragment.getThumbnailMenu().getMenuListView();
        items.performItemClick(null, items.getHeaderViewsCount() + 1, 0); // "select from camera", its permissions granted

        Intent[] started = new Intent[1];
        // The started intent is kept in an array because a lambda cannot assign a local variable.
        await(() -> (started[0] = shadowOf(host.activity).getNextStartedActivity()) != null);
        Intent capture = started[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri comes from the app's own provider authority, the package name plus
        // .provider.
        assertEquals(host.activity.getPackageName() + ".provider", output.getAuthority());
        // The target file already exists in the app's external Pictures folder when the camera is
        // started, so listFiles finds it.
        File[] taken = host.activity.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES).listFiles();
        try (FileOutputStream out = new FileOutputStream(taken[0])) { // what the camera app writes
            Bitmap.createBitmap(3200, 2400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Code 101 comes with no data: the picture is in the file just written, not in the intent.
        fragment.onActivityResult(101, Activity.RESULT_OK, null);
        Field path = LiveStreamFragment.class.getDeclaredField("thumbnailPath");
        path.setAccessible(true);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile((String) path.get(fragment), size);
        // The file at the private thumbnailPath holds the scaled copy, half the size on each side.
        assertEquals(Arrays.asList(1600, 1200), Arrays.asList(size.outWidth, size.outHeight));
    }

    @Test
    public void recordsAudioWithATimerSavesItAndPlaysItBackAlongTheSeekBar() throws Exception {
        MediaStoreHost media = MediaStoreHost.register();
        LiveStreamFragment fragment = host.open(CAMERA, RECORD_AUDIO);
        fragment.requireView().findViewById(ViewIds.buttonRecordAudio).performClick();
        // The recorder is a child sheet of the fragment, and the wait also needs its view to
        // exist.
        await(() -> sheet(fragment, RecordAudioFragment.class) != null && sheet(fragment, RecordAudioFragment.class).getView() != null);
        RecordAudioFragment recorder = sheet(fragment, RecordAudioFragment.class);
        View sheet = recorder.requireView();
        // In this sheet, the record button uses the id buttonRecordVideo.
        View record = sheet.findViewById(ViewIds.buttonRecordVideo);
        record.performClick();
        Field mic = RecordAudioFragment.class.getDeclaredField("recorder");
        mic.setAccessible(true);
        // The shadow of the private MediaRecorder tells where it writes.
        String path = shadowOf((MediaRecorder) mic.get(recorder)).getOutputPath();
        Files.write(new File(path).toPath(), new byte[]{'#', '!', 'A', 'M', 'R', '\n'}); // what the microphone records
        // a slow open, as on a device: a recording the gallery copy has already moved away cannot be played
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // Each open takes 500 ms, then reports a length of 3000 ms if the file is still at its
            // path, or null if it is not.
            LockSupport.parkNanos(500_000_000L);
            return new File(path).exists() ? new ShadowMediaPlayer.MediaInfo(3000, 0) : null;
        });
        TextView duration = sheet.findViewById(ViewIds.textDuration);
        // The timer shows 00:01 after one second of recording.
        await(() -> duration.getText().toString().equals("00:01"));

        record.performClick();
        // Stopping resets the timer and shows the player, with the 3000 ms length shown as 00:03.
        assertEquals("00:00", duration.getText().toString());
        assertEquals(View.VISIBLE, sheet.findViewById(ViewIds.layoutPlayer).getVisibility());
        assertEquals("00:03", ((TextView) sheet.findViewById(ViewIds.textTotalDuration)).getText().toString());
        // The recording also lands in the video collection under its own file name.
        await(() -> media.rows("video").size() == 1);
        assertEquals(new File(path).getName(), media.rows("video").get(0).getAsString("_display_name"));

        sheet.findViewById(ViewIds.buttonPlay).performClick();
        IndicatorSeekBar seek = sheet.findViewById(ViewIds.seekBar);
        // The seek bar counts seconds, so 3000 ms gives a maximum of 3.
        assertEquals(3f, seek.getMax(), 0f);
        // Progress reaching 1 means playback got at least one second in, with the play button
        // selected.
        await(() -> seek.getProgress() >= 1);
        assertTrue(sheet.findViewById(ViewIds.buttonPlay).isSelected());
    }

    /**
     * Returns the first child fragment of the given type, or null while the child manager holds
     * none.
     */
    private static <T extends Fragment> T sheet(LiveStreamFragment fragment, Class<T> type) {
        for (Fragment f : fragment.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /** The settings button's dialog, once shown (another than the one shown before). */
    private static LivestreamSettingDialog openSettings(LiveStreamFragment fragment, LivestreamSettingDialog before) {
        fragment.requireView().findViewById(ViewIds.buttonSetting).performClick();
        LivestreamSettingDialog[] shown = new LivestreamSettingDialog[1];
        // Comparing with before keeps the wait from returning the dialog of an earlier opening.
        // The view check lets the caller use requireView at once.
        await(() -> (shown[0] = sheet(fragment, LivestreamSettingDialog.class)) != null && shown[0] != before && shown[0].getView() != null);
        return shown[0];
    }

    /** Taps a row of the settings dialog and the item of its menu with that title. */
    private static void pick(LivestreamSettingDialog dialog, int row, String title) throws Exception {
        dialog.requireView().findViewById(row).performClick();
        // The row's menu is read from the dialog's private powerMenu field.
        Field field = LivestreamSettingDialog.class.getDeclaredField("powerMenu");
        field.setAccessible(true);
        PowerMenu menu = (PowerMenu) field.get(dialog);
        int position = 0;
        while (!menu.getItemList().get(position).getTitle().toString().equals(title)) position++;
        menu.getMenuListView().performItemClick(null, position, 0);
    }
}
