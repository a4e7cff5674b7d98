/*
 * A screen that shows a vertical feed of videos related to the news item passed in the "result"
 * extra, loading more pages as the user scrolls and undimming the one item that is most visible.
 * onCreate wires the views and reads the intent, which sets up the RecyclerView and starts the
 * first loadArticles request. Responses go through handleListResponse, which appends to newsList
 * (shared with VideoAdapter) and keeps the paging cursor. Scroll callbacks trigger further pages
 * near the bottom and, when scrolling stops, call updatePlayback to move the undimmed highlight.
 * onDestroy cancels any pending request.
 */
package vn.galnodex.ntvgo.activity;

import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.news.adapter.VideoAdapter;

import org.json.JSONObject;

import vn.galnodex.ntvgo.R;
import vn.galnodex.ntvgo.app.AppLog;
import vn.galnodex.ntvgo.app.MyApplication;
import vn.galnodex.ntvgo.model.ItemNews;
import vn.galnodex.ntvgo.service.ApiClient;
import vn.galnodex.ntvgo.service.RequestParams;
import vn.galnodex.ntvgo.util.ApiHelper;
import vn.galnodex.ntvgo.util.ApiJsonParser;
import vn.galnodex.ntvgo.util.ScreenMetrics;

public class DetailVideoBoxActivity2 extends BaseActivity {

    /**
     * Item whose id and content type are sent with every page request; set only from the intent
     * extras.
     */
    private ItemNews newsItem;
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private ImageView buttonBack;
    private VideoAdapter adapter;
    /**
     * The same list instance is handed to VideoAdapter, so appending to it and notifying the
     * adapter is how new rows appear.
     */
    private ArrayList<ItemNews> newsList = new ArrayList<>();
    /**
     * Cleared only when a later page comes back empty or shorter than the first page; it stops
     * scroll-triggered loading.
     */
    private boolean hasMore = true;
    /**
     * Guards against overlapping requests; set before a request starts and cleared in the failure
     * and success callbacks.
     */
    private boolean isLoading = false;
    /**
     * Paging cursor: the updatedAt of the last item received, sent as "update_at" on the next
     * request; empty means first page.
     */
    private String lastUpdateAt = "";
    /**
     * Size of the first non-empty page, learned from the response; 0 until then.
     */
    private int pageSize = 0;
    private ApiClient apiClient;

    private ProgressBar progressBar;
    /**
     * Adapter position of the currently undimmed item, or -1 when none is.
     */
    private int playPosition = -1;

    private VideoAdapter.VideoViewHolder activeHolder;
    /**
     * Holders whose dimmer is currently hidden; updatePlayback re-dims and empties them before
     * undimming a new one.
     */
    private ArrayList<VideoAdapter.VideoViewHolder> activeHolders = new ArrayList<>();

    /**
     * Cancels any in-flight request; exceptions are printed and swallowed so that teardown
     * continues.
     */
    private void releaseApiClient() {
        try {
            if (apiClient != null) apiClient.cancel();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_video_box);

        // Views must be bound before readIntentData, because that method builds the RecyclerView
        // and starts loading.
        findViews();
        readIntentData();
        setupBackButton();
        keepScreenOn();

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);

