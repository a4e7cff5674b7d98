/*
 * Wraps org.json lookups so callers get null or 0 instead of exceptions. Each getter first checks
 * that the key exists and is not JSON null, then reads it, printing and swallowing any
 * JSONException.
 */
package vn.go.fenvibex.util

import org.json.JSONException
import org.json.JSONObject

class JsonHelper {
    companion object {
        private fun hasKey(json: JSONObject?, key: String?): Boolean {
            return (json != null && key != null && json.has(key) && !json.isNull(key))
        }

        fun optString(json: JSONObject?, key: String): String? {
            if (!hasKey(json, key)) return null
            var value: String? = null
            try {
                if (json != null) {
                    value = json.getString(key)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return value
        }

        fun optInteger(json: JSONObject?, key: String): Int? {
            // An absent key, a JSON null or an unreadable value all give 0, so callers cannot tell
            // these apart from a stored 0.
            if (!hasKey(json, key)) return 0
            var value: Int? = 0
            try {
                if (json != null) {
                    value = json.getInt(key)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return value
        }

        fun parseJson(string: String?): JSONObject? {
            // Returns null for null, empty or malformed input.
            if (string == null || string.isEmpty()) {
                return null
            }

            var json: JSONObject? = null
            try {
                json = JSONObject(string)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return json
        }
    }
}
