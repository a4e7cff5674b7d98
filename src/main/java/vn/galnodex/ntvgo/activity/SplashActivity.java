/*
 * Runs one startup pass. The splash image shows while ApiClient fetches the config; the reply is
 * parsed in the callback and handled on the UI thread. A failure or an unparsable reply leads to a
 * retry dialog, which either calls loadConfig again or closes the app. After a successful parse,
 * checkUpdate compares the server version with the installed one and either goes straight to
 * MainActivity or asks the user first. Every path that opens MainActivity also finishes this
 * activity, and onDestroy cancels the request.
 */
package vn.galnodex.ntvgo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import org.json.JSONObject;

import app.home.callbacks.NavigationListener;
import vn.galnodex.ntvgo.R;
import vn.galnodex.ntvgo.app.MyApplication;
import vn.galnodex.ntvgo.model.ItemNews;
import vn.galnodex.ntvgo.model.ItemWeather;
import vn.galnodex.ntvgo.model.UpdateConfig;
import vn.galnodex.ntvgo.service.ApiClient;
import vn.galnodex.ntvgo.util.ApiHelper;
import vn.galnodex.ntvgo.util.ApiJsonParser;

/**
 * The launcher: loads the app config (GET &lt;API base URL&gt;config), which sets the API base URL,
 * the app id and the signing key, offers a newer version when the config names one, then opens
 * MainActivity with the day's weather and, when started from a push, its article.
 */
public class SplashActivity extends BaseActivity {
    private ApiClient apiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        MyApplication.getInstance().loadImage(this, R.drawable.img_splash, (ImageView) findViewById(R.id.imageBackground));
        loadConfig();
    }

    private void loadConfig() {
        // Each attempt creates a new client; the field keeps the latest one so that onDestroy
        // cancels the request in flight.
        apiClient = new ApiClient(this);
        apiClient.requestAsync(false, ApiHelper.buildUrl("config"), null, new ApiClient.ApiCallback() {
            @Override
            public void onFailure(int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showRetry();
                    }
                });
            }

            @Override
            public void onSuccess(int statusCode, String data) {
                // Parsing happens before switching threads; only the result is passed to the UI
                // thread.
                final JSONObject root = ApiJsonParser.parseObject(data);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A reply that is not a JSON object is treated the same as a network
                        // failure.
                        if (root == null) {
                            showRetry();
                            return;
                        }
                        // Applied first, so the settings it stores are in place before
                        // MainActivity opens.
                        ApiJsonParser.parseAppConfig(root);
                        ItemWeather weather = ApiJsonParser.parseWeather(root);
                        UpdateConfig update = ApiJsonParser.parseUpdateConfig(root);
                        checkUpdate(update, weather);
                    }
                });
            }
        });
    }

    private void showRetry() {
        // A late reply that arrives after the user has left must not open a dialog on a finishing
        // activity.
        if (isFinishing()) {
            return;
        }
        // The dialog cannot be dismissed; onNext closes the app and onPrevious starts a fresh
        // loadConfig.
        showAlertDialogWithResIds(false, R.string.notification, R.string.msg_network_error, R.string.exit, R.string.try_again, new NavigationListener() {
            @Override
            public void onNext() {
                finish();
            }

            @Override
            public void onPrevious() {
                loadConfig();
            }
        });
    }

    private void checkUpdate(final UpdateConfig update, final ItemWeather weather) {
        // A missing update config, or a version not above the installed code, skips the dialog.
        // Example: server 12 with installed 12 goes straight on; server 13 asks first.
        if (update == null || update.getVersion() <= MyApplication.getInstance().getVersionCode(this)) {
            openMain(weather);
            return;
        }
        // The update title also serves as the confirm label. Either choice still opens
        // MainActivity; the update choice first opens the update URL.
        showAlertDialog(false, update.getTitle(), update.getMessage(), getString(R.string.close), update.getTitle(), new NavigationListener() {
            @Override
            public void onNext() {
                openMain(weather);
            }

            @Override
            public void onPrevious() {
                openUrl(update.getUrl());
                openMain(weather);
            }
        });
    }

    private void openMain(ItemWeather weather) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("WEATHER", weather);
        Bundle extras = getIntent().getExtras();
        // Only an ItemNews stored under result is copied, so a push extra of any other type is
        // dropped.
        if (extras != null && extras.getParcelable("result") instanceof ItemNews) {
            bundle.putParcelable("result", extras.getParcelable("result"));
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        // Finishing removes the splash screen from the back stack.
        finish();
    }

    @Override
    protected void onDestroy() {
        if (apiClient != null) {
            apiClient.cancel();
        }
        super.onDestroy();
    }
}
