/*
 * Shows a vertically scrolling list of videos related to the news item passed in the launching
 * intent, and plays them inline one at a time. Pages come from the article/view endpoint, and the
 * next page is requested as the user nears the end of the list. A single PlayerFragment is added
 * into the player container of the current row. Moving to another row first stops the old player,
 * saves its position on the item and fades its dimmer back in, then builds a fresh fragment for
 * the new row. Playback moves on when scrolling settles or when the player listener reports
 * onShown. On finish the activity returns RESULT_OK, carrying an auction item only if one was
 * chosen through the live notification receiver.
 */
package vn.galnodex.ntvgo.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.news.adapter.VideoAdapter;
import app.comment.PlayerFragment;
import app.home.callbacks.AuctionListener;
import app.home.callbacks.StateListener;

import org.json.JSONObject;

import vn.galnodex.ntvgo.R;
import vn.galnodex.ntvgo.app.MyApplication;
import vn.galnodex.ntvgo.model.ItemAuction;
import vn.galnodex.ntvgo.model.ItemNews;
import vn.galnodex.ntvgo.service.ApiClient;
import vn.galnodex.ntvgo.service.RequestParams;
import vn.galnodex.ntvgo.util.ApiHelper;
import vn.galnodex.ntvgo.util.ApiJsonParser;
import vn.galnodex.ntvgo.util.ScreenMetrics;

