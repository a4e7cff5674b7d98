/*
 * Exercises reading paths against the test server: the home feed and its live card, paging and
 * pull-to-refresh in the news list, search, and the article, photo and video screens. It also
 * covers the box player chosen by config, detail routing by type, and thumbnail rewriting in the
 * JSON parser. Tests either tap through the main activity and catch the intent it starts, or build
 * a detail activity directly with an ItemNews extra under "result" made by detail(). shownList
 * finds the visible NewsListFragment through nested fragment managers, and count reads its adapter
 * size; several waits poll both.
 */
package vn.galnodex.ntvgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import app.comment.NewsListFragment;
import app.comment.PlayerFragment;
import app.news.adapter.VideoAdapter;
import vn.galnodex.ntvgo.activity.DetailNewsActivity;
import vn.galnodex.ntvgo.activity.DetailPhotoActivity;
import vn.galnodex.ntvgo.activity.DetailVideoActivity;
import vn.galnodex.ntvgo.activity.DetailVideoBoxActivity;
import vn.galnodex.ntvgo.activity.MainActivity;
import vn.galnodex.ntvgo.activity.SearchActivity;
import vn.galnodex.ntvgo.app.AppState;
import vn.galnodex.ntvgo.app.MyApplication;
import vn.galnodex.ntvgo.model.AppConfig;
import vn.galnodex.ntvgo.model.ItemNews;
import vn.galnodex.ntvgo.util.ApiJsonParser;

