/*
 * One HTTP request over OkHttp, posted as a multipart form in which keys ending in _file upload
 * the named file (for example image_file -> part "image"). The listener gets the HTTP status and
 * body, or -100 for a URL not starting with "http" and -101 for a transport failure; it runs on
 * OkHttp's thread. cancel stops the running call.
 */
package vn.talrolor.golivestream.network

import android.app.Activity
import android.webkit.MimeTypeMap
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response
import vn.talrolor.golivestream.config.DebugLog
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

class RequestTask(val activity: Activity) {
    interface ResponseListener {
        fun onResponse(code: Int, body: String?)
    }

    private var call: Call? = null

    fun post(url: String, params: RequestParams, listener: ResponseListener) {
        if (!url.startsWith("http")) {
            listener.onResponse(-100, null)
            return
        }
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        builder.addFormDataPart("os_type", "android")
        for ((key, value) in params.params) {
            if (key.endsWith("_file")) {
                val file = File(value)
                if (value.isNotEmpty() && file.exists()) {
                    val extension = file.name.substringAfterLast('.', "")
                    val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: "*/*"
                    builder.addFormDataPart(key.removeSuffix("_file"), file.name, file.asRequestBody(mimeType.toMediaTypeOrNull()))
                }
            } else {
                builder.addFormDataPart(key, value)
            }
        }
        DebugLog.track("RequestTask_url", url)
        val request = Request.Builder().url(url).post(builder.build()).build()
        val newCall = client.newCall(request)
        call = newCall
        newCall.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                listener.onResponse(-101, null)
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    val body = try {
                        it.body?.string()
                    } catch (e: IOException) {
                        null
                    }
                    DebugLog.track("RequestTask_result", body)
                    listener.onResponse(it.code, body)
                }
            }
        })
    }

    fun cancel() {
        call?.cancel()
    }

    private companion object {
        val client: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()
    }
}
