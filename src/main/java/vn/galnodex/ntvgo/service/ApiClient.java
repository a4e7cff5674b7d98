/*
 * Sends HTTP GET or POST requests through one shared client and reports each outcome to an
 * ApiCallback as a status code plus, on success, the response text. sendRequest does the work, and
 * the three requestAsync variants all lead into it. It rejects URLs that are blank or do not start
 * with "http", then uses either the caller's headers or signed headers from createSecretHeaders,
 * and merges the common app parameters only in the signed case. GET requests carry parameters in
 * the query string built by appendQueryParams, while POST requests carry them in a body from
 * buildRequestBody, where keys ending in "_file" upload files. The finished flag is shared by all
 * calls on an instance, and once any request completes it turns cancel into a no-op.
 */
package vn.galnodex.ntvgo.service;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import vn.galnodex.ntvgo.app.AppLog;
import vn.galnodex.ntvgo.app.MyApplication;

public class ApiClient {
    /**
     * Gets one of its two calls for each request that reaches sendRequest with a non-null
     * callback: statusCode is the response's code(), -100 for a URL rejected before sending, or -101
     * when the call fails with an IOException.
     */
    public interface ApiCallback {
        void onFailure(int statusCode);
        void onSuccess(int statusCode, String data);
    }

    private Context context;
    /**
     * Built once by initClient in the constructor with three 60-second settings; sendRequest
     * creates a default OkHttpClient only if this is still null.
     */
    private OkHttpClient client;
    /**
     * Starts false and is only ever set to true, after any request ends in success or failure;
     * cancel checks it.
     */
    private boolean finished;
    /**
     * Holds the last URL given to sendRequest, stored before the URL is validated.
     */
    private String currentUrl;

    /**
     * context is kept because addCommonParams reads the version code through it.
     */
    public ApiClient(Context context) {
        this.context = context;
        initClient();
    }

    /**
     * Adds the common parameters to the given params, or to a new RequestParams when null, and
     * returns that same object, so the caller's params are changed in place. app_id and
     * version_code are added only when the secret key is not blank; os_type is always set to "2".
     */
    private RequestParams addCommonParams(RequestParams httpParams) {
        if (httpParams == null) {
            httpParams = new RequestParams();
        }
        String secretKey = MyApplication.getInstance().getSecretKey();
        int versionCode = MyApplication.getInstance().getVersionCode(context);

        if (!MyApplication.getInstance().isBlank(secretKey)) {
            httpParams.put("app_id", secretKey);
            httpParams.put("version_code", String.valueOf(versionCode));
        }
        httpParams.put("os_type", String.valueOf(2));

        return httpParams;
    }