@RunWith(RobolectricTestRunner.class)
public class ReadingTest {
    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.server();
    }

    /**
     * Starts the main screen and selects the tab at the given index; the tests use 0 for the home
     * feed and 1 for the news tab.
     */
    private static MainActivity tab(int index) {
        MainActivity main = AppHost.start();
        ((TabLayout) main.findViewById(R.id.tabMain)).getTabAt(index).select();
        return main;
    }

    /**
     * Depth-first over the manager's fragments and their child managers, returning the first
     * NewsListFragment that is resumed and has a view, so a list kept off-screen by a pager is
     * passed over; null when none is ready yet, which the callers' waits treat as not yet shown.
     */
    private static NewsListFragment shownList(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof NewsListFragment && f.isResumed() && f.getView() != null) return (NewsListFragment) f;
            // getChildFragmentManager throws for a fragment that is not attached, so only added
            // fragments are searched further.
            if (f.isAdded()) {
                NewsListFragment inner = shownList(f.getChildFragmentManager());
                if (inner != null) return inner;
            }
        }
        return null;
    }

    @Test
    public void homeFeedShowsItsSectionsANewsItemOpensItsArticleAndTheLiveCardTheLiveTab() {
        MainActivity main = tab(0);
        // Waits for both a section title and a news title, since both come from the feed reply and
        // appear together only once it has been bound.
        AppHost.idleUntil(() -> Ui.shows(main, "Đấu giá") && Ui.shows(main, "Hội nghị quốc tế về khí hậu"), 15000);
        assertTrue(Ui.shows(main, "Tin mới") && Ui.shows(main, "Thế giới"));
        Ui.tapText(main, "Hội nghị quốc tế về khí hậu");
        // The next intent the main screen started must target the article screen and carry the
        // tapped item, id 115.
        Intent open = Ui.waitStarted(main);
        assertEquals(DetailNewsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("115", ((ItemNews) open.getParcelableExtra("result")).getId());

        // the live card (section horizontal_live) opens the live tab on its auction's tab (group 21, the live tab's second)
        ViewPager2[] liveTabs = new ViewPager2[1];
        // The assignment inside the condition captures the live tab's ViewPager2 once its adapter
        // exists; tapping LIVE before that would leave no page to switch to.
        AppHost.idleUntil(() -> main.getLiveFragment().getView() != null
                && (liveTabs[0] = main.getLiveFragment().requireView().findViewById(R.id.pager)).getAdapter() != null, 20000);
        Ui.tapText(main, "LIVE");
        AppHost.idleUntil(() -> liveTabs[0].getCurrentItem() == 1, 5000);
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        // Stops the live tab's player so it does not keep running past the test, as PushTest's
        // teardown does.
        main.getLiveFragment().refreshCurrentTab();
    }

    @Test
    public void newsTabListsTheFirstCategoryLoadsTheNextOlderPageAndPullToRefreshReloadsTheFirst() {
        MainActivity main = tab(1);
        NewsListFragment[] list = new NewsListFragment[1];
        // Captures the list fragment once it is shown with the first item of category 1 on screen.
        AppHost.idleUntil(() -> (list[0] = shownList(main.getSupportFragmentManager())) != null
                && Ui.shows(main, "Giao thông: tin mới trong ngày số 1"), 15000);
        RecyclerView rv = list[0].getView().findViewById(R.id.recyclerView);
        // scrolled to its end, the list asks for the next page (its scroll listener; ignored while a page is loading)
        AppHost.idleUntil(() -> {
            // Each poll scrolls to the last row so the scroll listener sees the end; it is
            // repeated because a scroll can come before the rows exist or while a page is still
            // loading.
            rv.scrollToPosition(count(list[0]) - 1);
            return Ui.shows(main, "Xã hội: tin mới trong ngày số 14");
        }, 15000);
        // Lets any further load from the last scrolls finish, so the count below would catch a
        // third page or a repeated first page.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // category 1 holds 14 news, 10 a page: the next page is the 4 older ones, not the first again
        assertEquals(14, count(list[0]));

        // pulled down at its top, the list asks the server for its first page again
        rv.scrollToPosition(0);
        // Runs the pending scroll to the top before the pull, since the refresh layout starts a
        // pull only when its list cannot scroll further up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        pull(list[0].getView().findViewById(R.id.layoutRefresh));
        // After the refresh the adapter holds only the first page again, so the older item 14 must
        // be gone from the screen.
        AppHost.idleUntil(() -> count(list[0]) == 10 && Ui.shows(main, "Giao thông: tin mới trong ngày số 1"), 15000);
        assertFalse(Ui.shows(main, "Xã hội: tin mới trong ngày số 14"));
    }

    /** A finger dragging the refresh layout down; its spinner's animation then runs to its end. */
    private static void pull(ViewGroup layout) {
        // All events share the down time t, and event times rise with y, so the layout reads them
        // as one gesture.
        long t = android.os.SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // 25 moves in 40 px steps from y=40 to y=1000, a 990 px drag from the first touch at y=10.
        for (int y = 40; y <= 1000; y += 40) layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        // The finger lifts 1040 ms after the down event at the last move's position, ending the
        // drag at y=1000.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 1040, MotionEvent.ACTION_UP, x, 1000, 0));
        // Idles one second so the spinner's animation runs before its end callback is called
        // below.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // Robolectric runs the animation but does not call the view's onAnimationEnd, which drawing calls on a device
        // and on which the spinner hands the app the refresh
        for (int i = 0; i < layout.getChildCount(); i++) {
            // Children whose class is not named CircleImageView are skipped, so only the spinner
            // gets the call.
            if (layout.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
                ReflectionHelpers.callInstanceMethod(layout.getChildAt(i), "onAnimationEnd");
            }
        }
    }

    /**
     * Rows the list's adapter holds, 0 while no adapter is set, so waits can poll it before the
     * list is ready.
     */
    private static int count(NewsListFragment f) {
        RecyclerView rv = f.getView().findViewById(R.id.recyclerView);
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    @Test
    public void searchSendsTheVietnameseKeywordWholeAndAResultOpensItsArticle() {
        MainActivity main = AppHost.start();
        // The search button starts SearchActivity through an intent; the test builds that activity
        // itself from the captured intent.
        main.findViewById(R.id.buttonSearch).performClick();
        Intent search = Ui.waitStarted(main);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the list sets itself up 0.8 s after opening
        EditText input = activity.findViewById(R.id.editSearch);
        // cut at its space the keyword would find three news ("bản"), with its letters mangled none
        input.setText("bản tin trưa");
        // Fires the keyboard's search action on the field directly, as pressing its search key
        // would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.idleUntil(() -> Ui.shows(activity, "Bản tin trưa"), 15000);
        // Exactly one result, which shows the whole phrase was sent as one keyword.
        assertEquals(1, count(shownList(activity.getSupportFragmentManager())));
        Ui.tapText(activity, "Bản tin trưa");
        assertEquals(DetailVideoActivity.class.getName(), Ui.waitStarted(activity).getComponent().getClassName());
    }

    private static Intent detail(String id, String type, Class<?> screen) {
        ItemNews news = new ItemNews();
        news.setIdString(id);
        news.setType(type);
        return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen).putExtra("result", (android.os.Parcelable) news);
    }

    @Test
    public void articleShowsTheServersArticleAndItsRelatedListReloadsInPlace() {
        AppHost.start();
        DetailNewsActivity article = Robolectric.buildActivity(DetailNewsActivity.class, detail("115", "news", DetailNewsActivity.class)).setup().get();
        AppHost.idleUntil(() -> Ui.shows(article, "Kinh tế thế giới cuối năm"), 15000);
        assertEquals("Hội nghị quốc tế về khí hậu", ((TextView) article.findViewById(R.id.textTitle)).getText().toString());
        Ui.tapText(article, "Kinh tế thế giới cuối năm");
        AppHost.idleUntil(() -> "Kinh tế thế giới cuối năm".equals(((TextView) article.findViewById(R.id.textTitle)).getText().toString()), 15000);
    }

    @Test
    public void shareSendsTheArticleLinkToTheSystemChooser() {
        AppHost.start();
        DetailNewsActivity article = Robolectric.buildActivity(DetailNewsActivity.class, detail("115", "news", DetailNewsActivity.class)).setup().get();
        AppHost.idleUntil(() -> Ui.shows(article, "Hội nghị quốc tế về khí hậu"), 15000);
        article.findViewById(R.id.buttonShare).performClick();
        Intent chooser = Ui.waitStarted(article);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).length() > 0);
    }

    @Test
    public void photoArticleShowsItsGalleryWithPreviousAndNext() {
        AppHost.start();
        DetailPhotoActivity photo = Robolectric.buildActivity(DetailPhotoActivity.class, detail("121", "photo", DetailPhotoActivity.class)).setup().get();
        TextView indicator = photo.findViewById(R.id.textIndicator);
        AppHost.idleUntil(() -> "1 / 3".equals(indicator.getText().toString()), 15000);
        photo.findViewById(R.id.buttonNextSlide).performClick();
        AppHost.idleUntil(() -> "2 / 3".equals(indicator.getText().toString()), 5000);
        photo.findViewById(R.id.buttonPrevSlide).performClick();
        AppHost.idleUntil(() -> "1 / 3".equals(indicator.getText().toString()), 5000);

        // a related article opens on its own screen and leaves the gallery working
        AppHost.idleUntil(() -> Ui.shows(photo, "Liên hoan phim cuối năm"), 15000);
        Ui.tapText(photo, "Liên hoan phim cuối năm");
        photo.findViewById(R.id.buttonNextSlide).performClick();
        AppHost.idleUntil(() -> "2 / 3".equals(indicator.getText().toString()), 5000);
    }

    @Test
    public void videoArticleShowsTheServersVideoAndARelatedVideoOnYouTubePlaysTheStreamItsWatchPageOffers() {
        AppHost.start();
        DetailVideoActivity video = Robolectric.buildActivity(DetailVideoActivity.class, detail("123", "video", DetailVideoActivity.class)).setup().get();
        AppHost.idleUntil(() -> Ui.shows(video, "Bản tin trưa"), 15000);
        assertEquals("Bản tin sáng", ((TextView) video.findViewById(R.id.textTitle)).getText().toString());
        // its watch page offers itags 18, 22 and 136 + 140: the player takes 22 (720p with sound)
        Ui.tapText(video, "Bản tin trưa");
        // The player fragment is looked up after the tap, and get() throws if the screen holds
        // none.
        PlayerFragment player = (PlayerFragment) video.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PlayerFragment).findFirst().get();
        // Polled because the stream is picked only after the watch page is read; the URL must end
        // at the 720p file.
        AppHost.idleUntil(() -> "https://media.example/youtube/vod124/720.mp4".equals(app.comment.TvTabTest.playing(player)), 15000);
        assertEquals("Bản tin trưa", ((TextView) video.findViewById(R.id.textTitle)).getText().toString());
    }

    @Test
    public void aVideoOpenedWhenTheConfigAsksForTheBoxPlayerPlaysTheFirstOfItsVerticalFeed() {
        MainActivity main = AppHost.start();
        AppState state = MyApplication.getInstance().getAppState();
        AppConfig c = state.getAppConfig();
        // Rebuilds the config unchanged but for its seventh argument, "2"; with that value,
        // opening a video must start DetailVideoBoxActivity.
        state.setAppConfig(new AppConfig(c.getAppId(), c.getAppName(), c.getLogoUrl(), c.getBackground(), c.getActionbarColor(),
                c.getLaunchBackground(), "2", c.getFooterText(), c.getShareLink()));
        main.openDetail(ApiJsonParser.parseNews(json("{\"id\":\"123\",\"type\":\"video\",\"content_type\":\"video\"}"), "640x360"));
        // The started intent is read at once, without a wait.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailVideoBoxActivity.class.getName(), open.getComponent().getClassName());

        DetailVideoBoxActivity box = Robolectric.buildActivity(DetailVideoBoxActivity.class, open).setup().get();
        PlayerFragment[] player = new PlayerFragment[1];
        // The player fragment is added after setup, so it is polled for; orElse(null) keeps the
        // condition false until it exists.
        AppHost.idleUntil(() -> (player[0] = (PlayerFragment) box.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PlayerFragment).findFirst().orElse(null)) != null, 15000);
        // the feed: the article itself, then the rest of its category; the player sits in the first item with its video
        RecyclerView feed = box.findViewById(R.id.recyclerView);
        // Four rows: the article itself plus three more from its category.
        assertEquals(4, feed.getAdapter().getItemCount());
        assertTrue(Ui.shows(box, "Bản tin sáng") && Ui.shows(box, "Bản tin trưa"));
        VideoAdapter.VideoViewHolder first = (VideoAdapter.VideoViewHolder) feed.findViewHolderForAdapterPosition(0);
        // The player's view must sit inside the first row's container, not in a separate frame.
        assertEquals(first.playerContainer, player[0].requireView().getParent());
        assertEquals("https://media.example/vod/1/index.m3u8", player[0].requireArguments().getString("result"));
        // Releases the player so it does not outlive the test.
        player[0].releasePlayer();
    }

    @Test
    public void openDetailRoutesByType() {
        MainActivity main = AppHost.start();
        // Each row is {type, content_type, expected screen}: photo opens the photo screen even
        // with content_type news, while a video type opens the video screen only when content_type
        // is also video; video with news opens the article screen.
        String[][] routes = {{"news", "news", DetailNewsActivity.class.getName()}, {"photo", "news", DetailPhotoActivity.class.getName()},
                {"video", "video", DetailVideoActivity.class.getName()}, {"video", "news", DetailNewsActivity.class.getName()}};
        for (String[] r : routes) {
            ItemNews news = ApiJsonParser.parseNews(json("{\"id\":\"1\",\"type\":\"" + r[0] + "\",\"content_type\":\"" + r[1] + "\"}"), "640x360");
            main.openDetail(news);
            // getNextStartedActivity removes the intent it returns, so each row reads the intent
            // its own openDetail started.
            assertEquals(r[2], shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void parseNewsRewritesThumbnailSizesAndKeepsTheUpdateTimeForPaging() {
        // The size suffix before the extension is replaced by the requested size, so x_100x100.jpg
        // becomes x_640x360.jpg; update_at, a number in the JSON, comes back as the string
        // "1764939400".
        ItemNews news = ApiJsonParser.parseNews(json("{\"id\":\"7\",\"type\":\"news\",\"image\":\"https://i/x_100x100.jpg\",\"update_at\":1764939400}"), "640x360");
        assertEquals("https://i/x_640x360.jpg", news.getImage());
        assertEquals("1764939400", news.getUpdatedAt());
        // A second case with another square size, and with no id or type, gets the same rewrite to
        // 640x360.
        assertEquals("https://i/y_640x360.jpg",
                ApiJsonParser.parseNews(json("{\"image\":\"https://i/y_320x320.jpg\"}"), "640x360").getImage());
    }

    /**
     * Parses with the app's own parser, so the tests feed it JSON exactly as it reads server
     * replies.
     */
    private static JSONObject json(String s) {
        return ApiJsonParser.parseObject(s);
    }
}