        final ScreenMetrics metrics = new ScreenMetrics(this);
        metrics.getWidth();
        metrics.getHeight();
    }

    /**
     * Fades a view in or out over 250 ms. The visibility is applied only in onAnimationEnd, so a
     * fading-out view stays visible until the fade completes.
     */
    private void animateViewVisibility(final View v, final boolean show) {
        Animation anim;
        if (show) {
            anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setInterpolator(new DecelerateInterpolator());
        } else {
            anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setInterpolator(new AccelerateInterpolator());
        }
        anim.setDuration(250);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(show ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        v.setAnimation(anim);
    }

    /**
     * Returns 0 when the item has no attached child view. RecyclerView.getChildAt indexes attached
     * children rather than adapter positions, so the position is offset by the first visible
     * position; for example, position 7 with first visible 5 gives child index 2.
     */
    private int getVisibleVideoSurfaceHeight(int playPosition) {
        final int at = playPosition - layoutManager.findFirstVisibleItemPosition();
        AppLog.log("MY_CHECK_DETAIL_VIDEO_getVisibleVideoSurfaceHeight", "getVisibleVideoSurfaceHeight: at: " + at);

        final View child = recyclerView.getChildAt(at);
        if (child == null) {
            return 0;
        }

        final int[] location = new int[2];
        child.getLocationInWindow(location);

        final ScreenMetrics metrics = new ScreenMetrics(this);
        final int width = metrics.getWidth();
        final int height = metrics.getHeight();
        if (location[1] < 0) {
            return location[1] + width;
        } else {
            return height - location[1];
        }
    }

    /**
     * Error toasts appear only while the list is still empty, so a failing later page does not
     * interrupt a user who is already browsing.
     */
    private void handleListResponse(String response) {
        if (MyApplication.getInstance().isEmpty(response)) {
            if (newsList == null || newsList.size() == 0) {
                showToastResId(R.string.msg_empty_data);
            }
            return;
        }

        JSONObject obj = ApiJsonParser.parseObject(response.trim());
        if (obj == null) {
            showToastResId(R.string.msg_empty_data);
            return;
        }

        // A JSON "status" other than 200 counts as a server error, and its "msg" is shown.
        if (ApiJsonParser.readInt(obj, "status") != 200) {
            String message = ApiJsonParser.readString(obj, "msg");
            if (newsList == null || newsList.size() == 0) {
                showToast(message);
            }
            return;
        }

        JSONObject result = ApiJsonParser.readObject(obj, "result");
        ArrayList<ItemNews> list = ApiJsonParser.parseNewsList(ApiJsonParser.readArray(result, "data"));

        if (list == null || list.size() == 0) {
            if (newsList == null || newsList.size() == 0) {
                runOnUiThread(() -> showToastResId(R.string.msg_empty_data));
            } else {
                // An empty page after data already exists means the end of the feed, so scroll
                // loading stops.
                hasMore = false;
            }
            return;
        }

        if (pageSize == 0) {
            pageSize = list.size();
        }
        lastUpdateAt = list.get(list.size() - 1).getUpdatedAt();
        // For example, a first page of 10 sets pageSize to 10; a later page of 7 makes hasMore
        // false, while another page of 10 keeps it true.
        hasMore = list.size() >= pageSize;

        if (newsList == null) {
            newsList = new ArrayList<>();
        }

        newsList.addAll(list);

        if (adapter != null) {
            // Posted to the UI thread because this runs from the network callback.
            runOnUiThread(() -> adapter.notifyDataSetChanged());
        }

    }

    private void setupRecyclerView() {
        // One span, so the grid acts as a single-column list.
        layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        adapter = new VideoAdapter(this, newsList, 1, 3);
        recyclerView.setAdapter(adapter);
        adapter.setListener(new VideoAdapter.VideoActionListener() {
            @Override
            public void onVideoClick(ItemNews item) {

            }

            @Override
            public void onVideoComment(ItemNews item) {
                showPanel(item);
            }

            @Override
            public void onVideoShare(ItemNews item) {

            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Highlight selection runs only once scrolling settles. When the list cannot
                // scroll further down, the last item is chosen.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!recyclerView.canScrollVertically(1)) {
                        updatePlayback(true);
                    } else {
                        updatePlayback(false);
                    }
                }
                AppLog.log("MY_CHECK_DETAIL_VIDEO_onScrollStateChanged", "____________END_____________");
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int p1, int p2) {
                super.onScrolled(recyclerView, p1, p2);
                int startPosition = layoutManager.findFirstVisibleItemPosition();
                int endPosition = layoutManager.findLastVisibleItemPosition();
                int startPositionVideoCompletely = layoutManager.findFirstCompletelyVisibleItemPosition();
                int endPositionVideoCompletely = layoutManager.findLastCompletelyVisibleItemPosition();
                // Prefetch rule: loading starts when the last fully visible index reaches size −
                // 3. With 20 items, index 17 triggers it; isLoading stops repeat triggers while a
                // request is pending.
                if (!isLoading && hasMore) {
                    if (layoutManager != null && newsList != null) {
                        int indexLastItem = layoutManager.findLastCompletelyVisibleItemPosition();
                        if (indexLastItem >= newsList.size() - 3) {
                            loadArticles();
                        }
                    }
                }
            }
        });
    }

    private void setupBackButton() {
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Without extras the method returns without finishing, leaving an empty screen. A missing
     * "result" item closes the activity.
     */
    private void readIntentData() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }

        newsItem = (ItemNews) extras.getParcelable("result");
        if (newsItem == null) {
            finish();
            return;
        }

        // The adapter must exist before the first response arrives, so that handleListResponse can
        // notify it.
        setupRecyclerView();
        loadArticles();
    }

    private void findViews() {
        buttonBack = findViewById(R.id.buttonBack);
        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progressBar);
    }

    /**
     * Picks the most visible item (or the last one at the end of the list) and undims it.
     */
    private void updatePlayback(boolean isAtEnd) {
        int nextPlayPosition = -1;
        // Only the first visible item and the one after it are compared. The end index is clamped
        // to start + 1 even when more items are on screen.
        if (!isAtEnd) {
            int startPosition = layoutManager.findFirstVisibleItemPosition();
            int endPosition = layoutManager.findLastVisibleItemPosition();
            if (endPosition - startPosition > 1) {
                endPosition = startPosition + 1;
            }

            if (startPosition < 0 || endPosition < 0) {
                return;
            }

            nextPlayPosition = startPosition;
            if (startPosition != endPosition) {

                int startPositionVideoHeight = getVisibleVideoSurfaceHeight(startPosition);
                int endPositionVideoHeight = getVisibleVideoSurfaceHeight(endPosition);
                // Whichever shows more visible height wins, and ties go to the later item. For
                // example, heights 300 and 300 choose endPosition.
                nextPlayPosition = startPositionVideoHeight > endPositionVideoHeight ? startPosition : endPosition;
            }
        } else {
            nextPlayPosition = newsList.size() - 1;
        }
        // Re-selecting the current item does nothing, which keeps repeated idle events from
        // replaying the fade.
        if (nextPlayPosition == playPosition) {
            return;
        }

        View v = recyclerView.getChildAt(playPosition);

        // Fades the dimmer back in on every holder undimmed earlier, walking backwards so that
        // removal does not shift the items not yet visited.
        if (playPosition >= 0) {
            for (int i = activeHolders.size() - 1; i >= 0; i--) {
                VideoAdapter.VideoViewHolder holder = activeHolders.get(i);
                animateViewVisibility(holder.dimmerView, true);
                activeHolders.remove(holder);
                ItemNews i1 = newsList.get(playPosition);
                AppLog.log("MY_CHECK_DETAIL_VIDEO_playVideo_A2", "holder3 NULL _ playPosition = " + playPosition + " _name = " + i1.getName() + " vh = ");
            }
        }

        playPosition = nextPlayPosition;

        // Converts the adapter position to an attached-child index, as in
        // getVisibleVideoSurfaceHeight.
        final int at = nextPlayPosition - layoutManager.findFirstVisibleItemPosition();
        View child = recyclerView.getChildAt(at);
        if (child == null) {
            return;
        }

        // The holder is read from the view tag. If the tag is missing, playPosition resets to -1
        // so that the next idle scroll can retry.
        VideoAdapter.VideoViewHolder videoViewHolder = (VideoAdapter.VideoViewHolder) child.getTag();
        if (videoViewHolder == null) {
            playPosition = -1;
            return;
        }
        String name = videoViewHolder.titleText.getText().toString();
        AppLog.log("MY_CHECK_DETAIL_VIDEO_playVideo_B", "NOTHING - targetPosition = " + nextPlayPosition + " __ playPosition = " + playPosition + " _name = " + name);
        videoViewHolder.dimmerView.setVisibility(View.GONE);
        animateViewVisibility(videoViewHolder.dimmerView, false);
        activeHolder = videoViewHolder;
        activeHolders.add(videoViewHolder);
    }

    /**
     * Load other articles
     */
    public void loadArticles() {
        // Returns immediately if a request is already pending, so scroll and startup triggers
        // cannot issue duplicate requests.
        if (isLoading) {
            return;
        }

        isLoading = true;

        // Without a network, the loading flag is reset at once so that a later scroll can retry.
        if (!MyApplication.getInstance().isNetworkAvailable()) {
            showToastResId(R.string.msg_network_error);
            isLoading = false;
            progressBar.setVisibility(View.GONE);
            return;
        }

        if (apiClient == null) {
            apiClient = new ApiClient(this);
        }

        RequestParams params = new RequestParams();
        params.put("id", newsItem.getId());
        params.put("content_type", newsItem.getContentType());
        params.put("style", "2");
        // The "update_at" cursor is omitted on the first request, which asks for the first page.
        if (!MyApplication.getInstance().isEmpty(lastUpdateAt)) {
            params.put("update_at", lastUpdateAt);
        }

        apiClient.requestAsync(false, ApiHelper.buildUrl("article/view"), params, new ApiClient.ApiCallback() {
            @Override
            public void onFailure(int statusCode) {
                // Callbacks arriving after the activity is finishing or destroyed are dropped
                // before they touch views.
                if (isFinishing() || isDestroyed()) {
                    return;
                }

                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    showToastResId(R.string.msg_network_error);
                });
                isLoading = false;
            }

            @Override
            public void onSuccess(int statusCode, String response) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }

                handleListResponse(response);
                runOnUiThread(() -> progressBar.setVisibility(View.GONE));
                isLoading = false;

            }
        });
    }

    @Override
    public void onDestroy() {
        releaseApiClient();
        super.onDestroy();
    }
}
