/*
 * Null-tolerant wrappers around org.json. parseJsonObject gives null for empty or malformed text.
 * The opt getters first check that the object and key exist and the value is not JSON null, and
 * they print and absorb JSONException.
 */
package vn.talrolor.golivestream.util

import org.json.JSONException
import org.json.JSONObject

class JsonUtils {
    companion object {
        private fun hasValidKey(jsonObject: JSONObject?, key: String?): Boolean {
            return jsonObject != null && key != null && jsonObject.has(key) && !jsonObject.isNull(key)
        }

        /**
         * Falls back to 0, not null, for a missing key, a JSON null or a value that cannot be read
         * as an integer.
         */
        fun optInteger(jsonObject: JSONObject?, key: String): Int? {
            return if (!hasValidKey(jsonObject, key)) 0
            else try {
                jsonObject?.getInt(key)
            } catch (e1: JSONException) {
                e1.printStackTrace()
                0
            }
        }

        fun parseJsonObject(jsonText: String?): JSONObject? {
            return if (jsonText.isNullOrEmpty()) null
            else try {
                JSONObject(jsonText)
            } catch (e: JSONException) {
                e.printStackTrace()
                null
            }
        }

        /**
         * Gives null for a missing key or a JSON null.
         */
        fun optString(jsonObject: JSONObject?, key: String): String? {
            return if (!hasValidKey(jsonObject, key)) null
            else
                try {
                    jsonObject?.getString(key)
                } catch (e1: JSONException) {
                    e1.printStackTrace()
                    null
                }
            }
        }
    }
