/*
 * Shows a paged list of news items for one category, or search results, fetched from the server.
 * scheduleInit marks the fragment active and polls every 200 ms until the view exists. It then
 * binds views, reads the category from the arguments, builds the list and wires pull-to-refresh;
 * outside search mode it also starts the first load. loadNews sends one request at a time, guarded
 * by isLoading, and handleResponse parses the reply and appends items on the UI thread. Scrolling
 * near the end loads the next page, and a refresh resets all paging state before loading again.
 */
package app.comment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.news.adapter.NewsAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.galnodex.ntvgo.R;
import vn.galnodex.ntvgo.activity.BaseActivity;
import vn.galnodex.ntvgo.app.AppLog;
import vn.galnodex.ntvgo.app.MyApplication;
import vn.galnodex.ntvgo.model.AppConfig;
import vn.galnodex.ntvgo.model.ItemHomeCategory;
import vn.galnodex.ntvgo.model.ItemNews;
import vn.galnodex.ntvgo.service.ApiClient;
import vn.galnodex.ntvgo.service.RequestParams;
import vn.galnodex.ntvgo.util.ApiHelper;
import vn.galnodex.ntvgo.util.ApiJsonParser;
import vn.galnodex.ntvgo.util.GridSpacingItemDecoration;

public class NewsFragment extends Fragment {

    private View rootView;
    private RecyclerView recyclerView;
    private NewsAdapter adapter;
    /**
     * The same list instance is handed to NewsAdapter in setupList, so it is changed only on the
     * UI thread and each change is followed by notifyDataSetChanged.
     */
    private ArrayList<ItemNews> items = new ArrayList<>();
    private GridLayoutManager layoutManager;
    private SwipeRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    private TextView emptyText;

    private TextView footerText;
    private LinearLayout loadMoreLayout;

    private ItemHomeCategory category;
    private ApiClient apiClient;

    /**
     * Cleared when a page comes back empty or shorter than pageSize; while false the scroll
     * listener requests nothing more.
     */
    private boolean hasMore = true;
    /**
     * Set at the start of loadNews and reset on no network, on failure, on success and on refresh,
     * so at most one request is started at a time.
     */
    private boolean isLoading = false;
    /**
     * Gates every toast so only the active fragment shows messages; scheduleInit also uses it to
     * run its setup once.
     */
    private boolean isActive = false;

    private boolean isSearch;
    private String keyword = "";

    /**
     * update_at of the last item received, sent as a cursor on index requests; when blank or "0"
     * it is left out, so the first load and a refresh start from the top.
     */
    private String lastUpdateAt = "";
    /**
     * Zero until the first non-empty page arrives, then fixed to that page's size; a refresh does
     * not reset it.
     */
    private int pageSize = 0;
    /**
     * One-based page number sent only by search requests; the scroll listener increments it and a
     * refresh sets it back to 1.
     */
    private int page = 1;


    public ItemHomeCategory getCategory() {
        return category;
    }

    public void setActive(boolean flag) {
        this.isActive = flag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container no view is made, rootView stays null and the poll in scheduleInit
        // keeps retrying.
        if (container == null) {
            return null;
        }
        rootView =  inflater.inflate(R.layout.fragment_news_ott, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Cancels any pending request before the fragment is torn down, so no callback starts new
        // UI work afterwards.
        cancelRequests();
        super.onDestroy();
    }

    private void bindViews() {
        recyclerView = rootView.findViewById(R.id.recyclerView);
        refreshLayout = rootView.findViewById(R.id.layoutRefresh);
        progressBar = rootView.findViewById(R.id.progressBar);

        loadMoreLayout = rootView.findViewById(R.id.loadMore);
        emptyText = rootView.findViewById(R.id.textNotify);

        footerText = rootView.findViewById(R.id.textHomeFooter);
        AppConfig config = MyApplication.getInstance().getAppState().getConfig();
        // The footer shows only when a config exists and its footer text is not blank; otherwise
        // it is removed from layout.
        if (config != null && !MyApplication.getInstance().isBlank(config.getFooterText())) {
            footerText.setText(config.getFooterText());
            footerText.setVisibility(View.VISIBLE);
        } else {
            footerText.setVisibility(View.GONE);
        }

        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.bg_color_actionbar));