    /**
     * Signs a request: Secret-Key is the hex MD5 of the current epoch millis, the app language and
     * the secret key joined in that order, and Time carries the same millis. For example, millis
     * 123 and language "en" give md5("123en" + key).
     */
    private Headers createSecretHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        String sk = MyApplication.getInstance().getSecretKey();
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        String timestamp = String.valueOf(calendar.getTimeInMillis());
        String temp = timestamp + MyApplication.getInstance().getLanguage() + sk;
        temp = md5(temp);
        headers.put("Time", timestamp);
        headers.put("Secret-Key", temp);
        return Headers.of(headers);
    }

    /**
     * Fixed browser-style headers, used in place of the signed ones when a caller asks for them;
     * because sendRequest drops params whenever headers are supplied, these requests carry no
     * app_id, version_code or os_type.
     */
    private Headers createBrowserHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/83.0.4103.116 Safari/537.36");
        headers.put("Accept", "*/*");
        headers.put("Sec-Fetch-Site", "same-origin");
        headers.put("Sec-Fetch-Mode", "cors");
        headers.put("Accept-Language", "vi-VN,vi;q=0.9,fr-FR;q=0.8,fr;q=0.7,en-US;q=0.6,en;q=0.5");
        return Headers.of(headers);
    }

    /**
     * Appends every entry as key=value, joined by & in map iteration order, after "?", or after
     * "&" if the URL already has a "?". A null or empty URL returns "", and null params or an
     * empty map return the URL unchanged. Example: with {x=1}, "p" becomes "p?x=1" and "p?y=2"
     * becomes "p?y=2&x=1".
     */
    private String appendQueryParams(String url, RequestParams requestParams) {
        String result = "";
        if (url != null && !url.isEmpty()) {
            if (requestParams == null) {
                return url;
            }

            ConcurrentHashMap<String, String> params = requestParams.getParams();
            // Despite its name, isFirst becomes true once a pair has been written, so "&" goes
            // before every pair except the first.
            boolean isFirst = false;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (isFirst) {
                    result += "&";
                }
                result += Uri.encode(entry.getKey()) + "=" + Uri.encode(entry.getValue());
                isFirst = true;
            }

            if (!result.isEmpty()) {
                if (!url.contains("?")) {
                    url = url + "?" + result;
                } else {
                    url = url + "&" + result;
                }
            }
            return url;
        }

        return "";
    }

    /**
     * Returns the text after the last dot, or "" when there is none; index 0 is never checked, so
     * ".png" yields "", "a.tar.gz" yields "gz" and a trailing dot yields "".
     */
    private String getFileExtension(String url) {
        char[] array = url.toCharArray();
        String extension = "";
        for (int i = array.length-1; i > 0; i--) {
            if (array[i] == '.') {
                extension = url.substring(i+1, url.length());
                break;
            }
        }
        return extension;
    }

    /**
     * Every request made by this ApiClient goes through this client unless sendRequest finds it
     * null.
     */
    private void initClient() {
        client = new OkHttpClient.Builder()
            .connectTimeout(60L, TimeUnit.SECONDS)
            .readTimeout(60L, TimeUnit.SECONDS)
            .writeTimeout(60L, TimeUnit.SECONDS)
            .build();
    }

    /**
     * Null params give an empty body from a fresh builder. Otherwise each plain entry goes to
     * builder.a(key, value), and each key ending in _file names a file path: empty paths and
     * missing files are skipped, and the rest are attached under the shortened key with the file's
     * own name and a MIME type taken from its extension.
     */
    private RequestBody buildRequestBody(RequestParams requestParams) {
        if (requestParams == null) {
            return RequestBody.create(new byte[0], null);
        }

        ConcurrentHashMap<String, String> stringConcurrentHashMap = requestParams.getParams();

        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        String currentPackageString = "";
        for (Map.Entry<String, String> mValues : stringConcurrentHashMap.entrySet()) {
            if (!currentPackageString.isEmpty()) {
                currentPackageString += " \n ";
            }

            if (!mValues.getKey().endsWith("_file")) {
                builder.addFormDataPart(mValues.getKey(), mValues.getValue());
                currentPackageString += "key = " + mValues.getKey() + " _value = " + mValues.getValue();
            } else { // keys ending in _file carry the path of a file to upload
                String path = mValues.getValue();
                if (path == null || path.isEmpty()) {
                    continue;
                }
                // split keeps the text before the first "_file", so "avatar_file" becomes
                // "avatar".
                String _key = mValues.getKey().split("_file")[0];
                File file = new File(mValues.getValue());
                if (!file.exists()) {
                    AppLog.log("MyHttpRequest_file", "file not exists");
                    continue;
                }
                String mimeType = getMimeType(file);
                if (mimeType == null || mimeType.isEmpty()) {
                    mimeType = "*/*";
                }
                RequestBody fileBody = RequestBody.create(file, MediaType.parse(mimeType));
                currentPackageString += "key = " + _key + " _value = " + mValues.getValue();
                builder.addFormDataPart(_key, file.getName(), fileBody);
            }
        }

        // Logs every key and value, file paths included, joined by " \n ".
        AppLog.log("MyHttpRequest getParam", currentPackageString);
        return builder.build();
    }

    /**
     * Returns "" if the runtime has no MD5, and Secret-Key is then sent empty.
     */
    private String md5(String st) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] digest = messageDigest.digest(st.getBytes(StandardCharsets.UTF_8));
            StringBuilder hexString = new StringBuilder();
            for(int i = 0; i < digest.length; i++) {
                // OR-ing with 0x100 always gives three hex digits and substring(1, 3) drops the
                // leading 1, so byte 0x0a becomes "0a" rather than "a".
                hexString.append(Integer.toHexString(0x100 | (digest[i] & 0xff)).substring(1, 3));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Does nothing once any request has finished; otherwise it calls
     * client.dispatcher().cancelAll() and only prints an exception if one is thrown.
     */
    public void cancel() {
        if (finished) {
            return;
        }
        try {
            client.dispatcher().cancelAll();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String getMimeType(File file) {
        String extension = getFileExtension(file.getName());

        if (MimeTypeMap.getSingleton().hasExtension(extension)) {
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }

        return "";
    }


    public boolean isFinished() {
        return finished;
    }

    /**
     * Non-null headers replace the signed headers and also cause params to be ignored; null
     * headers behave like requestAsync.
     */
    public void requestAsyncWithHeaders(boolean isPost, String url, RequestParams params, Headers headers, ApiCallback callback) {
        sendRequest(true, isPost, url, params, headers, callback);
    }

    /**
     * headers is null here, so the request is always signed and carries the common parameters.
     */
    public void requestAsync(boolean isPost, String url, RequestParams params, ApiCallback callback) {
        requestAsyncWithHeaders(isPost, url, params, null, callback);
    }

    /**
     * With isBrowserHeaders false this matches requestAsync; with true, params are dropped as
     * well.
     */
    public void requestAsyncWithBrowserHeaders(boolean isPost, String url, RequestParams params, boolean isBrowserHeaders, ApiCallback callback) {
        requestAsyncWithHeaders(isPost, url, params, isBrowserHeaders?createBrowserHeaders():null, callback);
    }

    /**
     * With isAsync false the call runs through execute() and the callback fires before this method
     * returns; with true the result comes later through the Callback's onFailure (IOException) or
     * onResponse (response).
     */
    public void sendRequest(boolean isAsync, boolean isPost, String url, RequestParams withOutSecretParams, final Headers headers, final ApiCallback callback) {
        // Prejudge 预判断
        currentUrl = url;
        // Rejects blank URLs and any that do not start with "http" ("https" passes too) before
        // anything is built, reporting -100.
        if (MyApplication.getInstance().isBlank(url) || !url.startsWith("http")) {
            if (callback != null) {
                callback.onFailure(-100);
            }
            return;
        }

        if (client == null) {
            client = new OkHttpClient();
        }

        Request.Builder builder = new Request.Builder();
        builder.headers(headers == null?createSecretHeaders():headers);
        final RequestParams finalParams;
        // Caller-supplied headers mean no params at all: a GET keeps the URL as given and a POST
        // gets an empty body.
        if (headers == null) {
            finalParams = addCommonParams(withOutSecretParams);
        } else {
            finalParams = null; // params are dropped when custom headers are given
        }
        Request request = null;

        if (!isPost) {
            url = appendQueryParams(url, finalParams);
            request = builder.url(url).build();
        } else {
            request = builder.url(url).post(buildRequestBody(finalParams)).build();
        }

        // For GET this logs the URL after the query string has been appended.
        AppLog.log("MyHttpRequest_url_first_isPost = "+isPost, url);

        if (!isAsync) {
            // try-with-resources closes the response after the callback has returned.
            try (Response response = client.newCall(request).execute()) {
                if (callback != null) {
                    // A response whose isSuccessful() is false or whose body() is null counts as a
                    // failure with its code(); if reading the body throws, onFailure also gets code().
                    if (!response.isSuccessful() || response.body() == null) {
                        callback.onFailure(response.code());
                    } else {
                        try {
                            String content = response.body().string();
                            AppLog.log("MyHttpRequest_url", url);
                            AppLog.log("MyHttpRequest_result", content);
                            AppLog.log("MyHttpRequest_result", "----------------");

                            callback.onSuccess(response.code(), content);
                        } catch (IOException e) {
                            e.printStackTrace();
                            callback.onFailure(response.code());
                        }
                    }
                }
                // finished is set even when callback is null.
                finished = true;
            } catch (IOException e) {
                e.printStackTrace();
                AppLog.log("MyHttpRequest_url onFailure", "url = "+url);
                if (callback != null) {
                    callback.onFailure(-101);
                }
                finished = true;
            }
        } else {
            // url was reassigned above, so a final copy is needed for the anonymous listener to
            // capture it.
            final String requestUrl = url;
            client.newCall(request).enqueue(new Callback() {
                // A failed call is reported as -101, the same code the synchronous branch uses for
                // an IOException.
                @Override
                public void onFailure(Call call, IOException e) {
                    AppLog.log("MyHttpRequest_url onFailure", "url = "+requestUrl);
                    if (callback != null) {
                        callback.onFailure(-101);
                    }
                    finished = true;
                }

                // Uses the same success and failure rules as the synchronous branch, logging
                // requestUrl.
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (callback != null) {
                        if (!response.isSuccessful() || response.body() == null) {
                            callback.onFailure(response.code());
                        } else {
                            try {
                                String content = response.body().string();
                                AppLog.log("MyHttpRequest_url", requestUrl);
                                AppLog.log("MyHttpRequest_result", content);
                                AppLog.log("MyHttpRequest_result", "----------------");
                                callback.onSuccess(response.code(), content);
                            } catch (IOException e) {
                                e.printStackTrace();
                                callback.onFailure(response.code());
                            }
                        }
                    }
                    response.close();
                    finished = true;
                }
            });
        }
    }
}
