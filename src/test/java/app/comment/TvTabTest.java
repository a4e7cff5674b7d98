package app.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;

import java.time.LocalDate;
import org.robolectric.shadows.ShadowDialog;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.galnodex.ntvgo.AppHost;
import vn.galnodex.ntvgo.R;
import vn.galnodex.ntvgo.activity.MainActivity;
import vn.galnodex.ntvgo.model.ItemSchedule;

@RunWith(RobolectricTestRunner.class)
public class TvTabTest {
    @BeforeClass
    public static void server() throws Exception {
        AppHost.server();
    }

    static String playing(PlayerFragment player) {
        if (player == null || player.getView() == null) return null;
        Player p = ((StyledPlayerView) player.requireView().findViewById(R.id.playerView)).getPlayer();
        MediaItem item = p == null ? null : p.getCurrentMediaItem();
        return item == null || item.localConfiguration == null ? null : item.localConfiguration.uri.toString();
    }

    static List<String> tabTitles(HomeTabFragment tab) {
        TabLayout tabs = tab.requireView().findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        return titles;
    }

    @Test
    public void theTvTabShowsATabPerChannelGroupAndPlaysTheFirstChannelWithItsDaysSchedule() {
        MainActivity main = AppHost.start();
        HomeTabFragment tvTab = main.getLiveFragment();
        AppHost.idleUntil(() -> tvTab.categories != null && tvTab.getView() != null
                && ((TabLayout) tvTab.requireView().findViewById(R.id.tabs)).getTabCount() == 3, 20000);
        assertEquals(Arrays.asList("Truyền hình", "Đấu giá trực tuyến", "Sự kiện"), tabTitles(tvTab));
        assertEquals(3, tvTab.categories.size());

        LiveTvFragment tv = (LiveTvFragment) tvTab.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof LiveTvFragment).findFirst().get();
        RecyclerView schedule = tv.requireView().findViewById(R.id.recyclerView);
        AppHost.idleUntil(() -> schedule.getAdapter() != null && schedule.getAdapter().getItemCount() == 7
                && playing(tv.playerFragment) != null, 20000);
        assertEquals("https://media.example/live/201/index.m3u8", playing(tv.playerFragment));

        // the quality picker offers the channel's qualities; SD plays its source
        tv.playerFragment.requireView().findViewById(R.id.buttonSelectQuality).performClick();
        RecyclerView qualities = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        RecyclerView.ViewHolder sd = qualities.getAdapter().createViewHolder(qualities, qualities.getAdapter().getItemViewType(1));
        ((RecyclerView.Adapter) qualities.getAdapter()).bindViewHolder(sd, 1);
        sd.itemView.findViewById(R.id.layoutRoot).performClick();
        assertEquals("https://media.example/live/201/sd.m3u8", playing(tv.playerFragment));

        // yesterday's programmes from the date picker, the first one replayed through its api_url
        tv.requireView().findViewById(R.id.textCalendarScheduleRight).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate yesterday = LocalDate.now().minusDays(1);
        picker.updateDate(yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleUntil(() -> schedule.getAdapter().getItemCount() == 7, 20000);
        RecyclerView.ViewHolder first = schedule.getAdapter().createViewHolder(schedule, 0);
        ((RecyclerView.Adapter) schedule.getAdapter()).bindViewHolder(first, 0);
        first.itemView.findViewById(R.id.layoutRoot).performClick();
        String replay = "https://media.example/replay/index.m3u8?item=201-" + yesterday + "-6";
        AppHost.idleUntil(() -> replay.equals(playing(tv.playerFragment)), 20000);
    }

    @Test
    public void scheduleFieldsLandWhereTheListAndTheReplayReadThem() throws Exception {
        ItemSchedule item = vn.galnodex.ntvgo.util.ApiJsonParser.parseSchedules(new org.json.JSONArray("[{item_id: 'x1', sync: 5,"
                + " code: 'P1', frame: '06:00', program: 'Thời sự', description: 'Bản tin', live: false, playback: true,"
                + " api_url: 'http://h/replay?item_id=x1', live_url: ''}]")).get(0);
        assertEquals(Arrays.asList("06:00", "Thời sự", "Bản tin", "http://h/replay?item_id=x1"),
                Arrays.asList(item.getHour(), item.getTitle(), item.getSubTitle(), item.getReplayUrl()));
        assertEquals(1, item.getReplayStatus());
        assertTrue(!item.isLive() && item.getUrl().isEmpty());
    }
}