        ((BaseActivity) getActivity()).applyViewBackground(rootView);
    }


    /**
     * Sends one request for the current mode and paging state. If a load is already running it
     * returns at once. Without network it only hides the spinners and releases isLoading. Both
     * callbacks return early when the fragment has no activity or is detached.
     */
    public void loadNews() {
        if (isLoading) {
            return;
        }

        isLoading = true;
        if (!MyApplication.getInstance().isNetworkAvailable()) {
            isLoading = false;
            loadMoreLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            refreshLayout.setRefreshing(false);
            return;
        }

        // On a first or refreshed load the load-more footer stays hidden, so only the
        // pull-to-refresh spinner shows.
        if (items == null || items.size() == 0) {
            loadMoreLayout.setVisibility(View.GONE);
        }
        refreshLayout.setRefreshing(true);

        // The client is created lazily and reused; a refresh cancels and drops it, so the next
        // load builds a new one.
        if (apiClient == null) {
            apiClient = new ApiClient(getActivity());
        }

        RequestParams params = new RequestParams();
        String url;
        // Search mode pages by page number; type is "all" when the category id is below 1 (for
        // example id 0) and an empty string otherwise.
        if (isSearch) {
            url = ApiHelper.buildUrl("article/search");

            params.put("keyword", keyword);
            params.put("page", String.valueOf(page));
            params.put("content_type", String.valueOf(category.getType()));
            params.put("type", category.getId() < 1 ? "all" : "");

        } else {
            // Index mode pages with the update_at cursor instead of a page number.
            url = ApiHelper.buildUrl("article/index");

            params.put("category_id", String.valueOf(category.getId()));
            params.put("type", String.valueOf(category.getType()));
            params.put("style", String.valueOf(category.getStyle()));
            if (!MyApplication.getInstance().isBlank(lastUpdateAt) && !lastUpdateAt.equals("0")) {
                params.put("update_at", lastUpdateAt);
            }
        }

        apiClient.requestAsync(false, url, params, new ApiClient.ApiCallback() {

            @Override
            public void onFailure(int statusCode) {
                if (getActivity() == null || isDetached()) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        loadMoreLayout.setVisibility(View.GONE);
                        if (items == null || items.size() == 0) {
                            if (isActive) {
                                ((BaseActivity) getActivity()).showToastResId(R.string.msg_network_error);
                            }
                        }
                    }
                });

                // isLoading is released right after the UI work is posted, not inside the
                // runnable, so the next load may start before the spinners are hidden.
                isLoading = false;
            }

            @Override
            public void onSuccess(int statusCode, final String data) {
                if (getActivity() == null || isDetached()) {
                    return;
                }

                // The body is parsed before the spinners are hidden; handleResponse posts its own
                // view changes to the UI thread.
                handleResponse(data);

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        loadMoreLayout.setVisibility(View.GONE);
                    }
                });

                isLoading = false;
            }
        });
    }


    /**
     * Checks run in order and the first match returns: a blank body shows the empty text if no
     * items exist; unparseable JSON shows an empty-data toast; a status other than 200 shows the
     * server's msg if the list is empty; an empty data array shows the empty text, or ends paging
     * when items already exist. Otherwise it updates the cursor and hasMore and appends the new
     * items.
     */
    private void handleResponse(String data) {
        if (MyApplication.getInstance().isBlank(data)) {
            if (items == null || items.size() == 0) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        emptyText.setVisibility(View.VISIBLE);
                        if (isActive) {
                            ((BaseActivity) getActivity()).showToastResId(R.string.msg_empty_data);
                        }
                    }
                });
            }
            return;
        }

        data = data.trim();
        final JSONObject json = ApiJsonParser.parseObject(data);
        if (json == null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isActive) {
                        ((BaseActivity) getActivity()).showToastResId(R.string.msg_empty_data);
                    }
                }
            });

            return;
        }

        // The empty text is hidden as soon as a parseable body arrives, even if its status then
        // turns out to be an error.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                emptyText.setVisibility(View.GONE);
            }
        });
        int status = ApiJsonParser.readInt(json, "status");
        if (status != 200) {
            final String msg = ApiJsonParser.readString(json, "msg");
            if (items == null || items.size() == 0) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isActive) {
                            ((BaseActivity) getActivity()).showToast(msg);
                        }
                    }
                });
            }
            return;
        }

        JSONObject obj = ApiJsonParser.readObject(json, "result");
        JSONArray dataArr = ApiJsonParser.readArray(obj, "data");

        final ArrayList<ItemNews> newList = ApiJsonParser.parseNewsList(dataArr);
        if (newList == null || newList.size() == 0) {
            if (items == null || items.size() == 0) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        emptyText.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                // An empty page after earlier items means the end of the data.
                hasMore = false;
            }

            return;
        }

        // The size of the first page is the page size; a shorter page means there is no more data.
        if (pageSize == 0) {
            pageSize = newList.size();
        }

        // The cursor for the next index request is the update_at of the last item in this page.
        lastUpdateAt = newList.get(newList.size() - 1).getUpdateAt();

        // With pageSize 20, a page of 20 keeps hasMore true and a page of 19 clears it; the first
        // page always keeps it true because it defines pageSize.
        hasMore = newList.size() >= pageSize;

        // Items are appended on the UI thread, so the adapter never sees the list change between
        // notifications.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (items == null) {
                    items = new ArrayList<>();
                }
                items.addAll(newList);

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Runs only while isActive is false, so a second call, or a call after setActive(true), does
     * nothing.
     */
    public void scheduleInit() {
        if (isActive) {
            return;
        }
        isActive = true;

        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // rootView is null until onCreateView runs; the runnable re-posts itself every 200
                // ms until the view exists.
                if (rootView == null) {
                    AppLog.log("NewsFragmentOTT", "rootView = null");
                    handler.postDelayed(this, 200);
                    return;
                }

                // Views must be bound first, because setupList and loadNews in readArguments use
                // recyclerView, the spinners and loadMoreLayout.
                bindViews();
                readArguments();
                setupRefresh();
            }
        }, 200);
    }

    /**
     * Without arguments or a "result" category nothing is set up. In search mode the list is built
     * but no load starts here.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }

        isSearch = args.getBoolean("IS_SEARCH", false);

        category = args.getParcelable("result");
        if (category == null) {
            return;
        }

        setupList();

        if (isSearch) {
            return;
        }

        loadNews();
    }

    /**
     * A refresh clears the cursor, the list, hasMore and page, cancels and drops the client, and
     * releases isLoading so loadNews is not blocked by a request still in flight.
     */
    private void setupRefresh() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                lastUpdateAt = "";
                if (items != null) {
                    items.clear();
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                hasMore = true;
                page = 1;
                cancelRequests();
                apiClient = null;
                isLoading = false;
                loadNews();
            }
        });
    }

    private void setupList() {
        // Style 2 gives a two-column grid with spacing between cells; every other style gives a
        // single column.
        int numCol = category.getStyle() == 2 ? 2 : 1;
        layoutManager = new GridLayoutManager(getActivity(), numCol);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new NewsAdapter(getActivity(), items, numCol, category.getStyle());
        if (numCol > 1) {
            int spacing = getResources().getDimensionPixelOffset(R.dimen.dimen_5);
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(spacing, numCol));
        }
        recyclerView.setAdapter(adapter);

        adapter.setListener(new NewsAdapter.NewsActionListener() {
            @Override
            public void onNewsClick(ItemNews item) {
                if (getActivity() == null) {
                    return;
                }
                ((BaseActivity) getActivity()).openDetail(item);
            }

            @Override
            public void onNewsComment(ItemNews item) {
                ((BaseActivity) getActivity()).showPanel(item);
            }

            @Override
            public void onNewsShare(ItemNews item) {
            }

        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (isLoading || !hasMore || layoutManager == null || items == null) {
                    return;
                }
                // Load the next page once the list is scrolled near its end.
                int last = layoutManager.findLastCompletelyVisibleItemPosition();
                // With 20 items the next page is requested once position 18 or later is fully
                // visible; -1, meaning no item is fully visible, never triggers it.
                if (last < items.size() - 2) {
                    return;
                }

                // The footer is shown and page is incremented before loading; only search requests
                // send page.
                loadMoreLayout.setVisibility(View.VISIBLE);
                page++;
                loadNews();
            }
        });
    }

    /**
     * Exceptions from cancel are printed and swallowed, so onDestroy and a refresh always go on.
     */
    private void cancelRequests() {
        try {
            if (apiClient != null) {
                apiClient.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
