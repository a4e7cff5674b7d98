/*
 * Shows one video or audio item with a player above its details and a list of related items below.
 * The item arrives as a parcelable under "result" in the intent and supplies the id and type for
 * an "article/view" request. The response is parsed on the callback, and the view work is posted
 * to the UI thread: the text is bound, a player fragment is embedded, and the related list is
 * filled. Tapping a related video or audio item reuses this screen: the player is released,
 * itemNews is swapped and the load runs again. finish returns RESULT_OK, with any auction received
 * meanwhile, and restores the orientation recorded in onCreate.
 */
package vn.galnodex.ntvgo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.news.adapter.NewsAdapter;
import app.home.callbacks.AuctionListener;
import app.home.callbacks.NavigationListener;
import app.comment.PlayerFragment;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.galnodex.ntvgo.R;
import vn.galnodex.ntvgo.app.MyApplication;
import vn.galnodex.ntvgo.model.AppConfig;
import vn.galnodex.ntvgo.model.ItemAuction;
import vn.galnodex.ntvgo.model.ItemNews;
import vn.galnodex.ntvgo.service.ApiClient;
import vn.galnodex.ntvgo.service.RequestParams;
import vn.galnodex.ntvgo.util.ApiHelper;
import vn.galnodex.ntvgo.util.ApiJsonParser;
import vn.galnodex.ntvgo.util.GridSpacingItemDecoration;
import vn.galnodex.ntvgo.util.ScreenMetrics;
import vn.galnodex.ntvgo.util.ShareHelper;

public class DetailVideoActivity extends BaseActivity {

    private TextView textTitle;
    private TextView textCategoryTitle;
    private TextView textTime;
    private TextView buttonShare;
    private TextView buttonShareFb;
    private TextView buttonComment;
    private TextView buttonView;
    private TextView buttonLike;
    private RecyclerView recyclerView;
    private FrameLayout framePlayer;
    /**
     * Created on the first showPlayer call and reused for every later item; openRelatedVideo
     * relies on it being set, which holds because the related list is only built after bindData
     * has shown the player.
     */
    private PlayerFragment playerFragment;
    private ApiClient apiClient; // service client for get news detail
    /**
     * Starts as the intent item, whose id and type key the request; parseDetail overwrites it with
     * the server copy, and openRelatedVideo swaps in a tapped item, so every listener reads
     * whichever item was loaded last.
     */
    private ItemNews itemNews; // item want to show on screen
    private ArrayList<ItemNews> relatedNews; // list relate
    private ShareHelper shareHelper; // facebook share helper
    /**
     * Filled by the live notify receiver registered in onCreate and handed back to the caller in
     * finish.
     */
    private ItemAuction itemAuction; // auction returned as result
    private int originalOrientation; // orientation at start, restored on finish
    /**
     * Kept so that setupRelatedList, which runs after every load, adds the spacing decoration only
     * once; adding it on each call would stack the spacing.
     */
    private GridSpacingItemDecoration itemDecoration; // decorate item layout

    private ProgressBar progressBar; // loader of ui
    private LinearLayout layoutContent; // layout content will show on screen
    private LinearLayout buttonBack; // back button
    private ImageView buttonSearch; // search button
    private TextView textActionbarTitle; // toolbar title

    /**
     * load detail of news from server
     */
    private void loadDetail() {
        // check is enable data
        if (!MyApplication.getInstance().isNetworkConnected()) {
            // show network error dialog
            showNetworkError();
            // No request is made while offline; the dialog's retry button calls this method again.
            return;
        }

        // One client is reused across reloads, so finish can cancel whichever request is still
        // running.
        if (apiClient == null) {
            // create service client instance
            apiClient = new ApiClient(this);
        }

        RequestParams params = new RequestParams();
        // Both values come from the current itemNews, which after a related tap is the tapped item
        // rather than the intent item.
        params.put("id", String.valueOf(itemNews.getId()));
        params.put("content_type", String.valueOf(itemNews.getType()));
        AppConfig appConfig = MyApplication.getInstance().getConfigManager().getAppConfig();
        // The style parameter is only sent once an app config has been loaded.
        if (appConfig != null) {
            // add style param
            params.put("style", appConfig.getStyle());
        }

        // The callbacks post their view work with runOnUiThread, so only the parsing below runs on
        // the callback's own thread.
        apiClient.requestAsync(false, ApiHelper.buildUrl("article/view"), params, new ApiClient.ApiCallback() {
            @Override
            public void onFailure(int typeResult) {
                // No dialog is shown for a screen that is already closing or gone.
                if (!isFinishing() && !isDestroyed()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // show dialog warning network error
                            showNetworkError();
                        }
                    });
                }
            }

