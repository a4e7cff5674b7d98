/*
 * Shows one news article and a list of related items. The starting ItemNews arrives in the intent
 * extras under "result", and loadNews requests the full article from "article/view".
 * parseNewsResponse turns the reply into the news field and newsItems, then hands the view work to
 * the UI thread: header, counts, the article URL in a WebView, and the related list. Tapping
 * related news reloads this screen in place; photos, videos and audio open other activities.
 * finish always sets RESULT_OK, attaches any auction item received from the listener, cancels the
 * request and blanks the WebView.
 */
package vn.galnodex.ntvgo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.galnodex.ntvgo.R;
import vn.galnodex.ntvgo.app.AppLog;
import vn.galnodex.ntvgo.app.MyApplication;
import vn.galnodex.ntvgo.model.AppConfig;
import vn.galnodex.ntvgo.model.ItemAuction;
import vn.galnodex.ntvgo.model.ItemNews;
import vn.galnodex.ntvgo.service.ApiClient;
import vn.galnodex.ntvgo.service.RequestParams;
import vn.galnodex.ntvgo.util.ApiHelper;
import vn.galnodex.ntvgo.util.ApiJsonParser;
import vn.galnodex.ntvgo.util.GridSpacingItemDecoration;
import vn.galnodex.ntvgo.util.ShareHelper;

import app.home.callbacks.AuctionListener;
import app.home.callbacks.NavigationListener;
import app.news.adapter.NewsAdapter;

public class DetailNewsActivity extends BaseActivity {

    private LinearLayout backButtonLayout;
    private TextView actionbarTitle;
    private ImageView searchButton, thumbnailImage;
    private TextView titleText, timeText, categoryText;
    private TextView shareButton, shareFbButton, commentButton, viewButton, likeButton;
    private WebView contentWebView;
    private ProgressBar loadingBar, webLoadingBar;
    private ScrollView scrollView;
    private LinearLayout contentLayout;

    private RecyclerView recyclerRelated;
    private ApiClient apiClient;
    private ShareHelper shareHelper;

