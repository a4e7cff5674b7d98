/*
 * Sends ad-server requests through AdsLoader and turns the replies into callback results. fetchAds
 * and fetchRaw each create a fresh AdsLoader, pass it to the caller's onReady before the request
 * starts, and then start an asynchronous request with a handler. The handler reads a JSON envelope
 * in which errCode 200 means success and errMsg becomes the message; for fetchAds the "result"
 * field is also parsed by Gson into a list of ItemAds. When the loader reports a failure,
 * errorCode is -1 and httpCode carries the loader's code, which is the HTTP status, -100 or -101.
 */
package vn.galnodex.adsextension.service

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import vn.galnodex.adsextension.ItemAds
import vn.galnodex.adsextension.JsonUtils
import vn.galnodex.adsextension.R

class AdsApi {
    interface ListCallback {
        fun onReady(loader: AdsLoader)
        fun onResponse(
            isSuccess: Boolean,
            message: String?,
            errorCode: Int?,
            httpCode: Int?,
            list: ArrayList<ItemAds>? = null
        )
    }

    interface ResultCallback {
        fun onReady(loader: AdsLoader)
        fun onResult(
            isSuccess: Boolean,
            message: String?,
            errorCode: Int?,
            httpCode: Int?,
            body: String?
        )
    }

    /**
     * Runs on the loader's callback thread, so onResponse reaches the caller off the main thread.
     */
    private class ListResponseHandler(
        private val callback: ListCallback?,
        private val context: Context
    ) : AdsLoader.ResponseListener {
        override fun onError(code: Int) {
            callback?.onResponse(false, context.getString(R.string.msg_network_error), -1, code, null)
        }

        override fun onSuccess(code: Int, body: String?) {
            val helper = JsonUtils
            val jsonObject = helper.parseJson(body)
            // A body that is not a JSON object counts as a failure; the list argument falls back
            // to its default of null.
            if (jsonObject == null) {
                callback?.onResponse(
                    false,
                    context.getString(R.string.msg_empty_data),
                    -1,
                    code
                )
                return
            }
            val errCode = helper.optInt(jsonObject, "errCode")
            val errMsg = helper.optString(jsonObject, "errMsg")
            // A missing errCode or any value other than 200 is a failure that carries the server's
            // own errMsg and errCode; for example errCode 404 gives onResponse(false, errMsg, 404,
            // code).
            if (errCode == null || errCode != 200) {
                callback?.onResponse(false, errMsg, errCode, code)
                return
            }

            val resultStr = helper.optString(jsonObject, "result")
            val gson = Gson()
            val typeToken = object : TypeToken<java.util.ArrayList<ItemAds?>?>() {}
            val type = typeToken.type
            // Starts as an empty list, so if Gson throws on a malformed "result" the caller still
            // gets isSuccess true with an empty list rather than an error.
            var list = java.util.ArrayList<ItemAds>()
            try {
                list = gson.fromJson<java.util.ArrayList<ItemAds>>(resultStr, type)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            callback?.onResponse(true, errMsg, errCode, code, list)
        }
    }

    /**
     * Checks only the envelope and passes the raw body through on every path except a network
     * error, where body is "".
     */
    private class SimpleResponseHandler(
        private val callback: ResultCallback?,
        private val context: Context
    ) : AdsLoader.ResponseListener {
        override fun onError(code: Int) {
            callback?.onResult(false, context.getString(R.string.msg_network_error), -1, code, "")
        }

        override fun onSuccess(code: Int, body: String?) {
            val helper = JsonUtils
            val jsonObject = helper.parseJson(body)
            if (jsonObject == null) {
                callback?.onResult(
                    false,
                    context.getString(R.string.msg_empty_data),
                    -1,
                    code,
                    body
                )
                return
            }
            val errCode = helper.optInt(jsonObject, "errCode")
            val errMsg = helper.optString(jsonObject, "errMsg")
            // Success requires errCode to be exactly 200; for any other value the body is still
            // delivered with isSuccess false.
            val success = errCode != null && errCode == 200
            callback?.onResult(success, errMsg, errCode, code, body)
        }
    }

    companion object {
        fun fetchAds(
            context: Context,
            isPost: Boolean,
            params: RequestParams?,
            url: String,
            callback: ListCallback?
        ) {
            val loader = AdsLoader(context)
            // onReady runs before the request starts, so the caller holds the loader even when the
            // URL is rejected and onError(-100) arrives at once.
            callback?.onReady(loader)
            loader.requestAsync(isPost, url, params, ListResponseHandler(callback, context))
        }

        fun fetchRaw(
            context: Context,
            isPost: Boolean,
            params: RequestParams?,
            url: String,
            callback: ResultCallback?
        ) {
            val loader = AdsLoader(context)
            callback?.onReady(loader)
            loader.requestAsync(isPost, url, params, SimpleResponseHandler(callback, context))
        }

        /**
         * Fire-and-forget GET: both callbacks are empty, so the reply and any error are dropped.
         */
        fun fetchApi(context: Context, params: RequestParams?, api: String) {
            fetchRaw(context, false, params, api, object : ResultCallback {
                override fun onReady(loader: AdsLoader) {
                    // no-op
                }

                override fun onResult(
                    isSuccess: Boolean,
                    message: String?,
                    errorCode: Int?,
                    httpCode: Int?,
                    body: String?
                ) {
                    // no-op
                }
            })
        }
    }
}
