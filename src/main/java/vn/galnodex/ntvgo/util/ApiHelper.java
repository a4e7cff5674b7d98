/*
 * Wraps the app's server calls: it builds endpoint URLs from the application's base URL, sends
 * requests through ApiClient, and turns the JSON replies into listener callbacks. Auto login reads
 * the saved login type and credentials from the CONFIG preferences, checks the Facebook or Google
 * session where needed, calls the matching endpoint and stores the returned user in the app state.
 * URL lookups share one static ApiClient, so a new lookup cancels the previous one, while share
 * tracking and category loading create a fresh client per call. Category replies are parsed into
 * ItemHomeCategory lists, and errors are shown as toasts on the activity's UI thread.
 */
package vn.galnodex.ntvgo.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.home.callbacks.CategoryLoadListener;
import app.home.callbacks.DismissListener;
import app.home.callbacks.ResultListener;
import vn.galnodex.ntvgo.R;
import vn.galnodex.ntvgo.activity.BaseActivity;
import vn.galnodex.ntvgo.app.AppLog;
import vn.galnodex.ntvgo.app.MyApplication;
import vn.galnodex.ntvgo.model.ConfigInfo;
import vn.galnodex.ntvgo.model.ItemHomeCategory;
import vn.galnodex.ntvgo.service.ApiClient;
import vn.galnodex.ntvgo.service.RequestParams;

public class ApiHelper {

    /**
     * Used only by requestUrl and cancelRequest; it is created lazily with the first context
     * passed to requestUrl and reused afterwards, so at most one URL lookup is pending at a time.
     */
    private static ApiClient apiClient;

