/*
 * Builds and sends HTTP requests with OkHttp and reports each outcome to a ResponseListener.
 * request checks the URL and adds os_type=android to the parameters. For GET it appends them as a
 * query string, and for POST it sends them as a multipart form in which keys ending in _file
 * upload the named file. Results go to onSuccess with the body text, or to onError with the HTTP
 * status, -100 for a URL not starting with "http", or -101 for a transport failure. The finished
 * flag is set once a reply has been handled, and cancel checks it before cancelling all calls on
 * the client.
 */
package vn.galnodex.adsextension.service

import android.content.Context
import android.webkit.MimeTypeMap
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers
import okhttp3.Headers.Companion.toHeaders
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response
import vn.galnodex.adsextension.util.DebugLogger
import java.io.File
import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

class AdsLoader(private val context: Context) {
    /**
     * Created in init; request builds a default client if this is null.
     */
    private var client: OkHttpClient? = null
    /**
     * URL of the most recent request that passed the URL check.
     */
    private var lastUrl: String? = null
    /**
     * Set after the listener has been called, from OkHttp's thread in async mode; cancel reads it.
     */
    @Volatile
    private var finished = false

    init{
        initClient()
    }

    private fun initClient() {
        client = OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()
    }

    private fun buildFormBody(urlParam: RequestParams?): RequestBody {
        if (urlParam == null) return MultipartBody.Builder().build()
        val mapParam = urlParam.params

        val builder = MultipartBody.Builder()
        builder.setType(MultipartBody.FORM)
        // Collects a readable list of the added parts, used only for the debug log.
        var test = ""
        for (key in mapParam.keys) {
            val value = mapParam[key]!!
            if (test.isNotEmpty()) test += " \n "
            // Field name is the text before "_file"; for example "avatar_file" mapped to
            // "/sdcard/a.jpg" becomes part "avatar" with filename "a.jpg". An empty value adds
            // nothing, and a missing file only logs an error.
            if (key.endsWith("_file")) {
                if (value.isNotEmpty()) {
                    val name = key.split("_file").toTypedArray()[0]
                    val file = File(value)
                    if (file.exists()) {
                        var mimeType = getMimeType(
                            file
                        )
                        if (mimeType.isEmpty()) mimeType = "*/*"
                        val requestBody: RequestBody =
                            file.asRequestBody(mimeType.toMediaTypeOrNull())
                        test += "key = $name _value = $value"
                        builder.addFormDataPart(name, file.name, requestBody)
                    } else DebugLogger.log("MyHttpRequest_file", "file not exists")
                }
                continue
            } else {
                builder.addFormDataPart(key, value)
                test += "key = $key _value = $value"
            }
        }
        DebugLogger.log("MyHttpRequest getParam", test)
        return builder.build()
    }

    private fun appendQuery(url: String?, params: RequestParams?): String {
        if (url.isNullOrEmpty()) return ""
        if (params == null) return url
        val map = params.params
        var query = ""
        var first = true
        for (key in map.keys) {
            val value = map[key]
            if (!first) query += "&"
            query += "${URLEncoder.encode(key, "UTF-8")}=${URLEncoder.encode(value.toString(), "UTF-8")}"
            first = false
        }
        return if (query.isNotEmpty()) {
            if (!url.contains("?")) "$url?$query" else "$url&$query"
        } else {
            url
        }
    }

    /**
     * Scans backwards for the last dot, so "photo.tar.gz" gives "gz". The loop stops at index 1,
     * so "README" and a name like ".nomedia" give "".
     */
    fun getFileExtension(fileName: String): String {
        val charArray = fileName.toCharArray()
        for (i in charArray.size - 1 downTo 1) {
            if (charArray[i] == '.') {
                return fileName.substring(i + 1, fileName.length)
            }
        }
        return ""
    }

    /**
     * No copy is made, so put is called on the caller's own RequestParams object; a null argument
     * is replaced by a new RequestParams.
     */
    private fun addDefaultParams(urlParam: RequestParams?): RequestParams {
        val params = urlParam ?: RequestParams()
        params.put("os_type", "android")
        return params
    }

    /**
     * Default headers carry only a User-Agent taken from the system property "http.agent".
     */
    private fun buildHeaders(): Headers {
        val headerMap: MutableMap<String, String> = HashMap()
        headerMap["User-Agent"] = System.getProperty("http.agent")
        return headerMap.toHeaders()
    }