            @Override
            public void onSuccess(int typeResult, String result) {
                if (!isFinishing() && !isDestroyed()) {
                    // parseDetail posts its own bind or error runnable before the one below, so
                    // the data is bound before the content is revealed. The content is also
                    // revealed when parseDetail chose to show an error and finish.
                    parseDetail(result);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because the screen may have closed between posting
                            // this runnable and running it.
                            if (!isFinishing() && !isDestroyed()) {
                                layoutContent.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * extract data after load detail of news response
     *
     * @param data : string json data from server
     */
    private void parseDetail(final String data) {
        // check is valid data
        if (MyApplication.getInstance().isNullOrEmpty(data)) {
            // An empty body ends the screen with a generic message instead of parsing.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showErrorAndFinish(getString(R.string.msg_empty_data));
                }
            });
            return;
        }

        // extract json result
        JSONObject joResult = ApiJsonParser.parseObject(data.trim());

        // check object
        if (joResult == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showErrorAndFinish(getString(R.string.msg_empty_data));
                }
            });
            return;
        }

        // check response status
        if (ApiJsonParser.readInt(joResult, "status") != 200) {
            // show error message get from server
            final String msg = ApiJsonParser.readString(joResult, "msg");
            // The server's msg is read off the UI thread and captured as a final local so the
            // runnable can show it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showErrorAndFinish(msg);
                }
            });
            return;
        }

        // extract result
        JSONObject joPayload = ApiJsonParser.readObject(joResult, "result");
        // data holds the item itself; relate holds the list shown under the player.
        JSONObject joData = ApiJsonParser.readObject(joPayload, "data");
        JSONArray jaRelate = ApiJsonParser.readArray(joPayload, "relate");

        // detail of news
        itemNews = ApiJsonParser.parseNews(joData, null);

        // check object after parser
        if (itemNews == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showErrorAndFinish(getString(R.string.msg_empty_data));
                }
            });
            return;
        }

        // related news
        relatedNews = ApiJsonParser.parseNewsList(jaRelate);

        // Binding and list setup run together on the UI thread, with bindData first so the player
        // exists before any related item can be tapped.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // show data to ui
                bindData();
                setupRelatedList();
            }
        });
    }

    /**
     * init event listener
     */
    private void initListeners() {
        // event click (button back) on action bar
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the overridden finish, so the result is set and the orientation
                // restored.
                finish();
            }
        });

        // event click (button share)
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the item currently loaded, which changes after each related tap.
                shareNews(itemNews);
            }
        });

        // event click (button share facebook)
        buttonShareFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareHelper == null) {
                    // The helper is created on the first tap and kept for later ones.
                    shareHelper = new ShareHelper(DetailVideoActivity.this);
                }

                // show facebook screen share
                shareHelper.share(itemNews);
            }
        });

        // event click (button comment)
        buttonComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the comment panel for the current item, the same call the list's comment
                // action makes for its own item.
                showPanel(itemNews);
            }
        });
    }

    /**
     * extract data from intent
     */
    private void readIntentData() {
        Bundle objIntent = getIntent().getExtras();
        if (objIntent == null) {
            // Without extras there is no item to load, so the screen closes straight away.
            finish();
            return;
        }

        // extract build news object
        itemNews = objIntent.getParcelable("result");

        // check object
        if (itemNews == null) {
            // The "result" key matches the one this screen uses when it opens other detail screens
            // from the related list.
            finish();
            return;
        }

        // load detail from server
        loadDetail();
    }

    /**
     * show player and load current item
     */
    private void showPlayer() {
        // Reuse path: the fragment is already attached with its height set, so only the media
        // fields are replaced and loadMedia reloads it from the start.
        if (playerFragment != null) {
            framePlayer.setVisibility(View.VISIBLE);

            // set new data to player fragment
            playerFragment.setStreamUrl(itemNews.getStreamUrl());
            playerFragment.setYoutubeUrl(itemNews.getYoutubeUrl());
            playerFragment.setArtworkUrl(itemNews.getImageUrl());
            // Audio mode is chosen only when the type is exactly "audio"; every other type plays
            // as video.
            playerFragment.setAudioOnly(itemNews.getType().equals("audio"));
            playerFragment.setStartPosition(0L);
            playerFragment.loadMedia();
            return;
        }

        // calculate height of player view
        ScreenMetrics screenMetrics = new ScreenMetrics(this);
        // The frame is sized to 16:9 from the screen width with integer division, e.g. width 1080
        // gives 1080 * 9 / 16 = 607 px.
        int videoHeight = (screenMetrics.getWidth() * 9) / 16;

        // set height view
        LinearLayout.LayoutParams aParms = (LinearLayout.LayoutParams) framePlayer.getLayoutParams();
        aParms.height = videoHeight;
        framePlayer.setLayoutParams(aParms);
        framePlayer.setVisibility(View.VISIBLE);

        // create fragment player
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        playerFragment = new PlayerFragment();

        Bundle arguments = new Bundle();
        // The stream URL travels under "result", and the fixed type "video" is sent even for audio
        // items, which are marked by IS_AUDIO instead.
        arguments.putString("result", itemNews.getStreamUrl());
        arguments.putString("type", "video");
        arguments.putBoolean("isTabSelected", true);
        arguments.putBoolean("isLiveStream", false);
        arguments.putInt("FRAME_PLAYER_HEIGHT", videoHeight);
        arguments.putString("YOUTUBE_URL", itemNews.getYoutubeUrl());
        arguments.putLong("TIME_START_POSITION", 0);

        // The artwork and audio flag are only added for audio items, mirroring setAudioOnly on the
        // reuse path.
        if (itemNews.getType().equals("audio")) {
            arguments.putString("IMAGE", itemNews.getImageUrl());
            arguments.putBoolean("IS_AUDIO", true);
        }
        // Appending an empty string turns the category id into the string the argument expects.
        arguments.putString("CATEGORY_ID", itemNews.getCategoryId() + "");
        arguments.putString("VIDEO_ID", itemNews.getId());
        playerFragment.setArguments(arguments);

        // The fragment is placed inside framePlayer, whose id is the container.
        fragmentTransaction.add(framePlayer.getId(), playerFragment);
        fragmentTransaction.commit();

        // start play
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // commit() schedules the add asynchronously, so playback starts 600 ms later
                // instead of at once; the check skips it if the screen closed in the meantime.
                if (!DetailVideoActivity.this.isFinishing() && !DetailVideoActivity.this.isDestroyed()) {
                    playerFragment.startPlayback();
                }
            }
        }, 600);
    }

    /**
     * init ui component
     */
    private void initViews() {
        buttonBack = (LinearLayout) findViewById(R.id.buttonBack);
        textActionbarTitle = (TextView) findViewById(R.id.textActionbarTitle);
        buttonSearch = (ImageView) findViewById(R.id.buttonSearch);

        textTitle = (TextView) findViewById(R.id.textTitle);
        textCategoryTitle = (TextView) findViewById(R.id.textCategoryTitle);
        textTime = (TextView) findViewById(R.id.textTime);
        buttonShare = (TextView) findViewById(R.id.buttonShare);
        buttonShareFb = (TextView) findViewById(R.id.buttonShareFb);
        buttonComment = (TextView) findViewById(R.id.buttonComment);
        buttonView = (TextView) findViewById(R.id.buttonView);
        buttonLike = (TextView) findViewById(R.id.buttonLike);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        layoutContent = (LinearLayout) findViewById(R.id.layoutContent);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // The player container is the view with id frameLayout.
        framePlayer = (FrameLayout) findViewById(R.id.frameLayout);

        // hide component in actionbar
        buttonSearch.setVisibility(View.GONE);
        // The search button and the title are hidden in the shared action bar; this screen shows
        // its title in textTitle instead.
        textActionbarTitle.setVisibility(View.GONE);

        // set up shared screen parts
        applyActionBarColor();
        // The colour and logo come from the base class so that this action bar matches the other
        // screens.
        loadActionBarLogo();
    }

    /**
     * event click on related news
     */
    private void openRelatedVideo(ItemNews item) {
        // A tap that arrives while the screen is closing is ignored, so no player is released and
        // no reload starts.
        if (isDestroyed() || isFinishing()) {
            return;
        }

        // The current playback is stopped before the item is swapped; showPlayer later loads the
        // new media into the same fragment.
        playerFragment.releasePlayer();

        itemNews = item;
        // The content is hidden and the loader shown until loadDetail succeeds; the player frame
        // becomes visible again in showPlayer.
        layoutContent.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        framePlayer.setVisibility(View.GONE);

        // load detail of video
        loadDetail();
    }

    /**
     * set data from news detail to view
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void bindData() {
        // Runs on the UI thread after every successful load, including loads started by related
        // taps.
        textTitle.setText(itemNews.getTitle());
        textCategoryTitle.setText(itemNews.getCategoryName());
        textTime.setText(itemNews.getTime());

        // comment count
        String commentCount = MyApplication.getInstance().isNullOrEmpty(itemNews.getCommentCount()) || itemNews.getCommentCount().equals("0") ? "" : itemNews.getCommentCount();
        // A missing count or "0" leaves the label blank, e.g. "12" shows as "12" and "0" shows as
        // nothing.
        buttonComment.setText(commentCount);

        // view count
        String viewCount = MyApplication.getInstance().isNullOrEmpty(itemNews.getViewCount()) ? "0" : itemNews.getViewCount();
        // Unlike the comment count, a missing view count is shown as "0".
        buttonView.setText(viewCount);

        // show player
        showPlayer();

        // let the sensor decide orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    /**
     * create recycler view
     */
    private void setupRelatedList() {
        // create col for recycler view (grid layout)
        int columnCount = 1;
        // A one-column grid; the same count is passed to the decoration and the adapter so their
        // layouts agree.
        GridLayoutManager manager = new GridLayoutManager(this, columnCount);
        recyclerView.setLayoutManager(manager);

        // set count column of grid layout, and decorate space
        if (itemDecoration == null) {
            // get size item decorate
            int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.space_item);
            itemDecoration = new GridSpacingItemDecoration(spacingInPixels, columnCount);
            recyclerView.addItemDecoration(itemDecoration);
        }

        recyclerView.setHasFixedSize(true);
        // A new adapter is set on each load, which replaces the previous related list.
        final NewsAdapter adapter = new NewsAdapter(this, relatedNews, columnCount, 1);
        recyclerView.setAdapter(adapter);

        // set listener
        adapter.setListener(new NewsAdapter.NewsActionListener() {
            @Override
            public void onNewsClick(ItemNews item) {
                // check item type
                if (item.getType().equals("video") || item.getType().equals("audio")) {
                    // Video and audio items marked with display type "news" open the news detail
                    // screen; the others play in this screen.
                    if (item.getDisplayType().equals("news")) {
                        // open detail news activity
                        Bundle objData = new Bundle();
                        objData.putParcelable("result", item);
                        openActivity(DetailNewsActivity.class, objData);
                    } else {
                        openRelatedVideo(item);
                    }
                    return;
                }

                // Photos open the photo screen and news items the news screen; any other type does
                // nothing on tap.
                if (item.getType().equals("photo") || item.getType().equals("news")) {
                    Class newActivityClass = item.getType().equals("photo") ? DetailPhotoActivity.class : DetailNewsActivity.class;

                    // open detail activity
                    Bundle objData = new Bundle();
                    objData.putParcelable("result", item);
                    openActivity(newActivityClass, objData);
                }
            }

            @Override
            public void onNewsComment(ItemNews item) {
                // The comment panel opens for the tapped item, not for the item being played.
                showPanel(item);
            }

            // Share taps from the list do nothing here.
            @Override
            public void onNewsShare(ItemNews item) {
                // empty callback
            }
        });
    }

    /**
     * show error dialog
     */
    private void showNetworkError() {
        // The dialog is created with false as its first argument; onNext closes the screen and
        // onPrevious retries the load.
        showAlertDialogWithResIds(false, R.string.notification, R.string.msg_network_error, R.string.close, R.string.try_again, new NavigationListener() {
            @Override
            public void onNext() {
                finish();
            }

            @Override
            public void onPrevious() {
                loadDetail();
            }
        });
    }

    @Override
    public void finish() {
        // set result back to screen before
        Intent objIntent = new Intent();
        // When no auction arrived the intent carries no extras, but the result is still RESULT_OK.
        Bundle objBundle = new Bundle();

        if (itemAuction != null) {
            objBundle.putParcelable("result", itemAuction);
            objIntent.putExtras(objBundle);
        }
        setResult(RESULT_OK, objIntent);

        // Any exception from cancel is only printed, so the screen still closes.
        try {
            // cancel service request
            if (apiClient != null) {
                apiClient.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // set orientation back
        setRequestedOrientation(originalOrientation);

        // Orientation and result are set before the base finish so that they apply to this
        // closing.
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_video);

        applyMainBackground();

        // ui component init
        initViews();

        // Recorded before bindData switches to sensor orientation, so finish can restore it.
        originalOrientation = getRequestedOrientation();

        // An auction update stores the auction and closes the screen at once, returning it as the
        // result.
        registerLiveNotifyReceiver(false, new AuctionListener() {
            @Override
            public void onAuctionUpdated(ItemAuction item) {
                // keep auction as result
                itemAuction = item;

                // finish and return the auction
                finish();
            }

            // Selection events are not used on this screen.
            @Override
            public void onAuctionSelected(ItemAuction item) {
                // empty callback
            }
        });

        // read item from intent and load its detail
        readIntentData();

        // event listener
        initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The screen is tracked on every resume, not only on first creation.
        trackScreen(getString(R.string.fa_detail_video));
    }
}
