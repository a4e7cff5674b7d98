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
import java.util.Collections;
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
    public void uploadsThePickedVideoAndTheListShowsIt() throws Exception {
        FileListFragment list = host.openFileList(0);
        byte[] video = {0, 0, 0, 24, 'f', 't', 'y', 'p'};
        Uri uri = Uri.parse("content://media/external/video/media/7");
        shadowOf(host.activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(video));

        list.requireView().findViewById(ViewIds.buttonCreateUpload).performClick();
        FragmentManager fm = host.activity.getSupportFragmentManager();
        await(() -> fm.findFragmentByTag("VideoPickerFragment") != null);
        VideoPickerFragment picker = (VideoPickerFragment) fm.findFragmentByTag("VideoPickerFragment");
        picker.new PickerCallback().onMediaSelected(Collections.emptyList(),
                Collections.singletonList(new VideoFile(7, uri, "clip.mp4", 5000, video.length, null, "", "")));
        await(() -> fm.findFragmentByTag("SelectedFileFragment") != null && fm.findFragmentByTag("SelectedFileFragment").getView() != null);
        View screen = fm.findFragmentByTag("SelectedFileFragment").requireView();
        RecyclerView rv = screen.findViewById(ViewIds.recyclerView);
        await(() -> rv.findViewHolderForAdapterPosition(0) != null);
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, row.findViewById(ViewIds.layoutCheckbox).getVisibility());
        assertEquals(View.GONE, row.findViewById(ViewIds.buttonDelete).getVisibility());

        screen.findViewById(ViewIds.buttonUploadAll).performClick();
        await(() -> list.getItems().size() == 1);
        JsonObject post = host.posts().get(0).getAsJsonObject();
        assertEquals("clip.mp4", post.get("name").getAsString());
        assertEquals(video.length, post.get("size").getAsInt());
        assertEquals(5, post.get("duration").getAsInt());
    }
}
