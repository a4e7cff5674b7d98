/*
 * Robolectric tests that drive the home screen's live tabs (TV channels, an event tab, a
 * login-gated web tab and the radio) and check which stream each player fragment ends up playing.
 * A local server is fetched once for the class and shared by every test. Static helpers read the
 * player's current media URI, list tab titles, find child fragments and tap list rows by binding a
 * view holder by hand. Loading is asynchronous, so tests poll with AppHost.idleUntil rather than
 * asserting at once. Tests that edit the server's category JSON put it back in a finally block,
 * because the data stays edited for later tests.
 */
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

/**
 * Robolectric simulates Android views, dialogs and the main looper on the JVM, so clicks and
 * lifecycle calls run without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class TvTabTest {
    /**
     * This field is static and set once per class. Both at() and the data-editing tests read its
     * categories array, and any edit to that array lasts until it is written back.
     */
    private static stubs.server.StandInServer server;

    /**
     * Runs before every test, so AppHost.start() and the helpers that read the server can rely on
     * it being set.
     */
    @BeforeClass
    public static void server() throws Exception {
        server = AppHost.server();
    }

    /**
     * Returns the URI of the player's current media item, or null as soon as any step is missing:
     * no fragment, no view, no Player on the StyledPlayerView, no current item, or an item without
     * a local configuration. The tests treat a non-null result as "playback is set up".
     */
    public static String playing(PlayerFragment player) {
        if (player == null || player.getView() == null) return null;
        // getView() was checked just above, so requireView() does not throw here.
        Player p = ((StyledPlayerView) player.requireView().findViewById(R.id.playerView)).getPlayer();
        MediaItem item = p == null ? null : p.getCurrentMediaItem();
        return item == null || item.localConfiguration == null ? null : item.localConfiguration.uri.toString();
    }

    /**
     * Lists the tab titles in order. String.valueOf turns a tab with no text into "null" instead
     * of throwing.
     */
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
        // Waits for three things together: the categories have loaded, the view exists and three
        // tabs are built. The limit is 20000 ms.
        AppHost.idleUntil(() -> tvTab.categories != null && tvTab.getView() != null
                && ((TabLayout) tvTab.requireView().findViewById(R.id.tabs)).getTabCount() == 3, 20000);
        assertEquals(Arrays.asList("Truyền hình", "Đấu giá trực tuyến", "Sự kiện"), tabTitles(tvTab));
        // The three tabs match the three loaded categories one to one.
        assertEquals(3, tvTab.categories.size());

        // get() throws if the tab host has no LiveTvFragment child, which makes the test fail here
        // rather than later.
        LiveTvFragment tv = (LiveTvFragment) tvTab.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof LiveTvFragment).findFirst().get();
        RecyclerView schedule = tv.requireView().findViewById(R.id.recyclerView);
        // The schedule list must reach seven rows and the player must have a media item before the
        // default stream is checked.
        AppHost.idleUntil(() -> schedule.getAdapter() != null && schedule.getAdapter().getItemCount() == 7
                && playing(tv.playerFragment) != null, 20000);
        assertEquals("https://media.example/live/201/index.m3u8", playing(tv.playerFragment));

        // the quality picker offers the channel's qualities; SD plays its source
        tv.playerFragment.requireView().findViewById(R.id.buttonSelectQuality).performClick();
        // The quality list sits in the dialog that the button has just opened, which is the latest
        // one Robolectric recorded.
        RecyclerView qualities = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        // Creates and binds a holder for position 1 straight through the adapter, so the row can
        // be clicked without waiting for the dialog's list to be laid out. Passing
        // getItemViewType(1) makes sure the matching holder type is built.
        RecyclerView.ViewHolder sd = qualities.getAdapter().createViewHolder(qualities, qualities.getAdapter().getItemViewType(1));
        ((RecyclerView.Adapter) qualities.getAdapter()).bindViewHolder(sd, 1);
        sd.itemView.findViewById(R.id.layoutRoot).performClick();
        assertEquals("https://media.example/live/201/sd.m3u8", playing(tv.playerFragment));

        // yesterday's programmes from the date picker, the first one replayed through its api_url
        tv.requireView().findViewById(R.id.textCalendarScheduleRight).performClick();
        // The calendar label opens a DatePickerDialog, which is taken as the latest shown dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate yesterday = LocalDate.now().minusDays(1);
        // DatePicker months count from zero, so getMonthValue() - 1 turns a month value of 3 into
        // 2.
        picker.updateDate(yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleUntil(() -> schedule.getAdapter().getItemCount() == 7, 20000);
        RecyclerView.ViewHolder first = schedule.getAdapter().createViewHolder(schedule, 0);
        ((RecyclerView.Adapter) schedule.getAdapter()).bindViewHolder(first, 0);
        first.itemView.findViewById(R.id.layoutRoot).performClick();
        // LocalDate.toString gives the ISO year-month-day form, so the expected replay URL carries
        // the date in that form right after the channel id 201.
        String replay = "https://media.example/replay/index.m3u8?item=201-" + yesterday + "-6";
        // The replay URL comes from a further request, so the test polls for it rather than
        // asserting at once.
        AppHost.idleUntil(() -> replay.equals(playing(tv.playerFragment)), 20000);
    }

    /** The place of a category in the stand-in server's data. */
    static int at(int categoryId) {
        // Scans the server's category array from index 0 until the id matches. There is no bound
        // check, so an id that is not present ends in an IndexOutOfBoundsException.
        int at = 0;
        while (server.categories().get(at).getAsJsonObject().get("id").getAsInt() != categoryId) at++;
        return at;
    }

    /**
     * Looks only at direct children of the host, not at nested fragments. Returns null when none
     * matches, so callers can poll on it.
     */
    static <T> T child(androidx.fragment.app.Fragment host, Class<T> type) {
        return host.getChildFragmentManager().getFragments().stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
    }

    /**
     * Builds and binds a row for the position by hand, then clicks its layoutRoot, so a row can be
     * tapped whether or not it is on screen. The raw Adapter cast is needed because getAdapter()
     * returns Adapter<?> and bindViewHolder cannot take a holder through a wildcard.
     */
    static void tapRow(RecyclerView list, int position) {
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(row, position);
        row.itemView.findViewById(R.id.layoutRoot).performClick();
    }

    @Test
    public void theEventTabPlaysItsFirstChannelAndALiveItemSwitchesTheStreamInPlace() {
        MainActivity main = AppHost.start();
        HomeTabFragment tvTab = main.getLiveFragment();
        AppHost.idleUntil(() -> tvTab.getView() != null && ((TabLayout) tvTab.requireView().findViewById(R.id.tabs)).getTabCount() == 3, 20000);
        ((TabLayout) tvTab.requireView().findViewById(R.id.tabs)).getTabAt(2).select();
        // A one-element array lets the polling lambda store the fragment it finds, since a
        // captured local variable must be effectively final.
        EventLivestreamFragment[] event = new EventLivestreamFragment[1];
        // The wait holds until the event fragment exists, its list has exactly two items and its
        // player is playing.
        AppHost.idleUntil(() -> (event[0] = child(tvTab, EventLivestreamFragment.class)) != null && event[0].getView() != null
                && ((RecyclerView) event[0].requireView().findViewById(R.id.recyclerView)).getAdapter() != null
                && ((RecyclerView) event[0].requireView().findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 2
                && playing(child(event[0], PlayerFragment.class)) != null, 20000);
        PlayerFragment player = child(event[0], PlayerFragment.class);
        assertEquals("https://media.example/live/201/index.m3u8", playing(player));

        RecyclerView list = event[0].requireView().findViewById(R.id.recyclerView);
        tapRow(list, 0);
        assertEquals("https://media.example/live/event/128.m3u8", playing(player));
        tapRow(list, 1);
        // The second row does not change the stream. Instead it starts another activity, and the
        // ItemNews in its "result" extra carries id 129. The assertion after it shows the player
        // kept the stream from row 0.
        android.content.Intent open = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals("129", ((vn.galnodex.ntvgo.model.ItemNews) open.getParcelableExtra("result")).getId());
        assertEquals("https://media.example/live/event/128.m3u8", playing(player));
    }

    /**
     * Returns the visibility constant of the view with that id. A missing id gives a
     * NullPointerException.
     */
    static int shown(androidx.fragment.app.Fragment f, int id) {
        return f.requireView().findViewById(id).getVisibility();
    }

    @Test
    public void theLiveWebTabAsksForLoginThenLoadsTheWebPageWithTheTokenAndPlaysWhenAccessible() {
        MainActivity main = AppHost.start();
        HomeTabFragment tvTab = main.getLiveFragment();
        AppHost.idleUntil(() -> tvTab.getView() != null && ((TabLayout) tvTab.requireView().findViewById(R.id.tabs)).getTabCount() == 3, 20000);
        TabLayout tabs = tvTab.requireView().findViewById(R.id.tabs);
        // Index 1 is the live web tab that needs a login.
        tabs.getTabAt(1).select();
        LiveTabFragment[] live = new LiveTabFragment[1];
        // getHomeCategory() being non-null is taken as the sign that the tab has bound its
        // category.
        AppHost.idleUntil(() -> (live[0] = child(tvTab, LiveTabFragment.class)) != null && live[0].getView() != null
                && live[0].getHomeCategory() != null, 20000);
        // logged out: the login gate, no web page; back on the tab the banner stands in for the player
        assertEquals(View.VISIBLE, shown(live[0], R.id.layoutRequireLogin));
        assertEquals(View.GONE, shown(live[0], R.id.webView));
        // Goes to tab 0 and back to tab 1. The banner is then awaited for up to 5000 ms rather
        // than asserted at once.
        tabs.getTabAt(0).select();
        tabs.getTabAt(1).select();
        AppHost.idleUntil(() -> shown(live[0], R.id.imageBanner) == View.VISIBLE, 5000);

        // the gate's login button opens the login form; logged in, the page loads with the user's token
        live[0].requireView().findViewById(R.id.buttonLogin).performClick();
        // The login form is looked up in the activity's frameLayoutDialog container, and the test
        // waits until its view exists before typing into it.
        androidx.fragment.app.Fragment[] form = new androidx.fragment.app.Fragment[1];
        AppHost.idleUntil(() -> (form[0] = main.getSupportFragmentManager().findFragmentById(R.id.frameLayoutDialog)) != null
                && form[0].getView() != null, 15000);
        ((android.widget.TextView) form[0].requireView().findViewById(R.id.editUsername)).setText("demo@example.com");
        ((android.widget.TextView) form[0].requireView().findViewById(R.id.editPassword)).setText("123456");
        form[0].requireView().findViewById(R.id.buttonLogin).performClick();
        android.webkit.WebView web = live[0].requireView().findViewById(R.id.webView);
        // Waits for both signs of a successful login: the gate is hidden and the web view has
        // loaded some URL.
        AppHost.idleUntil(() -> shown(live[0], R.id.layoutRequireLogin) == View.GONE && org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl() != null, 15000);
        // The token is read back from the app state, so the expected URL holds whatever token the
        // login produced.
        String token = vn.galnodex.ntvgo.app.MyApplication.getInstance().getAppState().getConfigInfo().getAccessToken();
        assertEquals("https://live.example/auction?room=21&access_token=" + token, org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());

        // the page's image upload, with the camera allowed: the chooser's camera shot goes to a content URI, not a file URI
        org.robolectric.Shadows.shadowOf(main.getApplication()).grantPermissions("android.permission.CAMERA");
        // Calls onShowFileChooser directly with a null callback. The minimal FileChooserParams ask
        // for one image file with capture off, and createIntent returns an empty Intent.
        org.robolectric.Shadows.shadowOf(web).getWebChromeClient().onShowFileChooser(web, null, new android.webkit.WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public android.content.Intent createIntent() { return new android.content.Intent(); }
        });
        // The chooser Intent carries extra intents under EXTRA_INITIAL_INTENTS. The test expects
        // the first of them to be the camera capture, whose "output" extra (the
        // MediaStore.EXTRA_OUTPUT key) is the target URI.
        android.content.Intent chooser = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        android.net.Uri shot = ((android.content.Intent) chooser.getParcelableArrayExtra("android.intent.extra.INITIAL_INTENTS")[0]).getParcelableExtra("output");
        assertEquals("content", shot.getScheme());

        // back on the tab, accessible now: no banner, the player plays the category's stream
        tabs.getTabAt(0).select();
        tabs.getTabAt(1).select();
        // The player is found by the id of this container in the live fragment's child manager,
        // and the test checks that it plays the category's stream.
        View container = live[0].requireView().findViewById(R.id.frameLayout);
        AppHost.idleUntil(() -> shown(live[0], R.id.imageBanner) == View.GONE && "https://media.example/live/auction.m3u8"
                .equals(playing((PlayerFragment) live[0].getChildFragmentManager().findFragmentById(container.getId()))), 15000);
    }

    @Test
    public void theLiveCategoriesReloadedAfter30sRemoveAnEndedEventTabAndAddAStartedOne() {
        MainActivity main = AppHost.start();
        HomeTabFragment tvTab = main.getLiveFragment();
        AppHost.idleUntil(() -> tvTab.getView() != null && ((TabLayout) tvTab.requireView().findViewById(R.id.tabs)).getTabCount() == 3, 20000);
        // This is the server's own array, so editing it changes what the next category reload
        // returns.
        com.google.gson.JsonArray categories = server.categories();
        // at() turns category id 22 into its index in the array, so the entry can be swapped and
        // later put back at the same place.
        int at = at(22);
        com.google.gson.JsonObject ended = categories.get(at).getAsJsonObject();
        // deepCopy keeps the edits to the new entry from reaching the original, which is kept for
        // the restore.
        com.google.gson.JsonObject started = ended.deepCopy();
        started.addProperty("id", 23);
        started.addProperty("name", "Lễ hội");
        // replace swaps every occurrence of 221 in the channel string for 231.
        started.addProperty("channel", ended.get("channel").getAsString().replace("221", "231"));
        categories.set(at, started);
        try {
            // The 45000 ms limit leaves room for the 30 s reload named in the test plus the load
            // after it.
            AppHost.idleUntil(() -> tabTitles(tvTab).equals(Arrays.asList("Truyền hình", "Đấu giá trực tuyến", "Lễ hội")), 45000);
            assertEquals(Arrays.asList(20, 21, 23), tvTab.categories.stream().map(c -> c.getId()).collect(java.util.stream.Collectors.toList()));
        } finally {
            // Puts the original entry back even if the wait fails, because the server and its
            // array are shared by the rest of the class.
            categories.set(at, ended);
        }
    }

    /**
     * Waits until the TV tab's LiveTvFragment has a playing player and returns that player. The
     * next three tests start from it.
     */
    static PlayerFragment tvPlayer(MainActivity main) {
        HomeTabFragment tvTab = main.getLiveFragment();
        LiveTvFragment[] tv = new LiveTvFragment[1];
        AppHost.idleUntil(() -> tvTab.getView() != null && (tv[0] = child(tvTab, LiveTvFragment.class)) != null
                && playing(tv[0].playerFragment) != null, 20000);
        return tv[0].playerFragment;
    }

    @Test
    public void anotherChannelPickedInTheChannelDialogPlaysThatChannelsLiveStream() {
        MainActivity main = AppHost.start();
        PlayerFragment player = tvPlayer(main);
        child(main.getLiveFragment(), LiveTvFragment.class).requireView().findViewById(R.id.textChannelList).performClick();
        // Taps the second row of the channel list in the dialog that was just opened.
        tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView), 1);
        AppHost.idleUntil(() -> "https://media.example/live/202/index.m3u8".equals(playing(player)), 20000);
    }

    @Test
    public void theFullscreenButtonMovesThePlayerToALandscapeDialogAndBack() {
        MainActivity main = AppHost.start();
        PlayerFragment player = tvPlayer(main);
        View playerView = player.requireView().findViewById(R.id.playerView);
        player.requireView().findViewById(R.id.buttonFullScreen).performClick();
        android.app.Dialog fullscreen = ShadowDialog.getLatestDialog();
        // The player view's root being the dialog's decor view shows that the same View was moved
        // into the fullscreen dialog's window.
        assertTrue(fullscreen.isShowing() && playerView.getRootView() == fullscreen.getWindow().getDecorView());
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        player.requireView().findViewById(R.id.buttonFullScreen).performClick();
        // The second click closes the dialog and puts the same view back under framePlayer.
        assertTrue(!fullscreen.isShowing() && playerView.getParent() == player.requireView().findViewById(R.id.framePlayer));
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
    }

    @Test
    public void theVolumeBarShowsAndSetsTheMusicVolume() {
        MainActivity main = AppHost.start();
        PlayerFragment player = tvPlayer(main);
        android.media.AudioManager audio = (android.media.AudioManager) main.getSystemService(android.content.Context.AUDIO_SERVICE);
        android.widget.SeekBar volume = player.requireView().findViewById(R.id.seekBarVolume);
        // The bar's range is the music stream's range, and its position is the current volume.
        assertEquals(audio.getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC), volume.getMax());
        assertEquals(audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC), volume.getProgress());
        // setProgress fires the change listener with fromUser false. The next assertion therefore
        // needs the listener to set the volume even for changes made in code. A value above the
        // maximum would be clamped to it.
        volume.setProgress(3);
        assertEquals(3, audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC));
    }

    @Test
    public void withTheDrawersSettingOnTheRadioKeepsPlayingInTheBackground() {
        MainActivity main = AppHost.start();
        ((TabLayout) main.findViewById(R.id.tabMain)).getTabAt(3).select();
        // Among the activity's top-level fragments, picks the HomeTabFragment whose type is
        // "radio".
        HomeTabFragment radio = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof HomeTabFragment
                && "radio".equals(((HomeTabFragment) f).type)).map(HomeTabFragment.class::cast).findFirst().get();
        LiveTvFragment[] tv = new LiveTvFragment[1];
        AppHost.idleUntil(() -> radio.getView() != null && (tv[0] = child(radio, LiveTvFragment.class)) != null
                && playing(tv[0].playerFragment) != null, 20000);
        assertEquals("https://media.example/radio/301.mp3", playing(tv[0].playerFragment));
        ((android.widget.CompoundButton) main.findViewById(R.id.switchBackgroundRadio)).setChecked(true);
        // Instrumentation calls the activity's lifecycle methods directly, so pause and resume can
        // be placed between switch changes.
        android.app.Instrumentation app = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        app.callActivityOnPause(main);
        // With the switch on, pausing leaves the player set to play.
        assertTrue(tv[0].playerFragment.getPlayer().getPlayWhenReady());
        app.callActivityOnResume(main);
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(main, "onPostResume"); // where the activity resumes its fragments
        ((android.widget.CompoundButton) main.findViewById(R.id.switchBackgroundRadio)).setChecked(false);
        app.callActivityOnPause(main);
        // With the switch off, the same pause stops playback.
        assertTrue(!tv[0].playerFragment.getPlayer().getPlayWhenReady());
    }

    @Test
    public void togglingDarkModeAfterARadioVisitPassesOverTheTvPagesNotYetShown() {
        MainActivity main = AppHost.start();
        HomeTabFragment tvTab = main.getLiveFragment();
        ((TabLayout) main.findViewById(R.id.tabMain)).getTabAt(3).select();
        LiveTvFragment[] radio = new LiveTvFragment[1];
        // Waits for the TV tab's categories and for the radio's LiveTvFragment. The match is
        // stored in radio[0] for the colour check.
        AppHost.idleUntil(() -> tvTab.categories != null && main.getSupportFragmentManager().getFragments().stream().anyMatch(f ->
                f instanceof HomeTabFragment && "radio".equals(((HomeTabFragment) f).type) && (radio[0] = child(f, LiveTvFragment.class)) != null), 20000);
        ((android.widget.CompoundButton) main.findViewById(R.id.switchDarkMode)).setChecked(true);
        // Advances the main looper by one second of simulated time, so work the theme change
        // posted with a delay runs before the check.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // the shown radio page took the dark palette's date label colour
        assertEquals(android.graphics.Color.parseColor(app.theme.ThemePalette.textColorValues[app.theme.ThemePalette.DARK_THEME]),
                ((android.widget.TextView) radio[0].requireView().findViewById(R.id.textCalendarScheduleLeft)).getCurrentTextColor());
    }

    @Test
    public void aChannelLiveOnYouTubePlaysTheHlsManifestOfItsWatchPage() {
        // Takes the live entry for channel 201 of category 20 from the server's data. Editing it
        // changes what the app loads when it starts below.
        com.google.gson.JsonObject live = server.categories().get(at(20)).getAsJsonObject().getAsJsonObject("live").getAsJsonObject("201");
        // Points the channel's youtube_url at a watch path on the local server, using its port.
        live.addProperty("youtube_url", "http://127.0.0.1:" + server.port() + "/youtube/watch?v=live1");
        try {
            MainActivity main = AppHost.start();
            HomeTabFragment tvTab = main.getLiveFragment();
            LiveTvFragment[] tv = new LiveTvFragment[1];
            // The wait passes only once the player has the manifest URL taken from that watch
            // page.
            AppHost.idleUntil(() -> tvTab.getView() != null && (tv[0] = child(tvTab, LiveTvFragment.class)) != null
                    && "https://media.example/youtube/live1/index.m3u8".equals(playing(tv[0].playerFragment)), 20000);
        } finally {
            // The finally block writes the field again whether or not the wait succeeded, so later
            // tests sharing the server do not get this URL.
            live.addProperty("youtube_url", "");
        }
    }
}
