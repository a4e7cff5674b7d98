/*
 * Shows one embedded ad page in a WebView. onCreate posts loadPlayAd to the main looper with a
 * 3000 ms delay. loadPlayAd then configures the WebView for scripted, autoplaying content and
 * loads playAdUrl. The client callbacks only log, apart from revealing the view when a page
 * starts.
 */
package vn.galnodex.ntvgo.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import vn.galnodex.ntvgo.R;
import vn.galnodex.ntvgo.app.AppLog;

public class DemoPlayAdActivity extends BaseActivity{

    /**
     * Read only when the delayed task runs, so a change made before then is the URL that loads.
     */
    String                  playAdUrl   = "http://playad.vn/vi/embed/10774.html?width=720";

    private Handler         handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_demo_play_ad);

        AppLog.log("DemoPlayAdActivity" , "on create");

        handler = new Handler(Looper.getMainLooper());

        // Posting to the main looper keeps all WebView calls on the UI thread, which WebView
        // requires; the runnable fires 3000 ms after onCreate.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppLog.log("DemoPlayAdActivity" , "initData");
                loadPlayAd();
            }
        } , 3000);
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    private void loadPlayAd() {
        final WebView wb = findViewById(R.id.webView);
        android.webkit.WebSettings webSetting = wb.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setSupportZoom(false);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setDomStorageEnabled(true);
        // Lets the page's scripts open popup windows and start media playback without a user tap.
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setSupportMultipleWindows(true);
        webSetting.setMediaPlaybackRequiresUserGesture(false);
        CookieManager.getInstance().setAcceptCookie(true);
        // Compatibility mode lets the page load some insecure sub-resources.
        wb.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        CookieManager.getInstance().setAcceptThirdPartyCookies(wb, true);
        // A fully transparent background lets the layout behind show through until the page
        // paints.
        wb.setBackgroundColor(Color.parseColor("#00000000"));

        wb.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                AppLog.log("DemoPlayAdActivity" , "wb onPageFinished");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The view becomes visible on the first page start; its starting visibility comes
                // from the layout.
                wb.setVisibility(View.VISIBLE);
                AppLog.log("DemoPlayAdActivity" , "wb onPageStarted");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                AppLog.log("DemoPlayAdActivity" , "wb onReceivedError");
            }
        });

        AppLog.log("DemoPlayAdActivity" , "wb = " + playAdUrl);

        wb.loadUrl(playAdUrl);

    }
}
