/*
 * Shows an event category as a 16:9 player above a pull-to-refresh list of event videos.
 * Everything is driven by the host calling checkRefresh when the tab is selected. The first such
 * call binds the views and reads the arguments bundle, which supplies the category and its channel
 * list; the first channel goes to a child PlayerFragment, and the list is filled from the
 * article/index endpoint one page at a time. Scrolling near the end fetches the next page, using
 * the last item's update time as a cursor, while pull-to-refresh clears the list and starts again
 * from the first page. setCategory, onHidden and resumePlay let the host switch categories, stop
 * playback and restart it.
 */
package app.comment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import app.news.adapter.NewsAdapter;
import vn.galnodex.ntvgo.R;
import vn.galnodex.ntvgo.activity.BaseActivity;
import vn.galnodex.ntvgo.app.AppLog;
import vn.galnodex.ntvgo.app.MyApplication;
import vn.galnodex.ntvgo.model.ItemChannel;
import vn.galnodex.ntvgo.model.ItemHomeCategory;
import vn.galnodex.ntvgo.model.ItemNews;
import vn.galnodex.ntvgo.service.ApiClient;
import vn.galnodex.ntvgo.service.RequestParams;
import vn.galnodex.ntvgo.util.ApiHelper;
import vn.galnodex.ntvgo.util.ApiJsonParser;
import vn.galnodex.ntvgo.util.FixedGridSpacingItemDecoration;
import vn.galnodex.ntvgo.util.GridSpacingItemDecoration;
import vn.galnodex.ntvgo.util.ScreenMetrics;

public class EventLivestreamFragment extends Fragment {

    private LinearLayout loadMoreLayout;
    private View rootView;
    private RecyclerView recyclerView;
    private ApiClient playerService;
    private TextView notifyText;
    private SwipeRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    private NewsAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * The same list object is passed to the NewsAdapter constructor. handleResponse appends to it
     * and refreshData clears it, and each change is then announced to the adapter through notify
     * calls.
     */
    private ArrayList<ItemNews> newsList = new ArrayList<>();
    /**
     * Holds the list size just before the latest append. The posted UI runnable reads it later to
     * decide between a full reload and a range insert.
     */
    private int oldItemCount = 0;
    /**
     * Set to false when a later page comes back empty or shorter than pageSize. Once false, the
     * scroll listener stops asking for more pages until refreshData sets it back to true.
     */
    private boolean hasMore = true;
    /**
     * Guards against overlapping requests: loadData sets it and returns early while it is set, and
     * every callback path clears it. The scroll listener also ignores scroll events while it is
     * set.
     */
    private boolean loading = false;
    private boolean isPlayWhenReady = true;
    /**
     * Holds a stream URL, not a numeric id: the current channel's URL, or the URL of the last
     * clicked live item. resumePlay hands it back to the player.
     */
    private String channelId;
    private String filter = "";
    private ItemHomeCategory category;
    /**
     * Becomes true on the first checkRefresh. Error and empty-data toasts are shown only while it
     * is true, and its value is also forwarded to the player.
     */
    private boolean isTabSelected = false;
    private String tabType;
    private ArrayList<ItemChannel> channels;
    private int channelIndex = 0;
    /**
     * setupRecyclerView compares category.getLayoutType() with this value to choose the spacing
     * decoration for the single-column layout.
     */
    private final int VIEW_TYPE_SINGLE = 1; // Lựa chọn 1 item
    private final int VIEW_TYPE_GRID = 2;   // Lựa chọn 2 item
    /**
     * Stays 0 until setupPlayer runs. resumePlay treats 0 as meaning setup has not happened yet.
     */
    private int playerHeight;
    private FrameLayout frameLayout;
    private PlayerFragment playerFragment;
    private ItemChannel currentChannel;