    fun getMimeType(file: File): String {
        val extension = getFileExtension(
            file.name
        )
        return if (MimeTypeMap.getSingleton().hasExtension(extension)) MimeTypeMap.getSingleton()
            .getMimeTypeFromExtension(extension)!! else ""
    }

    /**
     * idError is either an HTTP status or -100 or -101 from request.
     */
    interface ResponseListener {
        fun onError(idError: Int)
        fun onSuccess(responseCode: Int, result: String?)
    }

    /**
     * Cancels every queued and running call on this loader's client, and does nothing once a reply
     * has been handled. An async call cancelled this way reaches onFailure and reports -101.
     */
    fun cancel() {
        if (finished) return
        try {
            if (client != null) {
                client!!.dispatcher.cancelAll()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun requestAsync(
        isPost: Boolean,
        url: String,
        urlParams: RequestParams?,
        listener: ResponseListener?
    ) {
        requestAsyncWithHeaders(isPost, url, urlParams, null, listener)
    }

    fun requestAsyncWithHeaders(
        isPost: Boolean,
        url: String,
        urlParams: RequestParams?,
        headers: Headers?,
        listener: ResponseListener?
    ) {
        request(true, isPost, url, urlParams, headers, listener)
    }

    fun request(
        isAsync: Boolean,
        isPost: Boolean,
        url: String,
        urlParams: RequestParams?,
        headers: Headers?,
        listener: ResponseListener?
    ) {
        var requestUrl = url
        // Rejects empty URLs and URLs without an http/https scheme before any network work, and
        // never sets lastUrl for them.
        if (url.isEmpty() || !requestUrl.startsWith("http")) {
            listener?.onError(-100)
            return
        }
        lastUrl = url
        finished = false

        val client = this.client ?: OkHttpClient().also { this.client = it }
        val headersToUse = headers ?: buildHeaders()
        val builder = Request.Builder().headers(headersToUse)

        val params = addDefaultParams(urlParams)

        // GET carries the parameters in the URL, and POST carries them in a multipart body.
        val request = if (!isPost) {
            requestUrl = appendQuery(requestUrl, params)
            builder.url(requestUrl).build()
        } else {
            val body = buildFormBody(params)
            val postRequest = builder.url(requestUrl).post(body).build()
            postRequest
        }

        DebugLogger.log("MyHttpRequest_url_first_isPost = $isPost", requestUrl)

        // Synchronous request: the response is handled on the calling thread
        if (!isAsync) {
            // execute blocks the calling thread, and use closes the response after the listener
            // returns.
            try {
                client.newCall(request).execute().use { response ->
                    if (listener != null) {
                        // Only a 2xx status with a body counts as success; for example a 404 reply
                        // gives onError(404).
                        if (response.isSuccessful && response.body != null) {
                            try {
                                // Reading the body can fail after a 2xx status; that case reports
                                // onError with the status code.
                                val result = response.body!!.string()
                                DebugLogger.log("MyHttpRequest_url", requestUrl)
                                DebugLogger.log("MyHttpRequest_result", result)
                                DebugLogger.log("MyHttpRequest_result", "----------------")
                                listener.onSuccess(response.code, result)
                            } catch (e: IOException) {
                                e.printStackTrace()
                                listener.onError(response.code)
                            }
                        } else {
                            listener.onError(response.code)
                        }
                    }
                    finished = true
                }
            } catch (e: IOException) {
                e.printStackTrace()
                DebugLogger.log("MyHttpRequest_url onFailure", "url = $requestUrl")
                listener?.onError(-101)
                finished = true
            }
            return
        }

        // enqueue returns at once, and both callbacks run on an OkHttp worker thread, so listeners
        // must switch threads before touching UI.
        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                if (listener != null) {
                    if (response.isSuccessful && response.body != null) {
                        try {
                            val result = response.body!!.string()
                            DebugLogger.log("MyHttpRequest_url", requestUrl)
                            DebugLogger.log("MyHttpRequest_result", result)
                            DebugLogger.log("MyHttpRequest_result", "----------------")
                            listener.onSuccess(response.code, result)
                        } catch (e: IOException) {
                            e.printStackTrace()
                            listener.onError(response.code)
                        }
                    } else {
                        listener.onError(response.code)
                    }
                }
                response.close()
                finished = true
            }

            // Also runs when cancel stops a call, so a cancelled request reports -101 like a
            // network failure.
            override fun onFailure(call: Call, e: IOException) {
                DebugLogger.log("MyHttpRequest_url onFailure", "url = $requestUrl")
                e.printStackTrace()
                listener?.onError(-101)
                finished = true
            }
        })
    }


}
