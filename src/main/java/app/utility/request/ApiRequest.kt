/*
 * Builds an OkHttp request from a URL string and optional CovidRequestParams, enqueues it, and
 * keeps the latest Call so that cancel can stop it. The callback receives HTTP status codes, with
 * one exception: a URL OkHttp cannot parse is reported as -100. That report is sent at once on the
 * caller's thread, before any request exists.
 */
package app.utility.request

import android.content.Context
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * One HTTP request of the utility API over OkHttp. GET sends the parameters as a query string, POST as a
 * form. The reply goes to the callback on OkHttp's thread: onResponse(status, body) for a 2xx reply,
 * otherwise onFailure(status), or onFailure(-101) when the call fails or is cancelled.
 */
class ApiRequest(private val context: Context) {
    interface ResponseCallback {
        fun onFailure(code: Int)
        fun onResponse(code: Int, response: String?)
    }

    /**
     * Each ApiRequest has its own client, with 60-second limits on connecting, reading and
     * writing.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(60, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()

    /**
     * Only the most recent call is kept, so starting a second request replaces it and cancel stops
     * only that one.
     */
    private var call: Call? = null

    fun request(isPost: Boolean, url: String, params: CovidRequestParams?, callback: ResponseCallback?) {
        val httpUrl = url.toHttpUrlOrNull()
        if (httpUrl == null) {
            callback?.onFailure(-100)
            return
        }
        // Null params send the request with no query or form fields.
        val map = params?.params ?: emptyMap<String, String>()
        val request = if (isPost) {
            val form = FormBody.Builder()
            map.forEach { (key, value) -> form.add(key, value) }
            Request.Builder().url(httpUrl).post(form.build()).build()
        } else {
            val builder = httpUrl.newBuilder()
            // Any query already in url is kept; these parameters are encoded and appended after
            // it.
            map.forEach { (key, value) -> builder.addQueryParameter(key, value) }
            Request.Builder().url(builder.build()).get().build()
        }

        val newCall = client.newCall(request)
        call = newCall
        newCall.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback?.onFailure(-101)
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response on every path, including the early returns.
                response.use {
                    if (!it.isSuccessful) {
                        callback?.onFailure(it.code)
                        return
                    }
                    // A body that cannot be read is reported through onFailure with the success
                    // status code, not with -101.
                    val body = try {
                        it.body?.string()
                    } catch (e: IOException) {
                        callback?.onFailure(it.code)
                        return
                    }
                    callback?.onResponse(it.code, body)
                }
            }
        })
    }

    fun cancel() {
        call?.cancel()
    }
}