    private int tabPosition = -1;
    /**
     * Set in onViewCreated. checkRefresh keeps re-posting itself until this flag is true, because
     * binding needs rootView.
     */
    private boolean isViewCreated;
    /**
     * Holds the category's live state as last seen. setCategory compares the new state with it to
     * detect a switch between live and not live.
     */
    private boolean wasLive;

    public EventLivestreamFragment() {
    }

    /**
     * Requests one page of event videos for the current category and merges the result in through
     * handleResponse. The request is skipped while another one is pending or the fragment is
     * detached.
     */
    private void loadData() {
        if (loading || isDetached()) {
            return;
        }

        // This is set before the network check so that a second call arriving in the meantime
        // returns early. Every exit path below clears it again.
        loading = true;

        // Kiểm tra kết nối mạng
        if (!MyApplication.getInstance().isNetworkAvailable()) {
            // Without a network the spinner is hidden and no message is shown. The list keeps
            // whatever it already had.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            });
            loading = false;
            return;
        }

        // Hiển thị trong UI thread
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // The full-screen spinner appears only when the list is empty. When items are
                // already shown, the load-more footer made visible by the scroll listener serves
                // as the indicator instead.
                if (newsList == null || newsList.size() == 0) {
                    loadMoreLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });

        // Created once and reused for every page; onDestroy cancels it.
        if (playerService == null) {
            playerService = new ApiClient(getActivity());
        }

        RequestParams requestParams = new RequestParams();
        requestParams.put("category_id", String.valueOf(category.getId()));
        requestParams.put("type", "video");
        requestParams.put("content_type", "event");

        // The first page sends no update_at, since the cursor is "" or "0". Later pages send the
        // updatedAt of the last item received, so the server continues after that item.
        if (!MyApplication.getInstance().isBlank(lastUpdateAt) && !lastUpdateAt.equals("0")) {
            requestParams.put("update_at", lastUpdateAt);
        }

        playerService.requestAsync(false, ApiHelper.buildUrl("article/index"), requestParams, new ApiClient.ApiCallback() {
            @Override
            public void onFailure(int errorCode) {
                // The fragment is gone, so only the flag is cleared and no views are touched.
                if (getActivity() == null || isDetached()) {
                    loading = false;
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        loadMoreLayout.setVisibility(View.GONE);

                        // The network error text appears only when nothing is listed. A failed
                        // next page just hides the footer and leaves the items in place.
                        if (newsList == null || newsList.size() == 0) {
                            notifyText.setText(R.string.msg_network_error);
                            notifyText.setVisibility(View.VISIBLE);
                        }
                    }
                });

                loading = false;
            }