    /**
     * Reports an article share to the server; a blank id sends nothing, and the reply is ignored
     * whether it succeeds or fails.
     */
    public static void shareArticle(final Context context, String articleId) {
        if (MyApplication.getInstance().isBlank(articleId)) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("article_id", articleId);
        ApiClient ap = new ApiClient(context);
        ap.requestAsync(true, buildUrl("article/share"),
                params, new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(int statusCode, String response) {
                    }

                    @Override
                    public void onFailure(int statusCode) {
                    }
                });
    }

    /**
     * Reports an app share through the same endpoint as shareArticle, marked with type share_app
     * and the article id -1; the reply is ignored.
     */
    public static void shareApp(final Context context) {
        RequestParams params = new RequestParams();
        params.put("type", "share_app");
        params.put("article_id", "-1");
        ApiClient ap = new ApiClient(context);
        ap.requestAsync(true, buildUrl("article/share"),
                params, new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(int statusCode, String response) {
                    }

                    @Override
                    public void onFailure(int statusCode) {
                    }
                });
    }

    /**
     * Restores a saved session without user input and reports the outcome once through
     * listener.onStateChanged. It reports false for no saved login, missing credentials, an
     * expired social session, a network failure or a rejected reply, and true only after
     * handleLoginResponse stores the user. The listener may be null.
     */
    public static void autoLogin(final Context context, final DismissListener listener) {
        SharedPreferences preferences = context.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
        final String username = preferences.getString("USERNAME", null);
        final String password = preferences.getString("PASSWORD", null);
        String token = preferences.getString("ACCESS_TOKEN", null);
        String userId = preferences.getString("USER_ID", "");
        int loginType = preferences.getInt("LOGIN_TYPE", -1); //1:email; 2: Facebook; 3:Google

        // -1 is the preference default, so it means no login type was ever saved.
        if (loginType == -1) {
            if (listener != null) {
                //chua dang nhap
                listener.onStateChanged(false);
            }
            return;
        }

        if ((loginType == 1)
                && (MyApplication.getInstance().isBlank(username) || MyApplication.getInstance().isBlank(password))) {
            if (listener != null) {
                //chua dang nhap
                listener.onStateChanged(false);
            }
            return;
        }
        // Facebook and Google logins need a saved token before the live session is checked.
        if (((loginType == 2) || (loginType == 3)) && MyApplication.getInstance().isBlank(token)) {
            if (listener != null) {
                //chua dang nhap
                listener.onStateChanged(false);
            }
            return;
        }
        // For Facebook the live SDK token replaces the saved one, so a missing or expired current
        // session ends the attempt even when a token was stored.
        if (loginType == 2) {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken == null || accessToken.isExpired()) {
                if (listener != null) {
                    //chua dang nhap
                    listener.onStateChanged(false);
                }
                return;
            }
            token = accessToken.getToken();
        }

        // For Google the ID token of the last signed-in account replaces the saved token in the
        // same way.
        if (loginType == 3) {
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
            if (account == null || account.isExpired()) {
                if (listener != null) {
                    //chua dang nhap
                    listener.onStateChanged(false);
                }
                return;
            }
            token = account.getIdToken();
        }

        ApiClient ap = new ApiClient(context);
        RequestParams params = new RequestParams();

        // Only email login is sent as POST; the social logins are sent as non-POST requests.
        boolean post = false;
        String api = "user/login";
        if (loginType == 1) {
            post = true;
            api = "user/login";

            params.put("email", username);
            params.put("password", password);
        } else if (loginType == 2) {

            api = "user/facebook";
            params.put("access_token", token);
            params.put("id", userId);
            // For Facebook the saved USERNAME value is sent as the email, and userId is an empty
            // string when none was saved.
            params.put("email", username);

        } else if (loginType == 3) {
            api = "user/social";
            params.put("access_token", token);
        }
        // The token is copied into a final local because the anonymous callback can only capture
        // effectively final variables, and token was reassigned above.
        final String finalToken = token;
        ap.requestAsync(post, buildUrl(api), params,
                new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(int statusCode, String response) {
                        AppLog.log("autoLogin onSuccess", response);
                        handleLoginResponse(response, username, password, finalToken, listener);
                    }

                    @Override
                    public void onFailure(int statusCode) {
                        AppLog.log("autoLogin onFailure", "statusCode =" + statusCode);
                        if (listener != null) {
                            listener.onStateChanged(false);
                        }
                    }
                });
    }

    /**
     * Each failing step reports false and stops: a blank reply, a reply ApiJsonParser cannot
     * parse, a status other than 200, or a result that yields no ConfigInfo. Only a full pass sets
     * the user in the app state before reporting true, so a listener that sees true can already
     * read the user.
     */
    private static void handleLoginResponse(String response, final String username, final String password,
                                            String token, final DismissListener listener) {
        if (MyApplication.getInstance().isBlank(response)) {
            if (listener != null) {
                listener.onStateChanged(false);
            }
            return;
        }
        response = response.trim();
        JSONObject root = ApiJsonParser.parseObject(response);
        if (root == null) {
            if (listener != null) {
                listener.onStateChanged(false);
            }
            return;
        }
        int status = ApiJsonParser.readInt(root, "status");
        if (status != 200) {
            if (listener != null) {
                listener.onStateChanged(false);
            }
            return;
        }
        ConfigInfo item = ApiJsonParser.parseUser(ApiJsonParser.readObject(root, "result"));
        if (item == null) {
            if (listener != null) {
                listener.onStateChanged(false);
            }
            return;
        }
        MyApplication.getInstance().getAppState().setUser(item);
        if (listener != null) {
            listener.onStateChanged(true);
        }
    }

    /**
     * Cancels only the shared client's request from requestUrl; the per-call clients used by the
     * other methods are not reached.
     */
    public static void cancelRequest() {
        if (apiClient != null) {
            apiClient.cancel();
        }
    }

    /**
     * Fetches a JSON descriptor from a full url, which is not passed through buildUrl, and reports
     * either the url it contains or an error message through listener.onResult.
     */
    public static void requestUrl(final Context context, String url, final ResultListener listener) {
        if (apiClient == null) {
            apiClient = new ApiClient(context);
        }
        // Cancelling before the new request drops any earlier lookup still pending on the shared
        // client, so a stale answer cannot reach an older listener.
        cancelRequest();
        apiClient.requestAsync(false, url, null, new ApiClient.ApiCallback() {
            @Override
            public void onFailure(int statusCode) {
                if (listener != null) {
                    listener.onResult(false, context.getString(R.string.msg_network_error));
                }
            }

            @Override
            public void onSuccess(int statusCode, String response) {
                handleUrlResponse(context, response, listener);
            }
        });
    }

    /**
     * Success needs errCode equal to 1 and a non-blank url; for example errCode 1 with url " abc "
     * reports true with "abc". Any other errCode reports the server's errMsg, while a blank reply,
     * a blank url or malformed JSON reports the empty-data message.
     */
    private static void handleUrlResponse(Context context, String response, ResultListener listener) {
        if (MyApplication.getInstance().isBlank(response)) {
            if (listener != null) {
                listener.onResult(false, context.getString(R.string.msg_empty_data));
            }
            return;
        }
        response = response.trim();
        try {
            JSONObject root = new JSONObject(response);
            int errCode = ApiJsonParser.readInt(root, "errCode");
            if (errCode != 1) {
                String errMsg = ApiJsonParser.readString(root, "errMsg");
                if (listener != null) {
                    listener.onResult(false, errMsg);
                }
                return;
            }
            String url = ApiJsonParser.readString(root, "url");
            if (MyApplication.getInstance().isBlank(url)) {
                if (listener != null) {
                    listener.onResult(false, context.getString(R.string.msg_empty_data));
                }
                return;
            }
            if (listener != null) {
                listener.onResult(true, url.trim());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onResult(false, context.getString(R.string.msg_empty_data));
            }
        }
    }

    /**
     * Loads the live category list; without a network connection the listener fails at once and no
     * request is sent. The activity must be a BaseActivity, because toasts are shown through it.
     */
    public static void loadCategories(final Activity activity, final CategoryLoadListener listener) {
        if (!MyApplication.getInstance().isNetworkAvailable()) {
            if (listener != null) {
                listener.onFailure();
            }
            return;
        }
        ApiClient ap = new ApiClient(activity);

        RequestParams params = new RequestParams();
        params.put("native", "1");
        params.put("type", "live");

        ap.requestAsync(false, buildUrl("category"), params,
                new ApiClient.ApiCallback() {

                    @Override
                    public void onFailure(int statusCode) {
                        // Callbacks that arrive after the activity is finishing or destroyed are
                        // dropped, so neither the listener nor a toast reaches a screen that is
                        // going away.
                        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                            if (listener != null) {
                                listener.onFailure();
                            }
                            // Only the toast is posted to the UI thread; the listener runs on
                            // whichever thread delivers the callback.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((BaseActivity) activity).showToastResId(R.string.msg_network_error);
                                }
                            });
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, String response) {
                        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                            parseCategories(activity, response, listener);
                        }
                    }
                });
    }

    /**
     * No separator is added, so the api path is appended directly to whatever getApiBaseUrl
     * returns.
     */
    public static String buildUrl(String api) {
        return MyApplication.getInstance().getApiBaseUrl() + api;
    }

    /**
     * Public so a caller can parse a category reply it already holds. Every failure shows a toast
     * and calls listener.onFailure, while success delivers the parsed list.
     */
    public static void parseCategories(final Activity activity,
                                       String response, final CategoryLoadListener listener) {
        if (MyApplication.getInstance().isBlank(response)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BaseActivity) activity).showToastResId(R.string.msg_empty_data);
                }
            });
            if (listener != null) {
                listener.onFailure();
            }
            return;
        }
        JSONObject root = ApiJsonParser.parseObject(response.trim());
        if (root == null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BaseActivity) activity).showToastResId(R.string.msg_empty_data);
                }
            });
            if (listener != null) {
                listener.onFailure();
            }
            return;
        }
        int status = ApiJsonParser.readInt(root, "status");
        if (status != 200) {
            // For a non-200 status the toast shows the server's msg text instead of a fixed
            // message.
            final String errMsg = ApiJsonParser.readString(root, "msg");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BaseActivity) activity).showToast(errMsg);
                }
            });
            if (listener != null) {
                listener.onFailure();
            }
            return;
        }
        ArrayList<ItemHomeCategory> result = new ArrayList<>();
        JSONObject groupResult
                = ApiJsonParser.readObject(root, "result");
        JSONArray array = ApiJsonParser.readArray(groupResult, "data");
        // A missing result or data array is not treated as a failure: the listener gets null
        // rather than an empty list.
        if (array == null) {
            if (listener != null) {
                listener.onCategoriesLoaded(null);
            }
            return;
        }
        // Entries that are not objects, or that parseHomeCategory rejects, are skipped, so the
        // list can be shorter than the array or even empty.
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject o = array.getJSONObject(i);
                ItemHomeCategory item = ApiJsonParser.parseHomeCategory(o);
                if (item != null) {
                    result.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (listener != null) {
            listener.onCategoriesLoaded(result);
        }
    }
}
