/*
 * Checks that the video picker lists the device's videos and refuses Done with none or with four
 * selected. With three selected it passes them to the upload screen, newest first. Four rows are
 * inserted into the content resolver that MediaStoreHost backs, the picker is opened from the file
 * list's create button, and selections are made by clicking grid rows.
 */
package vn.talrolor.golivestream.selectedfile;

import static org.junit.Assert.assertEquals;
import static vn.talrolor.golivestream.livestream.LivestreamHost.await;

import android.content.ContentValues;
import android.provider.MediaStore;
import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import app.video.gallery.VideoFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import vn.talrolor.golivestream.MediaStoreHost;
import vn.talrolor.golivestream.R;
import vn.talrolor.golivestream.ViewIds;
import vn.talrolor.golivestream.livestream.LivestreamHost;

@RunWith(RobolectricTestRunner.class)
public class VideoPickerFragmentTest {
    @Rule
    public final LivestreamHost host = new LivestreamHost();

    @Test
    public void picksOneToThreeOfTheDevicesVideosAndHandsThemToTheUploadScreen() {
        MediaStoreHost.register();
        for (int i = 1; i <= 4; i++) {
            ContentValues video = new ContentValues();
            video.put("_display_name", "clip" + i + ".mp4");
            video.put("mime_type", "video/mp4");
            // Row i gets i seconds, i × 10^9 bytes and datetaken i, so clip4 is the newest and
            // sits at position 0.
            video.put("duration", i * 1000);
            video.put("_size", i * 1_000_000_000L); // clip3 and clip4 over 2 GB
            video.put("datetaken", i);
            video.put("_data", "/sdcard/Movies/clip" + i + ".mp4");
            org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);
        }
        FileListFragment list = host.openFileList(0);
        list.requireView().findViewById(ViewIds.buttonCreateUpload).performClick();
        FragmentManager fm = host.activity.getSupportFragmentManager();
        await(() -> grid(fm) != null && grid(fm).getAdapter() != null && grid(fm).getAdapter().getItemCount() == 4);
        RecyclerView grid = grid(fm);
        View done = fm.findFragmentByTag("VideoPickerFragment").requireView().findViewById(ViewIds.buttonDone);

        done.performClick();
        assertEquals(host.activity.getString(R.string.msg_select_min_file), ShadowToast.getTextOfLatestToast());
        // position is copied because the lambda needs an effectively final variable. All four rows
        // end up selected, which is one more than Done accepts.
        for (int i = 0; i < 4; i++) {
            int position = i;
            await(() -> grid.findViewHolderForAdapterPosition(position) != null);
            grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        }
        done.performClick();
        assertEquals(host.activity.getString(R.string.msg_select_max_file), ShadowToast.getTextOfLatestToast());

        grid.findViewHolderForAdapterPosition(0).itemView.performClick(); // the newest, clip4, unselected
        // Three remain selected, clip3, clip2 and clip1, and the upload screen receives them in
        // that order.
        done.performClick();
        await(() -> fm.findFragmentByTag("SelectedFileFragment") != null);
        List<String> names = new ArrayList<>();
        List<Long> sizes = new ArrayList<>();
        for (Object video : (List<?>) fm.findFragmentByTag("SelectedFileFragment").requireArguments().getSerializable("data")) {
            names.add(((VideoFile) video).getName());
            sizes.add(((VideoFile) video).getSize());
        }
        assertEquals(Arrays.asList("clip3.mp4", "clip2.mp4", "clip1.mp4"), names);
        // 3_000_000_000 is above the int range, so these values show that sizes arrive as longs
        // without being cut.
        assertEquals(Arrays.asList(3_000_000_000L, 2_000_000_000L, 1_000_000_000L), sizes);
    }

    private static RecyclerView grid(FragmentManager fm) {
        Fragment picker = fm.findFragmentByTag("VideoPickerFragment");
        // Returns null until the picker has been added and has a view, so await can poll this
        // without throwing.
        return picker == null || picker.getView() == null ? null : picker.requireView().findViewById(ViewIds.recyclerView);
    }
}
