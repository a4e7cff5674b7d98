/*
 * Opens the file list with one post on the server and taps its row. It checks that a
 * PlayLinkFragment appears with the post's file path as its data argument, and that its back
 * button removes it and leaves the same file list in place.
 */
package vn.talrolor.golivestream.selectedfile;

import static org.junit.Assert.assertEquals;
import static vn.talrolor.golivestream.livestream.LivestreamHost.await;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import vn.talrolor.golivestream.ViewIds;
import vn.talrolor.golivestream.livestream.LivestreamHost;

@RunWith(RobolectricTestRunner.class)
public class PlayLinkFragmentTest {
    @Rule
    public final LivestreamHost host = new LivestreamHost();

    @Test
    public void playsATappedPostAndBackClosesIt() throws Exception {
        host.addPost("clip");
        FileListFragment list = host.openFileList(1);
        RecyclerView rv = list.requireView().findViewById(ViewIds.recyclerView);
        await(() -> rv.findViewHolderForAdapterPosition(0) != null);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.layoutRoot).performClick();

        FragmentManager fm = host.activity.getSupportFragmentManager();
        // The test waits for the view as well as the fragment, because buttonBack is looked up on
        // that view below.
        await(() -> fm.findFragmentByTag("PlayLinkFragment") != null && fm.findFragmentByTag("PlayLinkFragment").getView() != null);
        PlayLinkFragment player = (PlayLinkFragment) fm.findFragmentByTag("PlayLinkFragment");
        assertEquals(list.getItems().get(0).getFilePath(), player.requireArguments().getString("data"));

        player.requireView().findViewById(ViewIds.buttonBack).performClick();
        await(() -> fm.findFragmentByTag("PlayLinkFragment") == null);
        // Fragment equality is identity, so this passes only if the original list was kept and not
        // recreated.
        assertEquals(list, host.fileList());
    }
}
