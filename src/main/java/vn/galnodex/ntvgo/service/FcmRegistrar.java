/*
 * Sends this device's Firebase messaging token to the backend's public/registerdevice endpoint and
 * keeps the result in the private "FCM" SharedPreferences file. updateToken is the entry point:
 * given a token, it compares it with the stored one and registers when they differ; given none, it
 * reuses the stored token or, from an Activity, asks Firebase for one. registerDevice guards
 * against overlapping requests with MyApplication's enabled flag, which it sets before sending and
 * which both the failure callback and handleRegisterResponse clear. Each step appends a short code
 * to checking, and logRegistration sends that trace with the device model.
 */
package vn.galnodex.ntvgo.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;

import vn.galnodex.ntvgo.app.AppLog;
import vn.galnodex.ntvgo.app.MyApplication;
import vn.galnodex.ntvgo.util.ApiHelper;
import vn.galnodex.ntvgo.util.ApiJsonParser;

public class FcmRegistrar {

    private Context context;

    public FcmRegistrar(Context context){
        this.context = context;
    }

    //region SHARE PREFERENCES
    private String cacheFileName = "did.cache";

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("FCM", Context.MODE_PRIVATE);
    }

    //endregion

    //region REGISTER ID

    private String deviceId = "";
    // Kiem soat bien nay de ko bi xoa mat thong tin truong `id` cua api register
    private boolean tokenChanged = false;

    /**
     * Loads both stored values: the backend's id into deviceId as a side effect, and the token,
     * with a blank token turned into null. Both are null before the first successful registration.
     */
    private String readStoredToken(Context context) {
        final SharedPreferences prefs = this.getPreferences(context);
        deviceId = prefs.getString("id", null);
        String token = prefs.getString("fcm_id", null);
        if (MyApplication.getInstance().isBlank(token)) {
            token = null;
        }
        return token;
    }

    /**
     * Accepts the response only when it parses as a JSON object whose status is 200, then saves
     * result.id with the current token; for example {"status":200,"result":{"id":"55"}} stores id
     * "55". Every path clears the in-flight flag so a later registerDevice can run.
     */
    private void handleRegisterResponse(String response) {
        if (MyApplication.getInstance().isBlank(response)) {
            MyApplication.getInstance().setEnabled(false);
            return;
        }

        response = response.trim();

        JSONObject elem = ApiJsonParser.parseObject(response);
        if (elem == null) {
            MyApplication.getInstance().setEnabled(false);
            return;
        }

        int status = ApiJsonParser.readInt(elem, "status");

        if (status != 200) {
            MyApplication.getInstance().setEnabled(false);
            return;
        }
        JSONObject result = ApiJsonParser.readObject(elem, "result");
        String oid = ApiJsonParser.readString(result, "id");

        // token still holds the value just sent as device_id, so that value is what gets stored.
        saveRegistration(context, token, oid);
        MyApplication.getInstance().setEnabled(false);

    }

    @SuppressLint("NewApi")
    private void fetchFcmToken() {
        // Only an Activity context triggers the request; from the messaging service nothing
        // happens and no trace is logged.
        if (context instanceof Activity) {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            // On failure token keeps its previous value, which the trace records
                            // before logging.
                            if (!task.isSuccessful()) {
                                checking+= "A4 token = " + token + " _ ";
                                logRegistration();
                                return;
                            }
                            // Get new FCM registration token
                            token = task.getResult();
                            checking+= "A5 token = " + token + " _ ";
                            if (MyApplication.getInstance().isBlank(token)) {
                                logRegistration();
                            } else {
                                registerDevice();
                            }
                        }
                    });
        }
    }

    private void logRegistration(){
        // Debug registration loi
        String model = "Model: " + Build.MODEL;
        String description = model;
        LiveCategoryService.Companion.logDebug(context, checking, description);
    }

    /**
     * Always true, so updateToken never stops at this check.
     */
    private boolean isEnabled(){
        return true;
    }
    private String token;

    /**
     * Grows with each step's code for the lifetime of this instance and is sent whole on every
     * logRegistration call.
     */
    private String checking = "";

    private void registerDevice() {
        AppLog.log("registerFCM_mRegid_Backend", "" + token);
        // A registration is already in flight, so this call is dropped rather than queued.
        if (MyApplication.getInstance().isEnabled()) {
            checking+= "A6 isSendingFcm = true _ ";
            logRegistration();
            return;
        }
        String appId = MyApplication.getInstance().getSecretKey();
        if (MyApplication.getInstance().isBlank(appId)) {
            checking+= "A7 appId = empty _ ";
            logRegistration();
            return;
        }
        // Set before the async request; only onFailure or handleRegisterResponse clear it.
        MyApplication.getInstance().setEnabled(true);

        RequestParams params = new RequestParams();
        if (tokenChanged) {
            // Neu reg id bi thay doi, cap nhat lenh ko bi remove thong tin `id`
            params.put("id", deviceId);
        }
        params.put("device_id", token);
        // Them thong tin Operating System
        params.put("os", "Android " + Build.VERSION.RELEASE);
        params.put("name", "Model: " + Build.MODEL);
        params.put("type", String.valueOf(2));

        // The callbacks run later; until one of them clears the flag, further registerDevice calls
        // return early.
        new ApiClient(context).requestAsync(true, ApiHelper.buildUrl("public/registerdevice"), params, new ApiClient.ApiCallback() {
            @Override
            public void onFailure(final int statusCode) {
                checking+= "A8 onFailure statusCode = " + statusCode + " __ ";
                AppLog.log("SEND API REGISTER DEVICE_ onFailure", "statusCode = " + statusCode);
                logRegistration();
                MyApplication.getInstance().setEnabled(false);
            }

            @Override
            public void onSuccess(final int statusCode, final String responseString) {
                checking+= "A9 onSuccess responseString = " + responseString + " _ ";
                AppLog.log("SEND API REGISTER DEVICE_ onSuccess", responseString);
                handleRegisterResponse(responseString);
                logRegistration();
            }
        });
    }

    //endregion

    private void saveRegistration(Context context, String fcmId, String id) {
        // Writes id, token and the app's version code through one editor. apply() updates memory
        // at once and persists in the background.
        SharedPreferences prefs = this.getPreferences(context);
        int appVersion = MyApplication.getInstance().getVersionCode(context);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("id", id);
        editor.putString("fcm_id", fcmId);
        editor.putInt("version_app", appVersion);
        editor.apply();
    }

    //region SECONDARY MAJOR
    public void updateToken(String mRegid) {
        if (!isEnabled()){
            return;
        }
        if (!MyApplication.getInstance().isBlank(mRegid)) {
            // Trimmed before comparing, so whitespace alone never triggers a new registration.
            mRegid = mRegid.trim();
            // Doc token tu he thong nho, neu co
            token = readStoredToken(context);
            if (!MyApplication.getInstance().isBlank(token)) {
                // Da tung nho
                // 2.So sanh mRegis moi voi cache cu
                if (token.equals(mRegid)) {
                    // Trung ma luu cache
                    checking+= "A1 _";
                    return;
                }
                // 3.Neu khong giong nhau thi danh dau bien token changed ne
                tokenChanged = true;
            }
            // Reached on a first registration, where nothing is stored and tokenChanged stays
            // false so no id is sent, and on a changed token.
            token = mRegid;
            checking+= "A2 token = " + token + " _ ";
            // 4. Gui API dang ky va luu `id`
            registerDevice();
            // Runs as soon as registerDevice returns, before the request's own callbacks log
            // again.
            logRegistration();
        } else {
            // 1.Doc token tu he thong nho, neu co
            token = readStoredToken(context);
            checking+= "A3 token = " + token + " _ ";
            AppLog.log("registerFCM_mRegid", "" + token);
            // Check ket qua
            if (MyApplication.getInstance().isBlank(token)) {
                // 2.Ham nay can goi ben Activity, ko goi tu ben Service dc
                fetchFcmToken();
            } else {
                // A stored token exists and no new one was given, so nothing is sent; only the
                // trace is logged.
                checking+= "A3B token = " + token + " _ ";
                logRegistration();
            }
        }
    }

    //endregion

}
