/*
 * Loads the live event categories from the API and reports them through a callback.
 * loadLiveCategories hands the new client to the callback first, then sends an async request whose
 * handler parses the JSON reply. Every path ends in exactly one onCategoriesLoaded call: success
 * with a list, or failure with a message and code. The status code passed on is the HTTP code, not
 * the status field of the body.
 */
package vn.galnodex.ntvgo.service

import android.content.Context
import vn.galnodex.ntvgo.R
import vn.galnodex.ntvgo.model.ItemHomeCategory
import vn.galnodex.ntvgo.util.ApiHelper
import vn.galnodex.ntvgo.util.ApiJsonParser

class LiveCategoryService {
    interface CategoryCallback {
        /**
         * Called before the request is sent, so the caller gets the client first.
         */
        fun onServiceCreated(apiClient: ApiClient)
        fun onCategoriesLoaded(success: Boolean, message: String?, statusCode: Int?, items: ArrayList<ItemHomeCategory>?)
    }

    companion object {
        /**
         * Sends type=live, native=1 and content_type=event to the category endpoint.
         */
        fun loadLiveCategories(context: Context, callback: CategoryCallback?) {
            val apiClient = ApiClient(context)
            callback?.onServiceCreated(apiClient)

            val params = RequestParams()
            params.put("type", "live")
            params.put("native", "1")
            params.put("content_type", "event")

            apiClient.requestAsync(false, ApiHelper.buildUrl("category"), params, CategoryResponseHandler(callback, context))

        }

        private class CategoryResponseHandler(
            private val callback: CategoryCallback?,
            private val context: Context
        ) : ApiClient.ApiCallback {

            override fun onSuccess(statusCode: Int, body: String?) {
                val root = ApiJsonParser.parseObject(body)
                // A body that does not parse as an object is reported as empty data.
                if (root == null) {
                    callback?.onCategoriesLoaded(false, context.getString(R.string.msg_empty_data), statusCode, null)
                    return
                }

                val status = ApiJsonParser.readInt(root, "status")
                val message = ApiJsonParser.readString(root, "msg")
                // The body's own status field must be 200; otherwise its msg is passed on as the
                // failure message.
                if (status != 200) {
                    callback?.onCategoriesLoaded(false, message, statusCode, null)
                    return
                }

                val result = ApiJsonParser.readObject(root, "result")
                val data = ApiJsonParser.readArray(result, "data")
                // A missing result.data array is reported as empty data.
                if (data == null) {
                    callback?.onCategoriesLoaded(false, context.getString(R.string.msg_empty_data), statusCode, null)
                    return
                }

                val items = ArrayList<ItemHomeCategory>()
                // Items the parser rejects are skipped, so an empty or all-invalid array still
                // reports success with an empty list.
                for (i in 0 until data.length()) {
                    val itemJson = data.getJSONObject(i)
                    val item = ApiJsonParser.parseHomeCategory(itemJson)
                    if (item != null) {
                        items.add(item)
                    }
                }

                callback?.onCategoriesLoaded(true, message, statusCode, items)
            }

            override fun onFailure(code: Int) {
                // Network failures carry the failing code and a fixed network error message.
                callback?.onCategoriesLoaded(false, context.getString(R.string.msg_network_error), code, null)
            }
        }

        // Logging is turned off; nothing is recorded.
        fun logDebug(context: Context, log: String, body: String?) {
        }
    }
}
