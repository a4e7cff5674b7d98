package vn.galnodex.ntvgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.comment.NewsListFragment;
import vn.galnodex.ntvgo.activity.DetailNewsActivity;
import vn.galnodex.ntvgo.activity.DetailPhotoActivity;
import vn.galnodex.ntvgo.activity.DetailVideoActivity;
import vn.galnodex.ntvgo.activity.MainActivity;
import vn.galnodex.ntvgo.activity.SearchActivity;
import vn.galnodex.ntvgo.model.ItemNews;
import vn.galnodex.ntvgo.util.ApiJsonParser;

@RunWith(RobolectricTestRunner.class)
public class ReadingTest {
    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.server();
    }

    private static MainActivity tab(int index) {
        MainActivity main = AppHost.start();
        ((TabLayout) main.findViewById(R.id.tabMain)).getTabAt(index).select();
        return main;
    }

    private static NewsListFragment shownList(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof NewsListFragment && f.isResumed() && f.getView() != null) return (NewsListFragment) f;
            if (f.isAdded()) {
                NewsListFragment inner = shownList(f.getChildFragmentManager());
                if (inner != null) return inner;
            }
        }
        return null;
    }

    @Test
    public void homeFeedShowsItsSectionsAndANewsItemOpensItsArticle() {
        MainActivity main = tab(0);
        AppHost.idleUntil(() -> Ui.shows(main, "Đấu giá") && Ui.shows(main, "Hội nghị quốc tế về khí hậu"), 15000);
        assertTrue(Ui.shows(main, "Tin mới") && Ui.shows(main, "Thế giới"));
        Ui.tapText(main, "Hội nghị quốc tế về khí hậu");
        Intent open = Ui.waitStarted(main);
        assertEquals(DetailNewsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("115", ((ItemNews) open.getParcelableExtra("result")).getId());
    }

    @Test
    public void newsTabListsTheFirstCategoryAndLoadsTheNextOlderPage() {
        MainActivity main = tab(1);
        NewsListFragment[] list = new NewsListFragment[1];
        AppHost.idleUntil(() -> (list[0] = shownList(main.getSupportFragmentManager())) != null
                && Ui.shows(main, "Giao thông: tin mới trong ngày số 1"), 15000);
        RecyclerView rv = list[0].getView().findViewById(R.id.recyclerView);
        // scrolled to its end, the list asks for the next page (its scroll listener; ignored while a page is loading)
        AppHost.idleUntil(() -> {
            rv.scrollToPosition(count(list[0]) - 1);
            return Ui.shows(main, "Xã hội: tin mới trong ngày số 14");
        }, 15000);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // category 1 holds 14 news, 10 a page: the next page is the 4 older ones, not the first again
        assertEquals(14, count(list[0]));
    }

    private static int count(NewsListFragment f) {
        RecyclerView rv = f.getView().findViewById(R.id.recyclerView);
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    @Test
    public void searchSendsTheVietnameseKeywordWholeAndAResultOpensItsArticle() {
        MainActivity main = AppHost.start();
        main.findViewById(R.id.buttonSearch).performClick();
        Intent search = Ui.waitStarted(main);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the list sets itself up 0.8 s after opening
        EditText input = activity.findViewById(R.id.editSearch);
        input.setText("lễ hội hoa");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.idleUntil(() -> Ui.shows(activity, "Ảnh: lễ hội hoa xuân"), 15000);
        Ui.tapText(activity, "Ảnh: lễ hội hoa xuân");
        assertEquals(DetailPhotoActivity.class.getName(), Ui.waitStarted(activity).getComponent().getClassName());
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
    }

    @Test
    public void videoArticleShowsTheServersVideoAndItsRelatedList() {
        AppHost.start();
        DetailVideoActivity video = Robolectric.buildActivity(DetailVideoActivity.class, detail("123", "video", DetailVideoActivity.class)).setup().get();
        AppHost.idleUntil(() -> Ui.shows(video, "Bản tin trưa"), 15000);
        assertEquals("Bản tin sáng", ((TextView) video.findViewById(R.id.textTitle)).getText().toString());
    }

    @Test
    public void openDetailRoutesByType() {
        MainActivity main = AppHost.start();
        String[][] routes = {{"news", "news", DetailNewsActivity.class.getName()}, {"photo", "news", DetailPhotoActivity.class.getName()},
                {"video", "video", DetailVideoActivity.class.getName()}, {"video", "news", DetailNewsActivity.class.getName()}};
        for (String[] r : routes) {
            ItemNews news = ApiJsonParser.parseNews(json("{\"id\":\"1\",\"type\":\"" + r[0] + "\",\"content_type\":\"" + r[1] + "\"}"), "640x360");
            main.openDetail(news);
            assertEquals(r[2], shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void parseNewsRewritesThumbnailSizesAndKeepsTheUpdateTimeForPaging() {
        ItemNews news = ApiJsonParser.parseNews(json("{\"id\":\"7\",\"type\":\"news\",\"image\":\"https://i/x_100x100.jpg\",\"update_at\":1764939400}"), "640x360");
        assertEquals("https://i/x_640x360.jpg", news.getImage());
        assertEquals("1764939400", news.getUpdatedAt());
        assertEquals("https://i/y_640x360.jpg",
                ApiJsonParser.parseNews(json("{\"image\":\"https://i/y_320x320.jpg\"}"), "640x360").getImage());
    }

    private static JSONObject json(String s) {
        return ApiJsonParser.parseObject(s);
    }
}