public class DetailVideoBoxActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private ImageView buttonBack;
    private ProgressBar progressBar;
    private ApiClient apiClient;
    private VideoAdapter adapter;
    private GridLayoutManager layoutManager;
    private ArrayList<ItemNews> newsList = new ArrayList<>();
    private boolean hasMore = true;//co con du lieu de load hay khong
    /**
     * Stops loadArticles from starting overlapping requests. It is set before each request and
     * cleared in both callbacks and on the no-network path.
     */
    private boolean isLoading = false;
    /**
     * Paging cursor: the update time of the last item of the latest non-empty page, sent as
     * update_at. While it is empty, the request asks for the first page.
     */
    private String lastUpdateAt = "";
    /**
     * Size of the first non-empty page, used as the expected page size. If the first page has 10
     * items and a later one has 6, hasMore becomes false.
     */
    private int pageSize = 0;
    private ItemNews newsItem;//tin goc dung de lay danh sach video
    /**
     * The value -1 is what lets the delayed autoplay after the first load start row 0. Any other
     * value means a row has already been chosen.
     */
    private int currentIndex = -1;//vi tri hien tai cua video dang phat
    /**
     * Row that hosts the player. Both playCurrentVideo and stopCurrentVideo dereference it.
     */
    private VideoAdapter.VideoViewHolder currentHolder;
    /**
     * The one player fragment kept at a time; it is released and replaced whenever another row
     * starts playing.
     */
    private PlayerFragment playerFragment3;
    private ArrayList<VideoAdapter.VideoViewHolder> playedHolders = new ArrayList<>();//danh sach cac video da quay qua
    /**
     * Orientation to restore in finish, since readIntentData switches the screen to sensor
     * rotation.
     */
    private int originalOrientation;
    /**
     * Set only when an auction is selected; finish returns it under the "result" extra.
     */
    private ItemAuction auctionItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_video_box);

        findViews();
        // Captured before readIntentData changes the requested orientation, so finish can put the
        // original back.
        originalOrientation = getRequestedOrientation();
        // Selecting an auction from the live receiver stores it and closes the screen so the
        // caller receives it. Updates are ignored here.
        registerLiveNotifyReceiver(false, new AuctionListener() {
            @Override
            public void onAuctionUpdated(ItemAuction item) {

            }

            @Override
            public void onAuctionSelected(ItemAuction result) {
                auctionItem = result;
                finish();
            }
        });
        // readIntentData builds the list and starts the first load, so findViews must have run
        // before it.
        readIntentData();
        setupBackButton();
        keepScreenOn();
    }

    @Override
    public void onDestroy() {
        // Cancels any article request still in flight before the activity is torn down.
        cancelRequest();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Only stops play-when-ready. onResume does not switch it back on, so the player stays
        // paused until another row is chosen or the same row settles again.
        setPlayerActive(false);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackScreen(getString(R.string.fa_detail_video));
    }

    private void cancelRequest() {
        // Cancel failures are printed and swallowed, so teardown still continues.
        try {
            if (apiClient != null) {
                apiClient.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        // The result is RESULT_OK even when nothing was chosen; the bundle is simply empty then,
        // so callers must check for the "result" extra.
        Intent intent = new Intent();
        Bundle mBundle = new Bundle();
        if (auctionItem != null) {
            mBundle.putParcelable("result", auctionItem);
        }
        intent.putExtras(mBundle);
        setResult(Activity.RESULT_OK, intent);
        // Undoes the sensor orientation set in readIntentData before closing.
        setRequestedOrientation(originalOrientation);
        super.finish();
    }

    public void setPlayerActive(boolean isActive) {
        if (playerFragment3 != null) {
            playerFragment3.setPlayWhenReady(isActive);
        }
    }

    /**
     * Fades an overlay in or out over 150 ms. The final VISIBLE or GONE state is applied only in
     * onAnimationEnd, so the view keeps its old visibility until then.
     */
    private void animateVisibility(View overlay, boolean show) {
        Animation anim;

        if (show) {
            anim = new AlphaAnimation(0f, 1f);
            anim.setInterpolator(new DecelerateInterpolator());
        } else {
            anim = new AlphaAnimation(1f, 0f);
            anim.setInterpolator(new AccelerateInterpolator());
        }

        anim.setDuration(150);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                overlay.setVisibility(show ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        overlay.setAnimation(anim);
    }

    /**
     * Measures how far a row's top edge sits above the bottom of the screen. updateCurrentVideo
     * uses it to pick which of two rows is more in view. getChildAt indexes visible children, so
     * the adapter position is shifted by the first visible position, and 0 is returned when that
     * child does not exist.
     */
    private int getOffsetFromTop(int position) {
        int relativePos = position - layoutManager.findFirstVisibleItemPosition();
        View view = recyclerView.getChildAt(relativePos);
        if (view == null) return 0;
        int[] location = new int[2];
        view.getLocationInWindow(location);
        ScreenMetrics screen = new ScreenMetrics(this);
        int screenWidth = screen.getWidth();
        int screenCenterY = screen.getHeight() - location[1];
        // A row whose top is above the window gets screen width plus its negative y. With height
        // 2000, a top at 500 gives 1500; with width 1080, a top at -300 gives 780.
        if (location[1] < 0) {
            screenCenterY = screenWidth + location[1];
        }
        return screenCenterY;
    }

    //Xu ly ket qua load tin tuc
    private void handleArticleResponse(String response) {
        // An empty response shows a message only when nothing has been loaded yet. A failed
        // load-more stays silent and leaves hasMore unchanged.
        if (MyApplication.getInstance().isEmpty(response)) {
            //neu chua co du lieu thi thong bao rong
            if (newsList == null || newsList.size() == 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToastResId(R.string.msg_empty_data);
                    }
                });
            }
        } else {
            //Xu ly ket qua data
            JSONObject json = ApiJsonParser.parseObject(response.trim());
            if (json != null) {
                //Neu ket qua tra ve bang 200 thi parse json de lay danh sach tin tuc
                int status = ApiJsonParser.readInt(json, "status");
                // Only status 200 is parsed for items; the list sits under result.data.
                if (status == 200) {
                    JSONObject jsonResult = ApiJsonParser.readObject(json, "result");
                    ArrayList<ItemNews> arrayList = ApiJsonParser.parseNewsList(ApiJsonParser.readArray(jsonResult, "data"));
                    // An empty page means no data on the first load, and the end of paging during
                    // load-more.
                    if (arrayList == null || arrayList.size() == 0) {
                        //Neu dang loadmore thi danh dau het du lieu
                        if (newsList == null || newsList.size() == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToastResId(R.string.msg_empty_data);
                                }
                            });
                        } else {
                            hasMore = false;
                        }

                    } else {
                        if (pageSize == 0) {
                            pageSize = arrayList.size();
                        }
                        // The last item's update time becomes the cursor for the next request.
                        lastUpdateAt = arrayList.get(arrayList.size() - 1).getUpdateAt();
                        // A page at least as large as the first one means more may follow. With
                        // pageSize 10, a page of 10 keeps paging and a page of 9 stops it.
                        hasMore = arrayList.size() >= pageSize;
                        //Xu ly data khi load them
                        if (newsList == null) {
                            newsList = new ArrayList<>();
                        }
                        // The adapter holds this same list, so addAll followed by
                        // notifyDataSetChanged is enough to show the new rows.
                        newsList.addAll(arrayList);
                        if (adapter != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                    // Waits 500 ms so row 0 can be laid out before its holder is
                                    // looked up. Only the first load starts autoplay, because
                                    // later loads find currentIndex already set; if the holder is
                                    // still missing, nothing plays until a scroll settles.
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (currentIndex == -1) {
                                                currentHolder = (VideoAdapter.VideoViewHolder) recyclerView.findViewHolderForAdapterPosition(0);
                                                if (currentHolder != null) {
                                                    currentIndex = 0;
                                                    playedHolders.add(currentHolder);//add holder vao danh sach da phat
                                                    playCurrentVideo();

                                                }
                                            }

                                        }
                                    }, 500);
                                }
                            });
                        }
                    }
                } else {
                    // For a non-200 status, the server's msg is shown only when the list is still
                    // empty.
                    String msg = ApiJsonParser.readString(json, "msg");
                    if (newsList == null || newsList.size() == 0) {
                        showToast(msg);
                    }
                }
            } else {
                //Neu json tra ve khong dung
                showToastResId(R.string.msg_empty_data);
            }
        }
    }

    private void setupRecyclerView() {
        // A single-column grid, so each row holds one full-width video.
        layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new VideoAdapter(this, newsList, 1, 3);
        recyclerView.setAdapter(adapter);

        adapter.setListener(new VideoAdapter.VideoActionListener() {
            @Override
            public void onVideoClick(ItemNews news) {
            }

            @Override
            public void onVideoShare(ItemNews news) {
            }

            @Override
            public void onVideoComment(ItemNews news) {
                // Of the three row actions, only comment does anything; it opens the panel for
                // that item.
                showPanel(news);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                //Neu dang loading hoac het du lieu thi se khong xu ly load them
                int firstVisible = layoutManager.findFirstVisibleItemPosition();
                int lastVisible = layoutManager.findLastVisibleItemPosition();
                // Load-more trigger. With 20 items loaded, the next page is requested once
                // position 17 is fully visible.
                if (!isLoading && hasMore) {
                    if (layoutManager != null && newsList != null) {
                        int lastComplete = layoutManager.findLastCompletelyVisibleItemPosition();
                        if (lastComplete >= newsList.size() - 3) {
                            loadArticles();
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Dragging pauses the current player at once, and the early return skips the idle
                // handling.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && playerFragment3 != null) {
                    playerFragment3.onPause();
                    return;
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // When the list cannot scroll further down, the last loaded item is chosen.
                    // Otherwise the more visible of the top two rows is chosen.
                    if (!recyclerView.canScrollVertically(1)) {
                        updateCurrentVideo(true); // Cuộn tới cuối
                    } else {
                        updateCurrentVideo(false); // Tự điều chỉnh vị trí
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

    private void readIntentData() {
        Bundle bundle = getIntent().getExtras();
        // Without extras the method returns early, so the list is never set up and no request is
        // made.
        if (bundle == null) return;

        newsItem = bundle.getParcelable("result");
        if (newsItem == null) {
            finish();
            return;
        }
        setupRecyclerView();
        loadArticles();
        // Lets the device rotate freely while this screen is open.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    private void playCurrentVideo() {
        // Expects currentHolder to be non-null and currentIndex to be a valid position in
        // newsList. The old player is released before a new fragment is created, so only one
        // plays.
        if (isDestroyed() || isFinishing()) return;
        animateVisibility(currentHolder.dimmerView, false);
        currentHolder.playerContainer.setVisibility(View.VISIBLE);
        if (playerFragment3 != null) {
            playerFragment3.releasePlayer();
        }

        ItemNews video = newsList.get(currentIndex);
        ScreenMetrics screen = new ScreenMetrics(this);
        // 16:9 frame height from the screen width. A width of 1080 gives 1080*9/16 = 607 after
        // integer division.
        int playerHeight = screen.getWidth() * 9 / 16;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        playerFragment3 = new PlayerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("result", video.getStreamUrl());
        bundle.putString("YOUTUBE_URL", video.getYoutubeUrl());
        bundle.putString("type", "video");
        bundle.putBoolean("isTabSelected", true);
        bundle.putBoolean("isLiveStream", false);
        bundle.putBoolean("IS_RUN_PLAY", true);
        // The position saved by stopCurrentVideo, so returning to an item resumes where it
        // stopped.
        bundle.putLong("TIME_START_POSITION", video.getTimeStartPosition());
        bundle.putInt("FRAME_PLAYER_HEIGHT", playerHeight);
        bundle.putString("YOUTUBE_URL", video.getYoutubeUrl());
        // Audio items also get their image and the IS_AUDIO flag.
        if (video.getContentType().equals("audio")) {
            bundle.putString("IMAGE", video.getImage());
            bundle.putBoolean("IS_AUDIO", true);
        }
        bundle.putString("CATEGORY_ID", "" + video.getCategoryId());
        bundle.putString("VIDEO_ID", video.getId());
        playerFragment3.setArguments(bundle);
        playerFragment3.setPlaybackListener(new StateListener() {
            @Override
            public void onShown() {
                // On onShown, the player moves to the next loaded row. At the last loaded item it
                // does nothing.
                if (isDestroyed() || isFinishing()) return;
                if (currentIndex + 1 >= newsList.size()) {
                    return;
                }
                // Stopping first saves the position on the old item before currentIndex moves.
                stopCurrentVideo();
                currentIndex++;
                currentHolder = (VideoAdapter.VideoViewHolder) recyclerView.findViewHolderForAdapterPosition(currentIndex);
                if (currentHolder != null) {
                    playedHolders.add(currentHolder);//add holder vao danh sach da phat

                    RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                        @Override
                        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                            // Giảm tốc độ xuống còn 1/3 mặc định
                            return super.calculateSpeedPerPixel(displayMetrics) * 3f;
                        }
                    };

                    // The scroll targets the row after the new current one.
                    smoothScroller.setTargetPosition(currentIndex + 1);
                    layoutManager.startSmoothScroll(smoothScroller);
                    // After 500 ms the new current row is played. If its holder was not found,
                    // currentIndex has still advanced but no player is started here.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playCurrentVideo();
                        }
                    }, 500);
                }
            }

            @Override
            public void onHidden() {

            }
        });

        // The fragment goes into the row's own container by view id. commitAllowingStateLoss lets
        // this commit run even after the activity state has been saved, such as from the delayed
        // handlers.
        fragmentTransaction.add(currentHolder.playerContainer.getId(), playerFragment3);
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void findViews() {
        buttonBack = findViewById(R.id.buttonBack);
        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progressBar);
    }


    //update lai index (index) cua current video dang play
    private void updateCurrentVideo(boolean isScrollBottom) {
        int index;
        if (!isScrollBottom) {
            // Only the first visible row and the one right after it are compared, even when three
            // or more rows are visible.
            index = layoutManager.findFirstVisibleItemPosition(); // Vị trí đầu, trung tâm
            int secondIndex = layoutManager.findLastVisibleItemPosition(); // Vị trí cuối
            if (secondIndex - index > 1) {
                secondIndex = index + 1;
            }

            // A position of -1 from the layout manager means there is no row to choose.
            if (index < 0 || secondIndex < 0) return;
            // The second row wins unless the first has a strictly larger offset. A first row at
            // y=-300 (780) loses to a second at y=300 (1700).
            if (index != secondIndex && getOffsetFromTop(index) <= getOffsetFromTop(secondIndex)) {
                index = secondIndex;
            }
        } else {
            index = newsList.size() - 1;
        }

        // If the same row settles again, the existing player is resumed instead of rebuilt, so its
        // position is kept.
        if (index == currentIndex) {
            // Tiếp tục phát lại video cũ
            if (playerFragment3 != null) {
                playerFragment3.onResume();
                playerFragment3.resumePlayback();
            }
            return;
        }
        // Must run before currentIndex changes, so the saved position goes to the old item.
        stopCurrentVideo();
        currentIndex = index;
        // Converts the adapter position into a visible child index for getChildAt.
        index = index - layoutManager.findFirstVisibleItemPosition();
        View view = recyclerView.getChildAt(index);
        if (view == null) return;
        VideoAdapter.VideoViewHolder holder = (VideoAdapter.VideoViewHolder) view.getTag();
        // If the row has no holder tag, currentIndex is reset to -1, so the next settle treats any
        // row as new.
        if (holder == null) {
            currentIndex = -1;
            return;
        }

        holder.titleText.getText().toString();
        currentHolder = holder;
        playedHolders.add(currentHolder);//add holder vao danh sach da phat
        playCurrentVideo();
    }

    //dung video hien tai khi scroll
    private void stopCurrentVideo() {
        // Fades the dimmer back over the row, then tears down its player.
        if (isDestroyed() || isFinishing()) return;
        if (currentHolder == null) return;
        animateVisibility(currentHolder.dimmerView, true);
        if (playerFragment3 != null) {
            playerFragment3.releasePlayer();
            // The player position is stored on the item, so playCurrentVideo passes it as
            // TIME_START_POSITION next time.
            long position = playerFragment3.getPosition();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(playerFragment3);
            fragmentTransaction.commit();
            if (currentIndex >= 0) {
                newsList.get(currentIndex).setTimeStartPosition(position);
            }
        }

        // Hides and empties the container so the row no longer shows a player.
        currentHolder.playerContainer.setVisibility(View.GONE);
        currentHolder.playerContainer.removeAllViews();
    }

    public void loadArticles() {
        // The isLoading guard makes repeated scroll callbacks harmless while a request is pending.
        if (isLoading) return;
        isLoading = true;
        // With no network, it shows an error, clears the flag and hides the progress bar without
        // sending a request.
        if (!MyApplication.getInstance().isNetworkAvailable()) {
            showToastResId(R.string.msg_network_error);
            isLoading = false;
            progressBar.setVisibility(View.GONE);
            return;
        }
        //Neu api chua khoi tao thi khoi tao moi
        if (apiClient == null) {
            apiClient = new ApiClient(this);
        }
        //Tao param gui di bao gom id va content type
        RequestParams requestParams = new RequestParams();
        // The request is keyed on the source item's id and content type.
        requestParams.put("id", newsItem.getId());
        requestParams.put("content_type", newsItem.getContentType());
        requestParams.put("style", "2");
        // update_at is sent only after the first page has set the cursor.
        if (!MyApplication.getInstance().isEmpty(lastUpdateAt)) {
            requestParams.put("update_at", lastUpdateAt);
        }
        //Goi api lay danh sach tin tuc
        apiClient.requestAsync(false, ApiHelper.buildUrl("article/view"), requestParams, new ApiClient.ApiCallback() {
            @Override
            public void onFailure(int errorCode) {
                // Once the activity is finishing, both callbacks return at once and leave
                // isLoading set.
                if (isFinishing() || isDestroyed()) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        showToastResId(R.string.msg_network_error);
                    }
                });
                isLoading = false;
            }

            @Override
            public void onSuccess(int errorCode, String result) {
                if (isFinishing() || isDestroyed()) return;
                // isLoading is cleared only after the response is handled, so scroll events during
                // parsing cannot start another request.
                handleArticleResponse(result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
                isLoading = false;
            }
        });
    }
}