            @Override
            public void onSuccess(int statusCode, String responseBody) {
                if (getActivity() == null || isDetached()) {
                    loading = false;
                    return;
                }

                // The response is parsed on the callback's thread, and handleResponse posts its
                // own view changes. The tidy-up below then runs on the UI thread.
                handleResponse(responseBody);

                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        loadMoreLayout.setVisibility(View.GONE);
                    }
                });

                loading = false;
            }
        });
    }

    /**
     * Paging cursor holding the updatedAt of the last item received. refreshData resets it to ""
     * to start again from the first page.
     */
    private String lastUpdateAt = "";

    /**
     * Turns a response body into list changes. A blank body or a non-200 status only produces
     * messages when the list is empty; an empty data array either shows the notice or ends paging.
     * A non-empty array is appended, and the cursor and hasMore are updated.
     */
    private void handleResponse(String responseBody) {
        if (MyApplication.getInstance().isBlank(responseBody)) {
            if (newsList == null || newsList.size() == 0) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        notifyText.setVisibility(View.VISIBLE);
                        notifyText.setText(R.string.msg_empty_data);
                        if (isTabSelected) {
                            ((BaseActivity) getActivity()).showToastResId(R.string.msg_empty_data);
                        }
                    }
                });
            }
        } else {
            // A null result means the body did not parse as a JSON object. In that case only a
            // toast is shown and nothing else changes.
            JSONObject jsonResult = ApiJsonParser.parseObject(responseBody.trim());

            if (jsonResult == null) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        if(isTabSelected) {
                            ((BaseActivity) getActivity()).showToastResId(R.string.msg_empty_data);
                        }
                    }
                });
                return;
            }

            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    notifyText.setVisibility(View.GONE);
                }
            });

            // The success check uses the "status" field inside the JSON body, not the HTTP status
            // code passed to onSuccess.
            int statusCode = ApiJsonParser.readInt(jsonResult, "status");

            if (statusCode != 200) {
                String message = ApiJsonParser.readString(jsonResult, "msg");

                if (newsList == null || newsList.size() == 0) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            if(isTabSelected) {
                                ((BaseActivity) getActivity()).showToast(message);
                            }
                        }
                    });
                }
            } else {
                JSONObject jsonData = ApiJsonParser.readObject(jsonResult, "result");
                JSONArray jsonRows = ApiJsonParser.readArray(jsonData, "data");
                ArrayList<ItemNews> dataList = ApiJsonParser.parseNewsList(jsonRows);

                // An empty first page shows the notice text. An empty later page means the end of
                // the list was reached.
                if (dataList == null || dataList.size() == 0) {
                    if (newsList == null || newsList.size() == 0) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                notifyText.setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        hasMore = false;
                    }
                } else {
                    // The page size is learned from the first non-empty page. For example, if the
                    // first page has 20 items, pageSize becomes 20; a later page of 7 then sets
                    // hasMore to false, and a page of 20 keeps it true.
                    if (pageSize == 0) {
                        pageSize = dataList.size();
                    }

                    // Moves the cursor forward to the last item of this page.
                    lastUpdateAt = dataList.get(dataList.size() - 1).getUpdatedAt();
                    hasMore = dataList.size() >= pageSize;

                    if (newsList == null) {
                        newsList = new ArrayList<>();
                    }

                    // With 20 items already listed and 20 more arriving, oldItemCount is 20 and
                    // the runnable calls notifyItemRangeInserted(20, 20). On the first page it is
                    // 0, so a full notifyDataSetChanged is used instead.
                    oldItemCount = newsList.size();
                    newsList.addAll(dataList);

                    if (adapter != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                if (oldItemCount == 0) {
                                    adapter.notifyDataSetChanged();
                                } else {
                                    adapter.notifyItemRangeInserted(oldItemCount, newsList.size() - oldItemCount);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    private int pageSize = 0;
    /**
     * Incremented by the scroll listener and reset by refreshData. The request itself pages by
     * lastUpdateAt.
     */
    private int pageNumber = 1;
    private int retryCount = 0;

    /**
     * Layout type 2 gives two columns and every other type gives one. Type 1 and the remaining
     * types use GridSpacingItemDecoration, while type 3 uses the fixed variant and also turns on
     * the adapter footer.
     */
    private void setupRecyclerView() {
        int spanCount = 1;
        if (category.getLayoutType() == 2) {
            spanCount = 2;
        }
        layoutManager = new GridLayoutManager(getActivity(), spanCount);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(10);

        adapter = new NewsAdapter(getActivity(), newsList, spanCount, category.getLayoutType());

        if (category.getLayoutType() == VIEW_TYPE_SINGLE) {
            int spacing = getContext().getResources().getDimensionPixelSize(R.dimen.space_item);
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(spacing, spanCount));
        } else if (category.getLayoutType() == 3) {
            // Adjust spacing between items in the grid layout
            int spacing = (int) getResources().getDimension(R.dimen.space_item);
            recyclerView.addItemDecoration(new FixedGridSpacingItemDecoration(spacing, spanCount));
            adapter.setShowFooter(true);
        } else {
            int spacing = (int) getResources().getDimension(R.dimen.space_item);
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(spacing, spanCount));
        }

        recyclerView.setAdapter(adapter);
        recyclerView.clearFocus();

        // A tap goes to onNewsClick, which plays live items in place and opens the detail screen
        // for everything else. A comment action opens the activity's panel for that item.
        adapter.setListener(new NewsAdapter.NewsActionListener() {
            @Override
            public void onNewsClick(ItemNews item) {
                if (getActivity() == null) {
                    return;
                }
                EventLivestreamFragment.this.onNewsClick(item);
            }

            @Override
            public void onNewsComment(ItemNews item) {
                ((BaseActivity) getActivity()).showPanel(item);
            }

            @Override
            public void onNewsShare(ItemNews item) {
            }
        });

        // The list is only scrolled vertically, so this listener handles two jobs: toggling
        // pull-to-refresh and triggering the next page.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (loading) {
                    return;
                }

                int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
                // Pull-to-refresh stays enabled only while the first item is fully visible, so a
                // downward drag in the middle of the list scrolls the list instead of refreshing.
                refreshLayout.setEnabled(firstVisibleItem == 0);

                if (!hasMore) {
                    return;
                }

                int totalItemCount = layoutManager.getItemCount();
                if (totalItemCount == 0) {
                    return;
                }

                // Loads more once the last visible position reaches within span+1 of the end. With
                // 2 columns and 20 items the threshold is 17, so 6 visible children starting at
                // position 11 give 17 and trigger a load.
                if (layoutManager.getChildCount() + layoutManager.findFirstVisibleItemPosition() >= totalItemCount - (layoutManager.getSpanCount() + 1)) {
                    loadMoreLayout.setVisibility(View.VISIBLE);
                    pageNumber++;
                    loadData();
                }
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
    }

    /**
     * Runs the full setup from the arguments bundle. It stops at the first missing piece: no
     * bundle, a blank tab_type, no category, or no channels.
     */
    private void loadArguments() {
        Bundle bundle = this.getArguments();

        if (bundle == null) {
            return;
        }

        tabType = bundle.getString("tab_type");

        if (MyApplication.getInstance().isBlank(tabType)) {
            return;
        }

        // Record the time when the fragment was loaded
        loadedAt = Calendar.getInstance(Locale.ENGLISH).getTimeInMillis();
        tabPosition = bundle.getInt("TAB_POSITION");
        category = bundle.getParcelable("result");

        if (category == null) {
            return;
        }

        // Records the starting live state so that setCategory can later detect a change.
        wasLive = category.isLive();
        category.setDisplayMode(1);

        int seed = new Random().nextInt(100);
        // Builds a new container id from the current id, a random 0–99 value and the category
        // seed. Keeping at most the last nine characters lets the value fit in an int, since any
        // nine-digit decimal is below Integer.MAX_VALUE.
        if (frameLayout != null) {
            String newId = "" + (frameLayout.getId() + seed + category.getSeed());

            int nineDigits = 9;
            if (newId.length() >= nineDigits) {
                newId = newId.substring(newId.length() - nineDigits);
            }
            frameLayout.setId(Integer.parseInt(newId));
        }

        String channelsJson = category.getChannelsJson();
        if (MyApplication.getInstance().isBlank(channelsJson)) {
            return;
        }

        channels = ApiJsonParser.parseChannels(ApiJsonParser.parseArray(channelsJson));

        if (channels == null || channels.size() == 0) {
            return;
        }

        // The order matters: setupPlayer reads currentChannel and channelId, and the adapter
        // should exist before loadData so that appended items are announced.
        setupCurrentChannel();
        setupPlayer();
        setupRecyclerView();
        loadData();
    }

    /**
     * Selects the first channel and derives the container id again by string concatenation. For
     * example, "2131296500" + "7" + "15" becomes "2131296500715", which is cut to its last nine
     * characters, "296500715", before parseInt.
     */
    private void setupCurrentChannel() {
        channelIndex = 0;
        currentChannel = channels.get(0);
        channelId = currentChannel.getStreamUrl();

        if (frameLayout != null) {
            String newId = frameLayout.getId() + "";
            newId = newId + category.getSeed() + currentChannel.getChannelId();

            int nineDigits = 9;
            if (newId.length() >= nineDigits) {
                newId = newId.substring(newId.length() - nineDigits);
            }
            frameLayout.setId(Integer.parseInt(newId));
        }
    }

    private void setupPlayer() {
        if (isDetached()) {
            return;
        }

        // Only a live category starts playing on its own. Otherwise the player is set up in audio
        // mode with the channel artwork shown on top.
        isPlayWhenReady = category.isLive() ? true : false;

        // Calculate the player height based on the screen width
        ScreenMetrics screenMetrics = new ScreenMetrics(getActivity());
        // The player height is the screen width × 9/16 using integer division, so a width of 1080
        // gives 607.
        playerHeight = screenMetrics.getWidth() * 9 / 16;

        // Set the calculated height to the frameLayout
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();
        layoutParams.height = playerHeight;
        frameLayout.setLayoutParams(layoutParams);

        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        playerFragment = new PlayerFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("TAB_POSITION", tabPosition);
        bundle.putString("result", channelId);
        bundle.putString("YOUTUBE_URL", currentChannel.getYoutubeUrl());
        bundle.putString("type", currentChannel.getType());
        bundle.putBoolean("isTabSelected", isTabSelected);
        bundle.putBoolean("isLiveStream", true);
        bundle.putBoolean("IS_CHECK_SHOW_ADS", false);

        if (tabType.equals("radio")) {
            bundle.putBoolean("IS_TAB_RADIO", true);
        }

        if(!category.isLive()) {
            bundle.putBoolean("IS_AUDIO", true);
            bundle.putString("IMAGE", currentChannel.getArtwork());
            bundle.putBoolean("IS_SHOW_ARTWORK_TOP", true);
        }

        bundle.putInt("FRAME_PLAYER_HEIGHT", playerHeight);
        bundle.putBoolean("IS_RUN_PLAY", true);
        playerFragment.setArguments(bundle);

        playerFragment.setPlayWhenReady(isPlayWhenReady);
        fragmentTransaction.add(frameLayout.getId(), playerFragment);
        // The child PlayerFragment is added into frameLayout, whose id was just derived above.
        // commitAllowingStateLoss lets the commit go ahead even after the host's state has been
        // saved.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Must run before any method that touches the views. checkRefresh calls it on the first
     * selection, using the rootView stored by onViewCreated.
     */
    private void bindViews() {
        ((BaseActivity) getActivity()).applyViewBackground(rootView);

        recyclerView = rootView.findViewById(R.id.recyclerView);
        notifyText = rootView.findViewById(R.id.textNotify);
        progressBar = rootView.findViewById(R.id.progressBar);
        frameLayout = rootView.findViewById(R.id.frameLayout);
        loadMoreLayout = rootView.findViewById(R.id.loadMore);
        refreshLayout = rootView.findViewById(R.id.layoutRefresh);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.bg_color_actionbar));
    }

    private void onNewsClick(ItemNews item) {
        // Non-live items open the detail screen. Only live items are played in the embedded
        // player.
        if(!item.getType().equals("live")) {
            ((BaseActivity) requireActivity()).openDetail(item);
            return;
        }

        channelId = item.getStreamUrl();

        if (item.getType().equals("live")) {
            // Live items start automatically only if the category was live, and otherwise show
            // their artwork on top.
            playerFragment.setShowArtworkTop(!wasLive);
            isPlayWhenReady = wasLive;
        } else {
            isPlayWhenReady = true;
            playerFragment.setShowArtworkTop(false);
        }

        playerFragment.setPlayWhenReady(isPlayWhenReady);
        playerFragment.setLiveStreamMode(item.getType().equals("live"));
        // The current player is released before the new URLs are set, so that startPlayback opens
        // the clicked item from position 0.
        playerFragment.releasePlayer();
        playerFragment.setStreamUrl(item.getStreamUrl()); // Livestreaming url
        playerFragment.setYoutubeUrl(item.getYoutubeUrl()); // YouTube url
        playerFragment.setArtworkUrl(item.getArtwork());
        playerFragment.setAudioOnly(item.getMediaType().equals("audio"));
        playerFragment.setStartPosition(0L);
        playerFragment.startPlayback();

        // needs_refresh is true between checkRefresh or resumePlay and the next onHidden.
        if (needs_refresh) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Resets the cursor, the list, hasMore and pageNumber, then requests the first page again. The
     * list is cleared and notified before the request so that old items disappear at once.
     */
    private void refreshData() {
        lastUpdateAt = "";

        if (newsList != null) {
            newsList.clear();
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        refreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.VISIBLE);
        notifyText.setVisibility(View.GONE);
        hasMore = true;
        pageNumber = 1;
        loadData();
    }

    /**
     * Called by the host with an updated category. Before the player exists, only the first
     * channel's stream URL is recorded. After that, the player is reloaded when the live state
     * flips.
     */
    public void setCategory(ItemHomeCategory category) {
        this.category = category;

        String channelsJson = category.getChannelsJson();
        if (MyApplication.getInstance().isBlank(channelsJson)) {
            return;
        }

        channels = ApiJsonParser.parseChannels(ApiJsonParser.parseArray(channelsJson));

        if (channels == null || channels.size() == 0) {
            return;
        }

        channelIndex = 0;
        currentChannel = channels.get(0);

        if (playerFragment == null) {
            channelId = currentChannel.getStreamUrl();
            return;
        }

        // Audio-only mode follows the new category at once, even when its live state has not
        // changed.
        playerFragment.setAudioOnly(!category.isLive());

        // Player calls are posted to the UI thread. requireActivity throws when the fragment is
        // not attached to an activity.
        requireActivity().runOnUiThread(new Runnable() {
            public void run() {
                // Reloads media only on a live/not-live switch. For example, a category going from
                // not live to live loads the stream with autoplay and refreshes the list.
                if (EventLivestreamFragment.this.category.isLive() != wasLive) {
                    channelId = currentChannel.getStreamUrl();
                    playerFragment.releasePlayer();
                    isPlayWhenReady = EventLivestreamFragment.this.category.isLive();
                    playerFragment.setPlayWhenReady(isPlayWhenReady);

                    playerFragment.setArtworkUrl(currentChannel.getArtwork());
                    playerFragment.setShowArtworkTop(!isPlayWhenReady);
                    playerFragment.refreshArtwork();

                    playerFragment.setYoutubeUrl(currentChannel.getYoutubeUrl());
                    playerFragment.setQualityOptions(currentChannel.getQualityOptions());
                    playerFragment.setStreamUrl(channelId);
                    playerFragment.loadMedia();

                    if (EventLivestreamFragment.this.category.isLive()) {
                        refreshData();
                    }
                }

                // Updated after every call, so the next call compares against this category.
                wasLive = EventLivestreamFragment.this.category.isLive();
            }
        });
    }

    private boolean resumed;
    private boolean needs_refresh;

    /**
     * Entry point the host calls when the tab is shown. The first call performs the whole setup.
     * Later calls either retry setup or resume playback.
     */
    public void checkRefresh() {
        if (isDetached()) {
            return;
        }

        needs_refresh = true;

        AppLog.log("EventLivestreamFragment", "checkRefresh isViewCreated = " + isViewCreated);
        if (!isViewCreated) {
            // If called before onViewCreated, it retries every 1000 ms on the main looper until
            // the view exists. Each retry checks isDetached again.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkRefresh();
                }
            }, 1000);
            return;
        }

        if (!isTabSelected) {
            isTabSelected = true; // First selection: set up views and content
            bindViews();
            loadArguments(); // Load channels and player
            MyApplication.getInstance().getAppState().setReady(false);
        } else {
            long currentTime = Calendar.getInstance(Locale.ENGLISH).getTimeInMillis();
            long diffTime = currentTime - loadedAt;
            int sixSeconds = 1000 * 6;

            // A retry happens only if setup started at least 6 seconds ago and still found no
            // channels. For example, loadedAt set 7 s ago with channels null re-runs
            // loadArguments; otherwise playback resumes.
            if (loadedAt > 0 && diffTime >= sixSeconds &&
                    (channels == null || channels.size() == 0)) {
                loadArguments(); // Reload
            } else {
                resumePlay();
            }
        }
    }

    /**
     * Called when the tab is hidden. It clears needs_refresh and releases the player, if one
     * exists.
     */
    public void onHidden() {
        this.needs_refresh = false;

        if (playerFragment == null) {
            return;
        }

        playerFragment.releasePlayer();
        stopPlayer();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        updatePlayWhenReady(playWhenReady);
    }

    public void resumePlay(){
        // A height of 0 means setupPlayer never ran, so isTabSelected is cleared to force
        // checkRefresh down its first-time setup path.
        if(playerHeight == 0){
            isTabSelected = false;
            checkRefresh();
            return;
        }

        needs_refresh = true;
        resumed = true;

        if(playerFragment == null) {
            return;
        }

        playerFragment.setTabSelected(isTabSelected);

        // Playback restarts from the stored stream URL. It starts by itself only when the category
        // was live.
        if (!MyApplication.getInstance().isBlank(channelId)) {
            isPlayWhenReady = wasLive ? true : false;
            AppLog.log("resumePlay", "isPlayWhenReady = " + isPlayWhenReady);

            playerFragment.setStreamUrl(channelId);
            playerFragment.setPlayWhenReady(isPlayWhenReady);
            playerFragment.startPlayback(); // Resume play video
        }

        onPlayerResumed();
    }

    /**
     * Stores the flag and forwards it to the player, if one has been created.
     */
    public void updatePlayWhenReady(boolean playWhenReady) {
        isPlayWhenReady = playWhenReady;

        if (playerFragment != null) {
            playerFragment.setPlayWhenReady(playWhenReady);
        }
    }

    private void onPlayerResumed() {

    }

    /**
     * Rebinds every row and reapplies the activity background, for example after a display setting
     * changes.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        ((BaseActivity) getActivity()).applyViewBackground(rootView);
    }

    private void stopPlayer() {

    }

    /**
     * Stays 0 until loadArguments finds a non-blank tab_type. checkRefresh's retry rule requires
     * it to be above 0.
     */
    private long loadedAt = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout. Views are bound later, on the first checkRefresh.
        return inflater.inflate(R.layout.fragment_event_livestream, container, false);
    }

    @Override
    public void onDestroy() {
        if (playerService != null) {
            // Cancels the client's pending request so that no callback arrives for a destroyed
            // fragment.
            playerService.cancel();
        }

        AppLog.log("EventLiveFrg", "onDestroy");
        stopPlayer();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        AppLog.log("TVFrg", "onPause");
        stopPlayer();
        super.onPause();
    }

    @Override
    public void onResume() {
        AppLog.log("TVFrg", "onResume");

        // The adapter exists only after the first setup. Because lastUpdateAt is kept, this
        // request asks for items after the last one loaded rather than the first page again.
        if (adapter != null) {
            AppLog.log("TVFrg", "onResume getData");
            adapter.notifyDataSetChanged();
            loadData();
        }

        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Stores the root view for bindViews and releases any checkRefresh calls that are waiting
        // for the view.
        this.rootView = view;
        isViewCreated = true;
    }
}
