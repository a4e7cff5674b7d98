/*
 * Shows a paged list of news items for one category, or of search results, fetched from the server
 * and appended as the user scrolls. Setup is deferred: initDelayed marks the fragment started, and
 * 200 ms later it binds views, reads arguments and installs listeners, waiting for onCreateView
 * through readyListener if the view is not inflated yet. loadData builds request parameters from
 * the category, keyword, page and lastUpdate, and the ApiClient success callback hands the body to
 * handleResponse. handleResponse parses it, moves a leading feature item into its own list,
 * appends the rest to newsList and posts view changes through runOnUiThread. The loading and
 * hasMore flags gate further requests, and refresh and search reset paging and clear the list.
 */
package app.comment;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.news.adapter.NewsAdapter;
import app.home.callbacks.CompleteListener;
import app.theme.ThemeSettings;
import vn.galnodex.ntvgo.R;
import vn.galnodex.ntvgo.activity.BaseActivity;
import vn.galnodex.ntvgo.activity.MainActivity;
import vn.galnodex.ntvgo.app.AppLog;
import vn.galnodex.ntvgo.app.MyApplication;
import vn.galnodex.ntvgo.model.AppConfig;
import vn.galnodex.ntvgo.model.ItemHomeCategory;
import vn.galnodex.ntvgo.model.ItemNews;
import vn.galnodex.ntvgo.service.ApiClient;
import vn.galnodex.ntvgo.service.RequestParams;
import vn.galnodex.ntvgo.util.ApiHelper;
import vn.galnodex.ntvgo.util.ApiJsonParser;
import vn.galnodex.ntvgo.util.FixedGridSpacingItemDecoration;
import vn.galnodex.ntvgo.util.GridSpacingItemDecoration;

