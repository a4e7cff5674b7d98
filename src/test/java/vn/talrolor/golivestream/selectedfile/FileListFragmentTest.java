/*
 * Tests the file list screen against the server that LivestreamHost runs: paging through the
 * user's posts, the empty and error texts with tap-to-retry and pull-to-refresh, and deletion
 * after a confirmation dialog. Each test creates posts straight on the server, opens the list
 * through the host, and uses await for replies that arrive on other threads.
 */
package vn.talrolor.golivestream.selectedfile;

import static org.junit.Assert.assertEquals;
import static vn.talrolor.golivestream.livestream.LivestreamHost.await;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import java.lang.reflect.Field;
import vn.talrolor.golivestream.R;
import vn.talrolor.golivestream.config.AppSettings;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import vn.talrolor.golivestream.ViewIds;
import vn.talrolor.golivestream.livestream.LivestreamHost;
import vn.talrolor.golivestream.model.ItemFile;

@RunWith(RobolectricTestRunner.class)
public class FileListFragmentTest {
    @Rule
    public final LivestreamHost host = new LivestreamHost();

    @Test
    public void listsMyPostsNewestFirstPageByPage() throws Exception {
        // Twelve posts against a first page of ten: openFileList waits for 10 items, and scrolling
        // to the tenth row loads the remaining 2.
        for (int i = 1; i <= 12; i++) host.addPost("post " + i);
        FileListFragment list = host.openFileList(10);

        ((RecyclerView) list.requireView().findViewById(ViewIds.recyclerView)).scrollToPosition(9);
        await(() -> list.getItems().size() == 12);
        List<String> names = new ArrayList<>();
        for (ItemFile item : list.getItems()) names.add(item.getTitle());
        List<String> expected = new ArrayList<>();
        // Newest first is the reverse of the order the posts were added, so post 12 comes first
        // and post 1 last.
        for (int i = 12; i >= 1; i--) expected.add("post " + i);
        assertEquals(expected, names);
    }

    @Test
    public void emptyAndErrorTextsTapToRetryAndPullToRefresh() throws Exception {
        FileListFragment list = host.openFileList(0);
        TextView notify = list.requireView().findViewById(ViewIds.textNotify);
        await(() -> notify.getVisibility() == View.VISIBLE);
        assertEquals(host.activity.getString(R.string.msg_empty_data), notify.getText().toString());

        // With a token the server rejects, the retry fails and the notify text shows the server's
        // reply in place of the empty text. The real token is restored before the next retry.
        AppSettings.AppConfig.setAccessToken("expired");
        notify.performClick();
        await(() -> notify.getVisibility() == View.VISIBLE && notify.getText().toString().equals("Vui lòng đăng nhập")); // the server's message
        AppSettings.AppConfig.setAccessToken(host.token);
        host.addPost("first");
        notify.performClick();
        await(() -> list.getItems().size() == 1);
        assertEquals(View.GONE, notify.getVisibility());

        host.addPost("second");
        SwipeRefreshLayout refresh = list.requireView().findViewById(ViewIds.layoutRefresh);
        // SwipeRefreshLayout keeps its listener in the private field mListener. The test reads it
        // by reflection so it can call onRefresh the way a pull gesture would.
        Field pulled = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pulled.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pulled.get(refresh)).onRefresh();
        await(() -> list.getItems().size() == 2);
        assertEquals("second", list.getItems().get(0).getTitle());
    }

    @Test
    public void deletesAPostAfterConfirming() throws Exception {
        host.addPost("old");
        host.addPost("new");
        FileListFragment list = host.openFileList(2);
        RecyclerView rv = list.requireView().findViewById(ViewIds.recyclerView);
        // Rows are bound on the main looper, so the test waits for the first row's holder before
        // reaching its delete button.
        await(() -> rv.findViewHolderForAdapterPosition(0) != null);
        View delete = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.buttonDelete);
        assertEquals(View.VISIBLE, delete.getVisibility());

        delete.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> list.getItems().size() == 1);
        assertEquals("old", list.getItems().get(0).getTitle());
        // The server is checked as well, so a row that vanished only from the screen would not
        // pass.
        assertEquals(1, host.posts().size());
        assertEquals("old", host.posts().get(0).getAsJsonObject().get("name").getAsString());
    }
}
