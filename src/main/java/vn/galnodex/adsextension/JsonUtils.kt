/*
 * Null-tolerant helpers over org.json that parse a string into a JSONObject and read int or string
 * fields. They return a default instead of throwing when the object, key or value is missing, null
 * or malformed.
 */
package vn.galnodex.adsextension

import org.json.JSONException
import org.json.JSONObject

class JsonUtils {

    companion object {
        /**
         * A key mapped to JSON null counts as absent.
         */
        private fun hasKey(obj: JSONObject?, key: String?): Boolean {
            return obj != null && key != null && obj.has(key) && !obj.isNull(key)
        }
        /**
         * Returns 0 for a null object, a missing key, or a value that cannot be read as an int,
         * such as "abc".
         */
        fun optInt(obj: JSONObject?, param: String): Int? {
            return if (!hasKey(obj, param)) 0 else {
                try { obj?.getInt(param) }
                catch (e: JSONException) { e.printStackTrace(); 0 }
            }
        }
        fun parseJson(param: String?): JSONObject? {
            // Null or empty input gives null, as does invalid JSON.
            return if (param.isNullOrEmpty()) null
            else {
                try {
                    JSONObject(param)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    null
                }
            }
        }
        fun optString(obj: JSONObject?, param: String): String? {
            // Returns null for a null object or a missing or null key.
            return if (!hasKey(obj, param)) null else {
                try { obj?.getString(param) }
                catch (e: JSONException) {
                    e.printStackTrace()
                    null
                }
            }
        }
    }
}
