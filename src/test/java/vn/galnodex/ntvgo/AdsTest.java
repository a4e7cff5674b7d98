/*
 * Plays a video from the app's fifth main tab and follows the in-stream ads that PlayerFragment
 * shows through a child PlayerAdsFragment. It checks where the ad is placed, the view, click and
 * skip events the server records, when the next ad appears, and the skip countdown. Time passes
 * only by idling the main looper, plus one extra simulated second and a seek to 5000 ms in the
 * video.
 */
package vn.galnodex.ntvgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.comment.PlayerFragment;
import stubs.server.StandInServer;
import vn.galnodex.adsextension.PlayerAdsFragment;
import vn.galnodex.ntvgo.activity.DetailVideoActivity;
import vn.galnodex.ntvgo.activity.MainActivity;

/** In-stream ads over the video player: the ads for the video, shown at their start time, learn more, skip, tracking. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Kept so the test can read the tracking events the server received.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppHost.server();
    }

    private static PlayerAdsFragment ad(PlayerFragment player) {
        for (Fragment f : player.getChildFragmentManager().getFragments()) {
            // An ads fragment without a view counts as no ad shown.
            if (f instanceof PlayerAdsFragment && f.getView() != null) return (PlayerAdsFragment) f;
        }
        return null;
    }

    private static List<String> events() {
        // Each event as "event_type id", such as "view 1", in the order the server received them.
        return server.adViews().stream().map(e -> e.get("event_type") + " " + e.get("id")).collect(Collectors.toList());
    }

    @Test
    public void theVideosAdsOverlayThePlayerAtTheirStartTimeAndAreTracked() {
        MainActivity main = AppHost.start();
        ((TabLayout) main.findViewById(R.id.tabMain)).getTabAt(4).select();
        AppHost.idleUntil(() -> Ui.shows(main, "Bản tin sáng"), 15000);
        Ui.tapText(main, "Bản tin sáng");
        // MainActivity only asks for the video screen. The test builds that activity from the
        // captured intent.
        DetailVideoActivity video = Robolectric.buildActivity(DetailVideoActivity.class, Ui.waitStarted(main)).setup().get();
        PlayerFragment[] player = new PlayerFragment[1];
        AppHost.idleUntil(() -> (player[0] = (PlayerFragment) video.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PlayerFragment).findFirst().orElse(null)) != null && ad(player[0]) != null, 15000);

        // the ad for this video starts at 0 s, over the player, and is tracked as seen with the video's request
        View playerView = player[0].requireView().findViewById(R.id.playerView);
        // The ad's root view is a direct child of the player view, so it is drawn over the video.
        assertTrue(playerView == ad(player[0]).requireView().getParent());
        AppHost.idleUntil(() -> events().contains("view 1"), 5000);
        Map<String, String> view = server.adViews().get(0);
        // The view event carries the video's request: type video, category 10, video 123.
        assertEquals("video 10 123", view.get("type") + " " + view.get("category_id") + " " + view.get("video_id"));

        // learn more opens its link
        ad(player[0]).requireView().findViewById(R.id.buttonLearnMore).performClick();
        Intent link = shadowOf(video).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://ads.example/1", link.getAction() + " " + link.getDataString());
        AppHost.idleUntil(() -> events().contains("click 1"), 5000);

        // an unskippable image ad runs its 2 s; the category's next ad waits for 5 s of the video
        AppHost.idleUntil(() -> ad(player[0]) == null, 10000);
        // One more simulated second with no ad shows the next ad waits on the video's position,
        // not on the clock.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ad(player[0]) == null);
        // Moves playback to 5000 ms, the next ad's start time.
        player[0].getPlayer().seekTo(5000);
        AppHost.idleUntil(() -> ad(player[0]) != null && events().contains("view 2"), 5000);

        // skip counts down from 2 s and does nothing until then
        TextView skip = ad(player[0]).requireView().findViewById(R.id.buttonSkip);
        // During the countdown the label shows the remaining time in parentheses.
        AppHost.idleUntil(() -> skip.getText().toString().startsWith("Bỏ qua ("), 5000);
        skip.performClick();
        // A click before the countdown ends leaves the ad shown.
        assertTrue(ad(player[0]) != null);
        // The bare label marks the ad as skippable.
        AppHost.idleUntil(() -> "Bỏ qua".contentEquals(skip.getText()), 5000);
        skip.performClick();
        AppHost.idleUntil(() -> ad(player[0]) == null && events().contains("click_skip 2"), 5000);
        // The full list, in order, shows no other events were sent, for example no skip for ad 1.
        assertEquals("[view 1, click 1, view 2, click_skip 2]", events().toString());
    }
}
