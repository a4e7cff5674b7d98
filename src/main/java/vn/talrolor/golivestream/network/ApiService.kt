/*
 * The livestream server calls: create (or update) a livestream, list the posted files, delete a
 * file. Each posts its parameters through a new RequestTask, hands the task to the caller first,
 * and reads the JSON envelope {errCode, errMsg, result}: errCode 200 means success and "result"
 * holds the data. Callbacks run on the request thread.
 */
package vn.talrolor.golivestream.network

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import vn.talrolor.golivestream.R
import vn.talrolor.golivestream.config.AppSettings
import vn.talrolor.golivestream.model.ItemFile
import vn.talrolor.golivestream.model.ItemLive
import vn.talrolor.golivestream.util.JsonUtils

class ApiService {
    interface Callback {
        fun onTaskCreated(task: RequestTask)
        /**
         * success is true only when errCode is 200 and the result parses into an ItemLive, which
         * is null otherwise. errorCode is the HTTP status when the reply is not 2xx or its body
         * gives no JSON object, and otherwise the envelope's errCode.
         */
        fun onResult(success: Boolean, message: String?, errorCode: Int?, item: ItemLive?)
    }

    interface ListResultCallback {
        fun onStart(req: RequestTask)
        /**
         * On success newCount is the size of the parsed list, not a number sent by the server.
         */
        fun onResult(isSuccess: Boolean, message: String?, newCount: Int?, data: List<ItemFile>?)
    }

    interface UploadResultCallback {
        fun onStart(req: RequestTask)
        /**
         * response is the envelope's raw result string, unparsed.
         */
        fun onResult(success: Boolean, message: String?, code: Int?, response: String?)
    }

    companion object ApiServiceHolder {
        // The server never sends the in-memory bitmap or content URI of an item, so Gson leaves them out
        private val gson: Gson = GsonBuilder().setExclusionStrategies(object : ExclusionStrategy {
            override fun shouldSkipField(f: FieldAttributes): Boolean = false
            // Any field typed as Bitmap or Uri, or a subclass of either, is skipped both when
            // reading and when writing JSON.
            override fun shouldSkipClass(clazz: Class<*>): Boolean =
                Bitmap::class.java.isAssignableFrom(clazz) || Uri::class.java.isAssignableFrom(clazz)
        }).create()

        private interface EnvelopeListener {
            fun onEnvelope(success: Boolean, message: String?, errorCode: Int?, result: String?)
        }

        private fun request(activity: Activity, url: String, params: RequestParams, onTask: (RequestTask) -> Unit, listener: EnvelopeListener) {
            val task = RequestTask(activity)
            // onTask runs before post, so the caller holds the task before any response can
            // arrive.
            onTask(task)
            task.post(url, params, object : RequestTask.ResponseListener {
                override fun onResponse(code: Int, body: String?) {
                    // Any status outside 200–299, such as 404 or 500, reports the network-error
                    // message with that status as the code and no result. The body is not read.
                    if (code < 200 || code >= 300) {
                        listener.onEnvelope(false, activity.getString(R.string.msg_network_error), code, null)
                        return
                    }
                    val json = JsonUtils.parseJsonObject(body)
                    // When JsonUtils gives no object for a 2xx body, the result is reported as
                    // empty data with the HTTP status as the code.
                    if (json == null) {
                        listener.onEnvelope(false, activity.getString(R.string.msg_empty_data), code, null)
                        return
                    }
                    val errCode = JsonUtils.optInteger(json, "errCode")
                    val errMsg = JsonUtils.optString(json, "errMsg")
                    // Success depends on errCode alone. HTTP 200 carrying errCode 500 reports
                    // failure with errMsg and errorCode 500, and result is still passed on as a
                    // string.
                    listener.onEnvelope(errCode == 200, errMsg, errCode, JsonUtils.optString(json, "result"))
                }
            })
        }

        fun createLivestream(activity: Activity, params: RequestParams, callback: Callback) {
            request(activity, AppSettings.apiConfig, params, { callback.onTaskCreated(it) }, object : EnvelopeListener {
                override fun onEnvelope(success: Boolean, message: String?, errorCode: Int?, result: String?) {
                    // A Gson error on a malformed result is caught and turns into a null item. The
                    // callback then reports failure even though errCode was 200.
                    val item = if (success) try {
                        gson.fromJson(result, ItemLive::class.java)
                    } catch (e: Exception) {
                        null
                    } else null
                    callback.onResult(success && item != null, message, errorCode, item)
                }
            })
        }

        fun fetchList(activity: Activity, params: RequestParams, callback: ListResultCallback) {
            request(activity, AppSettings.indexUrl, params, { callback.onStart(it) }, object : EnvelopeListener {
                override fun onEnvelope(success: Boolean, message: String?, errorCode: Int?, result: String?) {
                    if (!success) {
                        callback.onResult(false, message, errorCode, null)
                        return
                    }
                    val type = object : TypeToken<ArrayList<ItemFile>>() {}.type
                    val list: ArrayList<ItemFile> = try {
                        // A result of null or JSON null gives an empty list. A parse error also
                        // gives an empty list while still reporting success, so an empty list can
                        // mean either case.
                        gson.fromJson(result, type) ?: ArrayList()
                    } catch (e: Exception) {
                        ArrayList()
                    }
                    // For example, three parsed files give newCount 3.
                    callback.onResult(true, message, list.size, list)
                }
            })
        }

        fun deleteFile(activity: Activity, params: RequestParams, callback: UploadResultCallback) {
            request(activity, AppSettings.deleteUrl, params, { callback.onStart(it) }, object : EnvelopeListener {
                override fun onEnvelope(success: Boolean, message: String?, errorCode: Int?, result: String?) {
                    // Passes the envelope through unchanged, so the caller gets result as a raw
                    // string.
                    callback.onResult(success, message, errorCode, result)
                }
            })
        }
    }
}