public class NewsListFragment
extends Fragment {
    private View rootView;
    private RecyclerView recyclerView;
    private RecyclerView featureRecycler;
    private SwipeRefreshLayout refreshLayout;
    private NestedScrollView scrollView;
    private ProgressBar progressBar;
    private LinearLayout loadMoreLayout;
    private TextView notifyText;
    private NewsAdapter newsAdapter;
    /**
     * newsAdapter is built on this same list object in setupList, so items must be added to or
     * removed from this instance and the adapter notified, rather than the list being replaced.
     */
    private ArrayList<ItemNews> newsList = new ArrayList();
    /**
     * Set to false once a page comes back shorter than pageSize or empty; this stops
     * scroll-triggered loads and lets the bottom footer appear.
     */
    private boolean hasMore = true;
    /**
     * Guards loadData against overlapping requests; it is cleared in both callbacks, on the
     * no-network path, and by refresh and search.
     */
    private boolean loading = false;
    private ApiClient apiService;
    private ItemHomeCategory category;
    /**
     * Set once by initDelayed; toasts in the response and failure paths are shown only when it is
     * set, and removeLiveItems does nothing before it.
     */
    private boolean started = false;
    private String keyword = "";
    private CompleteListener readyListener;
    /**
     * updatedAt of the last item received, sent as update_at on category requests unless blank or
     * "0"; refresh clears it so the next request starts from the top.
     */
    private String lastUpdate = "";
    /**
     * Stays 0 until the first non-empty page, then holds that page's item count after the feature
     * item is removed. For example, a first page of 11 items with a leading feature gives pageSize
     * 10; a later page of 10 keeps hasMore true, while a page of 7 sets it false.
     */
    private int pageSize = 0;
    /**
     * Starts at 1 and is raised by the scroll listener before each load-more; only search requests
     * send it.
     */
    private int page = 1;
    private boolean isSearch;
    private int fetchCount = 0;
    private GridLayoutManager layoutManager;
    /**
     * Size of newsList before the last append, read later on the UI thread to choose between a
     * full refresh and a range insert.
     */
    private int previousSize = 0;
    private TextView footerText;
    private LinearLayout homeFooter;
    /**
     * True only when the app config has non-blank footer text; otherwise showFooter and hideFooter
     * do nothing.
     */
    private boolean hasHomeFooter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container no view is inflated, rootView stays null and the ready listener is
        // not called, so deferred setup keeps waiting.
        if (container == null) {
            return null;
        }
        this.rootView = inflater.inflate(R.layout.fragment_news, container, false);
        // Runs the setup that initDelayed registered when it fired before the view existed; it
        // runs after inflation so bindViews can find the views.
        if (this.readyListener != null) {
            this.readyListener.onComplete();
        }
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        // Stops any request still running through apiService before the fragment goes away.
        this.cancelRequest();
        super.onDestroy();
    }

    private void cancelRequest() {
        try {
            if (this.apiService != null) {
                this.apiService.cancel();
            }
        }
        catch (Exception ex) {
            // Exceptions from cancel are printed and swallowed so onDestroy, refresh and search
            // carry on.
            ex.printStackTrace();
        }
    }

    /**
     * Runs inside the ApiClient success callback; list state (newsList, hasMore, pageSize,
     * lastUpdate) is changed directly, while every view change is posted with runOnUiThread. The
     * checks go in order: blank body, unparsable JSON, non-200 status, empty data, then append.
     */
    private void handleResponse(String jsonString) {
        if (MyApplication.getInstance().isBlank(jsonString)) {
            // A blank body only produces a message when nothing is listed yet; with items already
            // shown it returns quietly and hasMore is left as it was.
            if (this.newsList == null || this.newsList.size() == 0) {
                this.getActivity().runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        NewsListFragment.this.notifyText.setVisibility(View.VISIBLE);
                        NewsListFragment.this.notifyText.setText(R.string.msg_empty_data);
                        if (NewsListFragment.this.started) {
                            ((BaseActivity)NewsListFragment.this.getActivity()).showToastResId(R.string.msg_empty_data);
                        }
                    }
                });
            }
            return;
        }
        JSONObject json = ApiJsonParser.parseObject(jsonString.trim());
        // Unparsable JSON gives a toast only once the fragment is started; the list and the notify
        // text are left unchanged.
        if (json == null) {
            this.getActivity().runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    if (NewsListFragment.this.started) {
                        ((BaseActivity)NewsListFragment.this.getActivity()).showToastResId(R.string.msg_empty_data);
                    }
                }
            });
            return;
        }
        // Once the body parses as JSON, any earlier empty or error message is hidden.
        this.getActivity().runOnUiThread(new Runnable(){

            @Override
            public void run() {
                NewsListFragment.this.notifyText.setVisibility(View.GONE);
            }
        });
        int status = ApiJsonParser.readInt(json, "status");
        // On a non-200 status the server's msg is shown only when the list is empty and the
        // fragment is started; otherwise the response is dropped.
        if (status != 200) {
            String msg = ApiJsonParser.readString(json, "msg");
            if (this.newsList == null || this.newsList.size() == 0) {
                this.getActivity().runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        if (NewsListFragment.this.started) {
                            ((BaseActivity)NewsListFragment.this.getActivity()).showToast(msg);
                        }
                    }
                });
                return;
            }
            return;
        }
        // Items are read from result.data.
        JSONObject objResult = ApiJsonParser.readObject(json, "result");
        JSONArray data = ApiJsonParser.readArray(objResult, "data");
        ArrayList<ItemNews> items = ApiJsonParser.parseNewsList(data);
        if (items == null || items.size() == 0) {
            // An empty page on an empty list hides the footer and shows the notify text with
            // whatever text it already holds; on a non-empty list it ends paging instead.
            if (this.newsList == null || this.newsList.size() == 0) {
                this.getActivity().runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        NewsListFragment.this.hideFooter();
                        NewsListFragment.this.notifyText.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                this.hasMore = false;
            }
            return;
        }
        // On the first page a leading "feature" item is shown in its own list
        if (this.newsList.size() == 0 && !this.isSearch && this.category.getStyle() != 3 && items.get(0).getNewsType().equals("feature")) {
            final ItemNews featureNews = items.get(0);
            // lastUpdate takes the feature item's time, and the next step overwrites it if other
            // items remain on the page.
            this.lastUpdate = featureNews.getUpdatedAt();
            this.getActivity().runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    NewsListFragment.this.showFeatureNews(featureNews);
                }
            });
            // Removed so the feature item is neither counted toward pageSize nor appended to the
            // main list.
            items.remove(0);
        }
        if (this.pageSize == 0) {
            this.pageSize = items.size();
        }
        if (items.size() > 0) {
            this.lastUpdate = items.get(items.size() - 1).getUpdatedAt();
        }
        // A full page keeps paging on; a shorter one marks the last page.
        this.hasMore = items.size() >= this.pageSize;
        if (this.newsList == null) {
            this.newsList = new ArrayList();
        }
        // Recorded before addAll so the UI runnable knows where the new items start.
        this.previousSize = this.newsList.size();
        this.newsList.addAll(items);
        // Without an adapter the items are still kept in newsList, which the adapter uses once
        // setupList creates it.
        if (this.newsAdapter != null) {
            this.getActivity().runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    // For the first batch the whole list is rebound, with the footer hidden and
                    // then shown when the list can still scroll down.
                    if (NewsListFragment.this.previousSize == 0) {
                        NewsListFragment.this.hideFooter();
                        NewsListFragment.this.newsAdapter.notifyDataSetChanged();
                        if (NewsListFragment.this.recyclerView.canScrollVertically(1)) {
                            NewsListFragment.this.showFooter();
                        }
                        return;
                    }
                    // Later batches notify only the new range; for example, previousSize 10 and a
                    // new size of 19 inserts 9 items at position 10.
                    NewsListFragment.this.newsAdapter.notifyItemRangeInserted(NewsListFragment.this.previousSize, NewsListFragment.this.newsList.size() - NewsListFragment.this.previousSize);
                }
            });
        }
    }

    /**
     * Shows one item in featureRecycler with its own single-column adapter using style 3, and
     * gives it the same click handling as the main list.
     */
    private void showFeatureNews(ItemNews featureNews) {
        ArrayList<ItemNews> featureList = new ArrayList<ItemNews>();
        featureList.add(featureNews);
        this.featureRecycler.setVisibility(View.VISIBLE);
        NewsAdapter newsAdapter = new NewsAdapter(this.getContext(), featureList, 1, 3);
        GridLayoutManager layoutManager = new GridLayoutManager(this.getContext(), 1);
        this.featureRecycler.setLayoutManager(layoutManager);
        this.featureRecycler.setAdapter(newsAdapter);
        this.featureRecycler.setAdapter(newsAdapter);
        newsAdapter.setListener(new NewsAdapter.NewsActionListener(){

            @Override
            public void onNewsClick(ItemNews news) {
                if (NewsListFragment.this.getActivity() == null) {
                    return;
                }
                // In MainActivity a live item opens as a live category instead of a detail screen;
                // news.getId() must be numeric text, since Integer.parseInt throws
                // NumberFormatException otherwise.
                if (NewsListFragment.this.requireActivity() instanceof MainActivity && "live".equals(news.getType())) {
                    ItemHomeCategory category = new ItemHomeCategory();
                    category.setId(Integer.parseInt(news.getId()));
                    category.setName(news.getTitle());
                    category.setType("live");
                    ((MainActivity)NewsListFragment.this.requireActivity()).openCategory(category);
                    return;
                }
                ((BaseActivity)NewsListFragment.this.getActivity()).openDetail(news);
            }

            @Override
            public void onNewsComment(ItemNews news) {
                ((BaseActivity)NewsListFragment.this.getActivity()).showPanel(news);
            }

            @Override
            public void onNewsShare(ItemNews news) {
            }
        });
    }

    private void setupList() {
        // Style 2 gives a two-column grid; every other style gives one column.
        int span = this.category.getStyle() == 2 ? 2 : 1;
        this.layoutManager = new GridLayoutManager(this.getActivity(), span);
        this.recyclerView.setVisibility(View.VISIBLE);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setItemViewCacheSize(10);
        this.newsAdapter = new NewsAdapter(this.getActivity(), this.newsList, span, this.category.getStyle());
        // Style 1 takes the spacing with getDimensionPixelSize, which rounds, while the other
        // styles cast getDimension, which truncates; style 3 also uses fixed grid spacing and
        // turns on the adapter's footer.
        if (this.category.getStyle() == 1) {
            int spacing = this.getContext().getResources().getDimensionPixelSize(R.dimen.space_item);
            this.recyclerView.addItemDecoration(new GridSpacingItemDecoration(spacing, span));
        } else if (this.category.getStyle() == 3) {
            int spacing = (int)this.getResources().getDimension(R.dimen.space_item);
            this.recyclerView.addItemDecoration(new FixedGridSpacingItemDecoration(spacing, span));
            this.newsAdapter.setShowFooter(true);
        } else {
            int spacing = (int)this.getResources().getDimension(R.dimen.space_item);
            this.recyclerView.addItemDecoration(new GridSpacingItemDecoration(spacing, span));
        }
        this.recyclerView.setAdapter(this.newsAdapter);
        this.recyclerView.clearFocus();
        this.newsAdapter.setListener(new NewsAdapter.NewsActionListener(){

            @Override
            public void onNewsClick(ItemNews news) {
                if (NewsListFragment.this.getActivity() == null) {
                    return;
                }
                if (NewsListFragment.this.requireActivity() instanceof MainActivity && "live".equals(news.getType())) {
                    ItemHomeCategory category = new ItemHomeCategory();
                    // Same live-item rule as the feature list: the item id is parsed as an integer
                    // and becomes the category id.
                    category.setId(Integer.parseInt(news.getId()));
                    category.setName(news.getTitle());
                    category.setType("live");
                    ((MainActivity)NewsListFragment.this.requireActivity()).openCategory(category);
                    return;
                }
                ((BaseActivity)NewsListFragment.this.getActivity()).openDetail(news);
            }

            @Override
            public void onNewsComment(ItemNews news) {
                ((BaseActivity)NewsListFragment.this.getActivity()).showPanel(news);
            }

            @Override
            public void onNewsShare(ItemNews news) {
            }
        });
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When the scroll settles at the bottom after the last page, the footer is shown.
                if (!NewsListFragment.this.hasMore && !recyclerView.canScrollVertically(1)) {
                    NewsListFragment.this.showFooter();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling up hides the footer.
                if (dy < 0) {
                    NewsListFragment.this.hideFooter();
                }
                // Reaching the bottom after the last page shows the footer and scrolls to the last
                // item so it stays in view.
                if (!NewsListFragment.this.hasMore && !recyclerView.canScrollVertically(1)) {
                    NewsListFragment.this.showFooter();
                    recyclerView.scrollToPosition(NewsListFragment.this.newsList.size() - 1);
                }
                // Load more fires when the last fully visible position reaches the final item; for
                // example, with 20 items and position 19 fully visible, page goes to 2 and
                // loadData runs. The loading check keeps page from being raised again while a
                // request is open.
                if (!NewsListFragment.this.loading && NewsListFragment.this.hasMore && NewsListFragment.this.layoutManager != null && NewsListFragment.this.newsList != null && NewsListFragment.this.layoutManager.findLastCompletelyVisibleItemPosition() >= NewsListFragment.this.layoutManager.getItemCount() - 1) {
                    NewsListFragment.this.loadMoreLayout.setVisibility(View.VISIBLE);
                    ++NewsListFragment.this.page;
                    NewsListFragment.this.loadData();
                }
            }
        });
    }

    /**
     * Wires pull-to-refresh, the refresh gesture's scroll check and tap-to-retry on the notify
     * text; it uses views from bindViews, so it runs after it.
     */
    private void setupListeners() {
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){

            @Override
            public void onRefresh() {
                // Refresh cancels the running request and clears loading first, because loadData
                // would otherwise return early.
                NewsListFragment.this.cancelRequest();
                NewsListFragment.this.loading = false;
                NewsListFragment.this.hideFooter();
                // Clearing lastUpdate and the list makes the next request fetch from the top, and
                // hiding featureRecycler lets a new feature item replace the old one.
                NewsListFragment.this.lastUpdate = "";
                if (NewsListFragment.this.newsList != null) {
                    NewsListFragment.this.newsList.clear();
                }
                if (NewsListFragment.this.featureRecycler != null) {
                    NewsListFragment.this.featureRecycler.setVisibility(View.GONE);
                }
                if (NewsListFragment.this.newsAdapter != null) {
                    NewsListFragment.this.newsAdapter.notifyDataSetChanged();
                }
                // The swipe spinner is stopped at once, and progressBar shows the reload instead.
                NewsListFragment.this.refreshLayout.setRefreshing(false);
                NewsListFragment.this.progressBar.setVisibility(View.VISIBLE);
                NewsListFragment.this.hasMore = true;
                NewsListFragment.this.page = 1;
                Object[] logArgs = new Object[]{"GETDATA", "getdata" + NewsListFragment.this.category.getId() + "onRefresh"};
                AppLog.log(logArgs);
                NewsListFragment.this.loadData();
            }
        });
        this.refreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback(){

            @Override
            public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, @Nullable View child) {
                // The refresh gesture is allowed when the feature list is hidden or fully on
                // screen; while it is only partly visible, the child counts as scrollable up and
                // the pull is ignored.
                if (NewsListFragment.this.featureRecycler == null || !NewsListFragment.this.featureRecycler.isShown()) {
                    return false;
                }
                return !NewsListFragment.this.isFullyVisible(NewsListFragment.this.featureRecycler);
            }
        });
        this.notifyText.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Tapping the message retries with the current page, keyword and lastUpdate.
                NewsListFragment.this.notifyText.setVisibility(View.GONE);
                NewsListFragment.this.loadData();
            }
        });
    }

    /**
     * getGlobalVisibleRect returns the on-screen part of the view, so the view is fully visible
     * only when that part matches its size; for example, a 300 px tall view with 120 px clipped
     * gives a 180 px rect and returns false.
     */
    private boolean isFullyVisible(@NonNull View view) {
        Rect rect = new Rect();
        boolean isVisible = view.getGlobalVisibleRect(rect);
        return isVisible && view.getHeight() == rect.height() && view.getWidth() == rect.width();
    }

    /**
     * Reads the search flag and the category stored under "result"; with no arguments or no
     * category, no list is set up and nothing loads.
     */
    private void readArguments() {
        Bundle arguments = this.getArguments();
        if (arguments == null) {
            return;
        }
        this.isSearch = arguments.getBoolean("IS_SEARCH", false);
        this.category = (ItemHomeCategory)arguments.getParcelable("result");
        if (this.category == null) {
            return;
        }
        this.setupList();
        // Search mode does not load here; its request comes after search() sets the keyword.
        if (this.isSearch) {
            this.progressBar.setVisibility(View.GONE);
        } else {
            this.progressBar.setVisibility(View.VISIBLE);
            this.loadData();
        }
    }

    /**
     * Needs rootView from onCreateView and runs before readArguments, whose list setup and load
     * use these views.
     */
    private void bindViews() {
        ((BaseActivity)this.getActivity()).applyViewBackground(this.rootView);
        this.recyclerView = (RecyclerView)this.rootView.findViewById(R.id.recyclerView);
        this.featureRecycler = (RecyclerView)this.rootView.findViewById(R.id.recyclerViewFeature);
        this.scrollView = (NestedScrollView)this.rootView.findViewById(R.id.nestedScrollView);
        this.refreshLayout = (SwipeRefreshLayout)this.rootView.findViewById(R.id.layoutRefresh);
        this.progressBar = (ProgressBar)this.rootView.findViewById(R.id.progressBar);
        this.loadMoreLayout = (LinearLayout)this.rootView.findViewById(R.id.loadMore);
        this.notifyText = (TextView)this.rootView.findViewById(R.id.textNotify);
        this.footerText = (TextView)this.rootView.findViewById(R.id.textHomeFooter);
        this.homeFooter = (LinearLayout)this.rootView.findViewById(R.id.layoutHomeFooter);
        AppConfig config = MyApplication.getInstance().getAppState().getConfig();
        // The footer starts hidden even when text exists; showFooter reveals it later.
        if (config == null || MyApplication.getInstance().isBlank(config.getFooterText())) {
            this.homeFooter.setVisibility(View.GONE);
            this.hasHomeFooter = false;
        } else {
            this.applyFooterColors();
            this.footerText.setText(config.getFooterText());
            this.hasHomeFooter = true;
            this.homeFooter.setVisibility(View.GONE);
        }
        this.refreshLayout.setColorSchemeColors(this.getResources().getColor(R.color.bg_color_actionbar));
    }

    private void hideFooter() {
        if (this.hasHomeFooter && this.homeFooter != null) {
            this.homeFooter.setVisibility(View.GONE);
        }
    }

    private void showFooter() {
        if (this.hasHomeFooter && this.homeFooter != null) {
            this.homeFooter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Colors come from the stored theme settings as color strings, and Color.parseColor throws
     * IllegalArgumentException for a string it cannot parse; refreshAdapters calls this again to
     * apply the current settings.
     */
    private void applyFooterColors() {
        if (this.homeFooter == null || this.footerText == null) {
            return;
        }
        ThemeSettings theme = MyApplication.getInstance().getLocalStorage().getSettings();
        String backColor = theme.getHintColor();
        String textColor = theme.getStrokeColor();
        this.homeFooter.setBackgroundColor(Color.parseColor(backColor));
        this.footerText.setTextColor(Color.parseColor(textColor));
    }

    // Sets the views up once, 200 ms later; waits for onCreateView when the view is not created yet
    public void initDelayed() {
        // Repeat calls do nothing once started is set, so setup runs at most once.
        if (!this.started) {
            this.started = true;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable(){

                @Override
                public void run() {
                    // If the view is not inflated yet, the same setup is handed to onCreateView
                    // through the ready listener.
                    if (NewsListFragment.this.rootView == null) {
                        NewsListFragment.this.setReadyListener(new CompleteListener(){

                            @Override
                            public void onComplete() {
                                NewsListFragment.this.bindViews();
                                NewsListFragment.this.readArguments();
                                NewsListFragment.this.setupListeners();
                            }
                        });
                        return;
                    }
                    // Order matters: views are bound first, readArguments then builds the list and
                    // may start a load, and listeners come last.
                    NewsListFragment.this.bindViews();
                    NewsListFragment.this.readArguments();
                    NewsListFragment.this.setupListeners();
                }
            }, 200L);
        }
    }

    /**
     * Drops live items whose numeric id is in liveIds, then rebinds the whole list.
     */
    public void removeLiveItems(ArrayList<Integer> liveIds) {
        if (!this.started) {
            return;
        }
        if (this.newsList == null || this.newsAdapter == null) {
            return;
        }
        // Walking backward keeps removals from shifting the indexes still to be checked; the inner
        // break stops after the first match.
        for (int i = this.newsList.size() - 1; i >= 0; --i) {
            ItemNews item = this.newsList.get(i);
            if (!item.getType().equals("live")) continue;
            for (int j = 0; j < liveIds.size(); ++j) {
                if (Integer.parseInt(item.getId()) != liveIds.get(j).intValue()) continue;
                this.newsList.remove(i);
                break;
            }
        }
        this.newsAdapter.notifyDataSetChanged();
    }

    public void loadData() {
        // A request already in flight makes this a no-op; it is cleared in both callbacks.
        if (this.loading) {
            return;
        }
        this.loading = true;
        // Without network it shows a toast, clears loading and hides both indicators without
        // sending anything.
        if (!MyApplication.getInstance().isNetworkAvailable()) {
            ((BaseActivity)this.getActivity()).showToastResId(R.string.msg_network_error);
            this.loading = false;
            this.loadMoreLayout.setVisibility(View.GONE);
            this.progressBar.setVisibility(View.GONE);
            return;
        }
        // The full-screen progress bar appears only for an empty list; during load-more the layout
        // shown by the scroll listener stays visible.
        if (this.newsList == null || this.newsList.size() == 0) {
            this.loadMoreLayout.setVisibility(View.GONE);
            this.progressBar.setVisibility(View.VISIBLE);
        }
        // The client is created once and reused, so cancelRequest reaches whichever request is
        // running.
        if (this.apiService == null) {
            this.apiService = new ApiClient(this.getActivity());
        }
        RequestParams arguments = new RequestParams();
        String url = null;
        if (this.isSearch) {
            arguments.put("keyword", this.keyword);
            arguments.put("page", String.valueOf(this.page));
            arguments.put("content_type", String.valueOf(this.category.getContentType()));
            // type is "all" when the category id is below 1, otherwise an empty string.
            arguments.put("type", this.category.getId() < 1 ? "all" : "");
            url = ApiHelper.buildUrl("article/search");
        } else {
            arguments.put("category_id", String.valueOf(this.category.getId()));
            // Category requests send the category's content type as type and a fixed "event" as
            // content_type, and add update_at when a previous page set lastUpdate.
            arguments.put("type", String.valueOf(this.category.getContentType()));
            arguments.put("style", String.valueOf(this.category.getStyle()));
            arguments.put("content_type", "event");
            if (!MyApplication.getInstance().isBlank(this.lastUpdate) && !this.lastUpdate.equals("0")) {
                arguments.put("update_at", this.lastUpdate);
            }
            url = ApiHelper.buildUrl("article/index");
        }
        this.apiService.requestAsync(false, url, arguments, new ApiClient.ApiCallback(){

            @Override
            public void onSuccess(int statusCode, String responseBody) {
                // If the fragment has lost its activity, loading is still cleared so later loads
                // are not blocked.
                if (NewsListFragment.this.getActivity() == null || NewsListFragment.this.isDetached()) {
                    NewsListFragment.this.loading = false;
                    return;
                }
                // handleResponse runs on the callback's thread; the indicator cleanup is then
                // posted, and loading is cleared last.
                NewsListFragment.this.handleResponse(responseBody);
                NewsListFragment.this.getActivity().runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        NewsListFragment.this.progressBar.setVisibility(View.GONE);
                        NewsListFragment.this.refreshLayout.setRefreshing(false);
                        NewsListFragment.this.loadMoreLayout.setVisibility(View.GONE);
                    }
                });
                NewsListFragment.this.loading = false;
            }

            @Override
            public void onFailure(int statusCode) {
                if (NewsListFragment.this.getActivity() == null || NewsListFragment.this.isDetached()) {
                    NewsListFragment.this.loading = false;
                    return;
                }
                NewsListFragment.this.getActivity().runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        NewsListFragment.this.progressBar.setVisibility(View.GONE);
                        NewsListFragment.this.refreshLayout.setRefreshing(false);
                        NewsListFragment.this.loadMoreLayout.setVisibility(View.GONE);
                        // A failure shows the network message only while the list is empty; with
                        // items already shown only the indicators are hidden.
                        if (NewsListFragment.this.newsList == null || NewsListFragment.this.newsList.size() == 0) {
                            NewsListFragment.this.notifyText.setVisibility(View.VISIBLE);
                            NewsListFragment.this.notifyText.setText(R.string.msg_network_error);
                            if (NewsListFragment.this.started) {
                                ((BaseActivity)NewsListFragment.this.getActivity()).showToastResId(R.string.msg_network_error);
                            }
                        }
                    }
                });
                NewsListFragment.this.loading = false;
            }
        });
    }

    /**
     * Resets paging, clears the list and shows the progress bar, but sends no request; the next
     * loadData call uses the new keyword from page 1.
     */
    public void search(String keyword) {
        this.keyword = keyword;
        this.cancelRequest();
        this.loading = false;
        this.hasMore = true;
        this.page = 1;
        if (this.newsList != null) {
            this.newsList.clear();
        }
        if (this.newsAdapter != null) {
            this.newsAdapter.notifyDataSetChanged();
        }
        this.hideFooter();
        this.progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Holds one listener, replaced on each call and called from onCreateView.
     */
    public void setReadyListener(CompleteListener listener) {
        this.readyListener = listener;
    }

    /**
     * Reapplies the activity background, rebinds both lists and reapplies footer colors; it does
     * nothing before the view exists or without an activity.
     */
    public void refreshAdapters() {
        if (this.rootView == null) {
            return;
        }
        if (this.getActivity() == null) {
            return;
        }
        ((BaseActivity)this.getActivity()).applyViewBackground(this.rootView);
        if (this.featureRecycler != null) {
            RecyclerView.Adapter adapter = this.featureRecycler.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        if (this.newsAdapter != null) {
            this.newsAdapter.notifyDataSetChanged();
        }
        this.applyFooterColors();
    }
}