    /**
     * Holds the article currently shown; it is replaced from the intent, by each parsed response
     * and by openNewsDetail.
     */
    private ItemNews news;
    private ArrayList<ItemNews> newsItems;
    /**
     * Auction item handed back to the caller by finish; it stays null unless the auction listener
     * reports an update.
     */
    private ItemAuction result;
    /**
     * Created once and reused so repeated loads do not stack spacing.
     */
    private GridSpacingItemDecoration spacingItemDecoration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_news);
        // Views must be bound before readIntentNews, because loadNews can immediately show the
        // network dialog or later touch these fields.
        initViews();
        // When an auction update arrives, the item is stored in result and the activity finishes,
        // so finish puts it into the result intent.
        registerLiveNotifyReceiver(false, new AuctionListener() {
            @Override
            public void onAuctionSelected(ItemAuction item) {

            }

            @Override
            public void onAuctionUpdated(ItemAuction item) {
                result = item;
                finish();
            }
        });
        readIntentNews();
        setupClickListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackScreen(getString(R.string.fa_detail_news));
    }

    private void loadNews() {
        // When offline, no request is made; the dialog's retry path calls loadNews again.
        if (!MyApplication.getInstance().isNetworkAvailable()) {
            showNetworkError();
        } else {
            if (apiClient == null) {
                apiClient = new ApiClient(this);
            }

            RequestParams requestParams = new RequestParams();
            // The request sends id and content_type from the current news item, plus style only
            // when an app config exists.
            requestParams.put("id", String.valueOf(news.getId()));
            requestParams.put("content_type", String.valueOf(news.getContentType()));
            AppConfig appConfig = MyApplication.getInstance().getAppState().getAppConfig();
            if (appConfig != null) {
                requestParams.put("style", appConfig.getStyle());
            }

            String url = ApiHelper.buildUrl("article/view");
            apiClient.requestAsync(false, url, requestParams, new ApiClient.ApiCallback() {
                @Override
                public void onFailure(int errorCode) {
                    // The callback can arrive after the user has left, so UI work is skipped once
                    // the activity is finishing or destroyed.
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showNetworkError();
                        }
                    });
                }

                @Override
                public void onSuccess(int status, String json) {
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }

                    // Parsing runs in the callback itself; any view work it needs is posted
                    // through runOnUiThread.
                    parseNewsResponse(json);

                    // This runs whatever the parse outcome, so the content layout is revealed and
                    // the spinner hidden even when an error dialog was posted.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing() || isDestroyed()) {
                                return;
                            }

                            contentLayout.setVisibility(View.VISIBLE);
                            loadingBar.setVisibility(View.GONE);
                        }
                    });
                }
            });
        }
    }

    /**
     * Rejects the reply in order: blank text, text that is not a JSON object, then a status other
     * than 200, which shows the server's msg; each error path shows a message and finishes.
     */
    private void parseNewsResponse(String json) {
        if (MyApplication.getInstance().isBlank(json)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showErrorAndFinish(getString(R.string.msg_empty_data));
                }
            });
        } else {
            JSONObject j = ApiJsonParser.parseObject(json.trim());
            if (j == null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showErrorAndFinish(getString(R.string.msg_empty_data));
                    }
                });
            } else {
                int status = ApiJsonParser.readInt(j, "status");
                if (status != 200) {
                    final String msg = ApiJsonParser.readString(j, "msg");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showErrorAndFinish(msg);
                        }
                    });
                } else {
                    // This local JSONObject shadows the ItemAuction field of the same name. For
                    // {"status":200,"result":{"data":{…},"relate":[…]}}, data feeds the article
                    // and relate feeds the related list.
                    JSONObject result = ApiJsonParser.readObject(j, "result");
                    JSONObject data = ApiJsonParser.readObject(result, "data");
                    JSONArray relate = ApiJsonParser.readArray(result, "relate");

                    // The field is overwritten before the null check, so when parsing fails it
                    // holds null.
                    news = ApiJsonParser.parseNews(data, null);

                    if (news == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showErrorAndFinish(getString(R.string.msg_empty_data));
                            }
                        });
                    } else {
                        newsItems = ApiJsonParser.parseNewsList(relate);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The content is shown before the list is built, and the scroll
                                // returns to the top so a reloaded article starts at its header.
                                showNewsContent();
                                setupRelatedList();
                                scrollView.smoothScrollTo(0, 0);
                            }
                        });
                    }
                }
            }
        }
    }

    private void setupClickListeners() {
        backButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The share, Facebook share and comment handlers read news when clicked, so after an
        // in-place reload they act on the new article.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareNews(news);
            }
        });

        shareFbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ShareHelper is created lazily on first use and then reused.
                if (shareHelper == null) {
                    shareHelper = new ShareHelper(DetailNewsActivity.this);
                }
                shareHelper.share(news);
            }
        });

        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPanel(news);
            }
        });
    }

    private void readIntentNews() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // The same "result" key is used for the incoming article and for the auction item
            // returned by finish.
            news = b.getParcelable("result");
            if (news == null) {
                finish();
            } else {
                loadNews();
            }
        } else {
            finish();
        }
    }

    private void initViews() {
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        backButtonLayout = (LinearLayout) findViewById(R.id.buttonBack);
        actionbarTitle = (TextView) findViewById(R.id.textActionbarTitle);
        searchButton = (ImageView) findViewById(R.id.buttonSearch);
        shareButton = (TextView) findViewById(R.id.buttonShare);
        shareFbButton = (TextView) findViewById(R.id.buttonShareFb);
        commentButton = (TextView) findViewById(R.id.buttonComment);
        viewButton = (TextView) findViewById(R.id.buttonView);
        likeButton = (TextView) findViewById(R.id.buttonLike);
        thumbnailImage = (ImageView) findViewById(R.id.imageThumbnail);
        titleText = (TextView) findViewById(R.id.textTitle);
        categoryText = (TextView) findViewById(R.id.textCategoryTitle);
        timeText = (TextView) findViewById(R.id.textTime);
        contentWebView = (WebView) findViewById(R.id.webView);
        loadingBar = (ProgressBar) findViewById(R.id.progressBar);
        webLoadingBar = (ProgressBar) findViewById(R.id.progressBarWebview);
        contentLayout = (LinearLayout) findViewById(R.id.layoutContent);
        recyclerRelated = (RecyclerView) findViewById(R.id.recyclerView);

        // The search button and the text title are hidden, leaving only the styled bar and logo
        // from the base class.
        searchButton.setVisibility(View.GONE);
        actionbarTitle.setVisibility(View.GONE);
        applyActionBarColor();
        loadActionBarLogo();
    }

    /**
     * Ignored once the activity is going away, because loadNews and the view changes would act on
     * a dead screen.
     */
    private void openNewsDetail(ItemNews item) {
        if (!isDestroyed() && !isFinishing()) {
            // Blanking the WebView first stops the old article's video and page before the new one
            // loads.
            resetWebView();

            news = item;
            thumbnailImage.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            // The spinner stays up and the content hidden until the loadNews success callback
            // swaps them.
            loadingBar.setVisibility(View.VISIBLE);

            loadNews();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void showNewsContent() {
        thumbnailImage.setVisibility(View.GONE);
        titleText.setText(news.getTitle());
        categoryText.setText(news.getCategoryTitle());
        timeText.setText(news.getTime());

        // A blank or "0" comment count shows as empty text, and a blank view count falls back to
        // "0". For example, "0" comments show nothing, "12" shows 12, and a null view count shows
        // 0.
        commentButton.setText(!MyApplication.getInstance().isBlank(news.getCommentCount()) && !news.getCommentCount().equals("0") ? news.getCommentCount() : "");
        viewButton.setText(!MyApplication.getInstance().isBlank(news.getViewCount()) ? news.getViewCount() : "0");

        WebSettings webSettings = contentWebView.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        CookieManager.getInstance().setAcceptCookie(true);
        contentWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        CookieManager.getInstance().setAcceptThirdPartyCookies(contentWebView, true);
        // The page-start, page-finish and error callbacks only toggle the small WebView progress
        // bar, separate from the main loadingBar.
        contentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                webLoadingBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                webLoadingBar.setVisibility(View.VISIBLE);

                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                webLoadingBar.setVisibility(View.GONE);

                super.onReceivedError(view, request, error);
            }
        });

        contentWebView.setWebChromeClient(new WebChromeClient());

        // A blank article URL loads "about:blank" instead.
        final String url = MyApplication.getInstance().isBlank(news.getUrl()) ? "about:blank" : news.getUrl();

        AppLog.log("webview", "url = " + url);

        Handler handler = new Handler(Looper.getMainLooper());

        // The load and the upward focus request are posted 100 ms later on the main looper rather
        // than run at once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                contentWebView.loadUrl(url);
                contentWebView.requestFocus(View.FOCUS_UP);
            }
        }, 100);
    }

    private void setupRelatedList() {
        // A one-column grid, so related items stack vertically.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        recyclerRelated.setLayoutManager(gridLayoutManager);

        // This method runs after every successful load, and the null guard keeps the spacing
        // decoration from being added again.
        if (spacingItemDecoration == null) {
            spacingItemDecoration = new GridSpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.space_item), 1);
            recyclerRelated.addItemDecoration(spacingItemDecoration);
        }

        // A new adapter is built each time, so the list always reflects the latest relate array.
        NewsAdapter newsAdapter = new NewsAdapter(this, newsItems, 1, 1);
        newsAdapter.setUseCustomTheme(true);
        recyclerRelated.setAdapter(newsAdapter);
        // Nested scrolling is turned off so the list scrolls with the outer ScrollView instead of
        // on its own.
        recyclerRelated.setNestedScrollingEnabled(false);
        newsAdapter.setListener(new NewsAdapter.NewsActionListener() {
            @Override
            public void onNewsComment(ItemNews item) {
                showPanel(item);
            }

            @Override
            public void onNewsShare(ItemNews item) {

            }

            @Override
            public void onNewsClick(ItemNews item) {
                // "news" reloads this screen; photo, video and audio first pause the page's first
                // video element through JavaScript and then navigate. Any other content type does
                // nothing.
                if (item.getContentType().equals("news")) {
                    openNewsDetail(item);
                } else if (item.getContentType().equals("photo") ||
                        item.getContentType().equals("video") ||
                        item.getContentType().equals("audio")) {
                    contentWebView.loadUrl("javascript:(function() { " +
                            "document.getElementsByTagName('video')[0].pause(); " +
                            "})()");

                    Class<?> clazz = null;
                    AppConfig appConfig = MyApplication.getInstance().getAppState().getAppConfig();
                    if (item.getContentType().equals("photo")) {
                        clazz = DetailPhotoActivity.class;
                    } else {
                        // Video or audio with display type "news" also reloads in place. Otherwise
                        // style "2" picks DetailVideoBoxActivity and any other style picks
                        // DetailVideoActivity. For example, "video" with display type "clip" and
                        // style "2" opens DetailVideoBoxActivity.
                        if (item.getDisplayType().equals("news")) {
                            openNewsDetail(item);
                            return;
                        } else {
                            if (appConfig != null && appConfig.getStyle().equals("2")) {
                                clazz = DetailVideoBoxActivity.class;
                            } else {
                                clazz = DetailVideoActivity.class;
                            }
                        }
                    }

                    // The target activity receives the item under "result", the same key this
                    // activity reads from its own intent.
                    Bundle b = new Bundle();
                    b.putParcelable("result", item);
                    openActivity(clazz, b);
                }
            }
        });
    }

    private void showNetworkError() {
        // As wired here, onNext finishes the activity and onPrevious retries the request.
        showAlertDialogWithResIds(false, R.string.notification, R.string.msg_network_error, R.string.close, R.string.try_again, new NavigationListener() {
            @Override
            public void onNext() {
                finish();
            }

            @Override
            public void onPrevious() {
                loadNews();
            }
        });
    }

    private void resetWebView() {
        if (contentWebView != null) {
            // A plain client is installed so the loading-bar callbacks stop firing for the blank
            // page.
            contentWebView.setWebViewClient(new WebViewClient());
            // Pausing the first video element through JavaScript before loading about:blank stops
            // any playing media.
            contentWebView.loadUrl("javascript:(function() { " +
                    "document.getElementsByTagName('video')[0].pause(); " +
                    "})()");
            contentWebView.loadUrl("about:blank");
        }
    }

    @Override
    public void finish() {
        Intent i = new Intent();
        Bundle b = new Bundle();
        // RESULT_OK is always set; the intent carries extras only when an auction update was
        // received.
        if (result != null) {
            b.putParcelable("result", result);
            i.putExtras(b);
        }
        setResult(Activity.RESULT_OK, i);
        // Cleanup is wrapped so that an exception from cancel or the WebView reset still reaches
        // super.finish.
        try {
            if (apiClient != null) {
                apiClient.cancel();
            }

            resetWebView();

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.finish();
    }
}
