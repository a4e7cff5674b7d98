/*
 * Runs the upload flow that starts at the file list. A picked video file and a picked audio file
 * reach the upload screen, Upload all sends them, and the server's posts show the type, size,
 * duration and thumbnail that came from each. Robolectric's content resolver backs the content
 * URIs with in-memory byte arrays, and MediaStoreHost is registered so the test can check its
 * images rows afterwards.
 */
package vn.talrolor.golivestream.selectedfile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static vn.talrolor.golivestream.livestream.LivestreamHost.await;

import android.net.Uri;
import android.view.View;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import app.video.gallery.VideoFile;
import com.google.gson.JsonObject;
import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import android.graphics.Bitmap;
import com.google.gson.JsonElement;
import vn.talrolor.golivestream.MediaStoreHost;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import vn.talrolor.golivestream.ViewIds;
import vn.talrolor.golivestream.livestream.LivestreamHost;

@RunWith(RobolectricTestRunner.class)
public class SelectedFileFragmentTest {
    @Rule
    public final LivestreamHost host = new LivestreamHost();

    @Test
    public void uploadsThePickedFilesWithTheirPartsAndTheListShowsThem() throws Exception {
        MediaStoreHost media = MediaStoreHost.register();
        FileListFragment list = host.openFileList(0);
        // Only the lengths of these arrays, 8 and 6 bytes, are checked later, against the server's
        // size field.
        byte[] video = {0, 0, 0, 24, 'f', 't', 'y', 'p'};
        byte[] audio = {'#', '!', 'A', 'M', 'R', '\n'};
        Uri uri = Uri.parse("content://media/external/video/media/7");
        Uri audioUri = Uri.parse("content://media/external/video/media/8");
        // Each supplier builds a fresh stream on every open, so a URI can be read more than once.
        shadowOf(host.activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(video));
        shadowOf(host.activity.getContentResolver()).registerInputStreamSupplier(audioUri, () -> new ByteArrayInputStream(audio));

        list.requireView().findViewById(ViewIds.buttonCreateUpload).performClick();
        FragmentManager fm = host.activity.getSupportFragmentManager();
        await(() -> fm.findFragmentByTag("VideoPickerFragment") != null);
        VideoPickerFragment picker = (VideoPickerFragment) fm.findFragmentByTag("VideoPickerFragment");
        // The picker's callback is called directly with no images and two videos, as though the
        // user had chosen them. The second video has a null thumbnail bitmap.
        picker.new PickerCallback().onMediaSelected(Collections.emptyList(), Arrays.asList(
                new VideoFile(7, uri, "clip.mp4", 5000, video.length, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "", ""),
                new VideoFile(8, audioUri, "voice.3gpp", 2000, audio.length, null, "", "")));
        await(() -> fm.findFragmentByTag("SelectedFileFragment") != null && fm.findFragmentByTag("SelectedFileFragment").getView() != null);
        View screen = fm.findFragmentByTag("SelectedFileFragment").requireView();
        RecyclerView rv = screen.findViewById(ViewIds.recyclerView);
        await(() -> rv.findViewHolderForAdapterPosition(0) != null);
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        // On the upload screen each row shows a checkbox and no delete button, unlike the rows in
        // the file list.
        assertEquals(View.VISIBLE, row.findViewById(ViewIds.layoutCheckbox).getVisibility());
        assertEquals(View.GONE, row.findViewById(ViewIds.buttonDelete).getVisibility());

        screen.findViewById(ViewIds.buttonUploadAll).performClick();
        await(() -> list.getItems().size() == 2 && media.rows("images").isEmpty());
        Map<String, List<Object>> posts = new HashMap<>();
        for (JsonElement e : host.posts()) {
            JsonObject post = e.getAsJsonObject(); // type 1 video, 2 audio (content_type); image: the thumbnail part
            // Durations of 5000 and 2000 are expected back as 5 and 2. Size is the byte length.
            // The image field is non-empty only for clip.mp4, the file that had a bitmap.
            posts.put(post.get("name").getAsString(), Arrays.asList(post.get("type").getAsInt(), post.get("size").getAsInt(),
                    post.get("duration").getAsInt(), !post.get("image").getAsString().isEmpty()));
        }
        assertEquals(Arrays.asList(1, video.length, 5, true), posts.get("clip.mp4"));
        assertEquals(Arrays.asList(2, audio.length, 2, false), posts.get("voice.3gpp"));
    }
}
