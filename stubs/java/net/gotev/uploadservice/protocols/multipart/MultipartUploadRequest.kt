// Stand-in for uploadservice 4 (not served): a multipart upload sent over OkHttp on a worker thread, reporting to its observer on the main thread.
package net.gotev.uploadservice.protocols.multipart

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.MimeTypeMap
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import net.gotev.uploadservice.data.UploadInfo
import net.gotev.uploadservice.exceptions.UploadError
import net.gotev.uploadservice.network.ServerResponse
import net.gotev.uploadservice.observer.request.RequestObserverDelegate
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class MultipartUploadRequest(context: Context, private val serverUrl: String) {
    private class FilePart(val path: String, val parameterName: String, val fileName: String)

    private val context = context.applicationContext
    private val uploadId = UUID.randomUUID().toString()
    private var method = "POST"
    private var maxRetries = 3
    private val parameters = ArrayList<Pair<String, String>>()
    private val files = ArrayList<FilePart>()
    private var delegate: RequestObserverDelegate? = null
    private var lifecycleOwner: LifecycleOwner? = null

    fun setMethod(method: String) = apply { this.method = method.uppercase() }

    fun setMaxRetries(maxRetries: Int) = apply { this.maxRetries = maxRetries }

    fun addParameter(name: String, value: String) = apply { parameters.add(name to value) }

    /** filePath is a file path or a content:// URI. */
    fun addFileToUpload(filePath: String, parameterName: String, fileName: String) = apply {
        files.add(FilePart(filePath, parameterName, fileName))
    }

    fun subscribe(context: Context, lifecycleOwner: LifecycleOwner, delegate: RequestObserverDelegate) {
        this.lifecycleOwner = lifecycleOwner
        this.delegate = delegate
    }

    fun startUpload(): String {
        // All requests share one worker thread here and run one after another, with no service or
        // notification, unlike the library, which uploads from a foreground service with a
        // notification.
        executor.execute { upload() }
        return uploadId
    }

    private fun readBytes(path: String): ByteArray =
        if (path.startsWith("content://")) {
            context.contentResolver.openInputStream(Uri.parse(path))!!.use { it.readBytes() }
        } else {
            File(path).readBytes()
        }

    private fun mimeType(fileName: String): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substringAfterLast('.', "").lowercase())
            ?: "application/octet-stream"

    private fun upload() {
        val startTime = System.currentTimeMillis()
        var retries = 0
        var info = UploadInfo(uploadId, startTime, files = files.map { it.path })
        while (true) {
            try {
                val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
                parameters.forEach { builder.addFormDataPart(it.first, it.second) }
                files.forEach {
                    val bytes = readBytes(it.path)
                    builder.addFormDataPart(it.parameterName, it.fileName, bytes.toRequestBody(mimeType(it.fileName).toMediaTypeOrNull()))
                }
                val body = builder.build()
                val total = body.contentLength()
                info = info.copy(totalBytes = total, numberOfRetries = retries)
                // This is the only progress report here. It is sent once before the request, with
                // uploadedBytes at 0, unlike the library, which reports progress as the bytes go
                // out.
                notify { it.onProgress(context, info) }
                val request = Request.Builder().url(serverUrl).method(method, body).build()
                client.newCall(request).execute().use { response ->
                    val headers = LinkedHashMap<String, String>()
                    response.headers.forEach { headers[it.first] = it.second }
                    val serverResponse = ServerResponse(response.code, response.body?.bytes() ?: ByteArray(0), headers)
                    info = info.copy(uploadedBytes = total, successfullyUploadedFiles = files.size)
                    if (serverResponse.isSuccessful) {
                        notify { it.onSuccess(context, info, serverResponse) }
                    } else {
                        notify { it.onError(context, info, UploadError(serverResponse)) }
                    }
                    notify { it.onCompleted(context, info) }
                }
                return
            } catch (e: Exception) {
                if (retries >= maxRetries) {
                    val failed = info
                    notify { it.onError(context, failed, e) }
                    notify { it.onCompleted(context, failed) }
                    return
                }
                // The next try starts at once here, with no wait between tries, unlike the
                // library's retry policy, which waits between them.
                retries++
            }
        }
    }

    private fun notify(call: (RequestObserverDelegate) -> Unit) {
        mainHandler.post {
            val observer = delegate ?: return@post
            val owner = lifecycleOwner
            if (owner != null && owner.lifecycle.currentState == Lifecycle.State.DESTROYED) {
                observer.onCompletedWhileNotObserving()
                delegate = null
            } else {
                call(observer)
            }
        }
    }

    private companion object {
        val executor = Executors.newSingleThreadExecutor()
        val mainHandler = Handler(Looper.getMainLooper())
        val client = OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()
    }
}
