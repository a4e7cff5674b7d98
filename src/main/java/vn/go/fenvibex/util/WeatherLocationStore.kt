/*
 * Persists a list of weather locations and a few app settings in the default SharedPreferences.
 * Locations are stored as one string under KEY_LOCATION, with each entry written as key_name and
 * the entries joined by commas. Every add or remove reads the whole list, edits it in memory and
 * writes it all back. Entries are matched by key only. Writes use apply, so later reads see the
 * new value at once while the disk write happens in the background.
 */
package vn.go.fenvibex.util

import android.content.Context
import android.text.TextUtils
import androidx.preference.PreferenceManager
import vn.go.fenvibex.model.ItemWeatherLocation

class WeatherLocationStore {
    companion object {
        fun saveLocations(context: Context, items: ArrayList<ItemWeatherLocation>?) {
            // A null or empty list is saved as an empty string, which getLocations reads back as
            // null.
            var data = ""
            if (items != null && items.isNotEmpty()) {
                val array = ArrayList<String>()
                for (item in items) {
                    val itemString = item.key + "_" + item.name
                    array.add(itemString)
                }
                data = TextUtils.join(",", array)
            }

            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = sharedPreferences.edit()
            editor.putString("KEY_LOCATION", data)
            editor.apply()
        }

        fun addLocation(context: Context, itemObj: ItemWeatherLocation): Boolean {
            return addLocationWithPosition(context, itemObj, false)
        }

        fun addLocationWithPosition(
            context: Context,
            itemObj: ItemWeatherLocation,
            istop: Boolean
        ): Boolean {
            var items = getLocations(context)
            // A location whose key is already stored is rejected with false, and nothing is
            // written.
            if (containsLocation(context, itemObj)) return false

            if (items == null) {
                items = ArrayList()
            }

            // istop puts the new location first; otherwise it goes last.
            if (istop) {
                items.add(0, itemObj)
            } else {
                items.add(itemObj)
            }

            saveLocations(context, items)
            return true
        }

        fun removeLocation(context: Context, itemObj: ItemWeatherLocation) {
            val items = getLocations(context) ?: return
            for (item in items) {
                if (item.key == itemObj.key) {
                    // The loop breaks right after removing, so iteration never continues over the
                    // changed list, and only the first matching key is removed.
                    items.remove(item)
                    saveLocations(context, items)
                    break
                }
            }
        }

        private fun getLocationString(context: Context): String? {
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            return sharedPreferences.getString("KEY_LOCATION", null)
        }

        fun getLocations(context: Context): ArrayList<ItemWeatherLocation>? {
            val locationStringValue = getLocationString(context)
                ?: return null

            if (locationStringValue.isEmpty()) return null

            val array = locationStringValue.split(",").toTypedArray()
            val merged = ArrayList<String>()
            for (part in array) {
                // A piece without an underscore is taken as the tail of a name that contained a
                // comma and is rejoined to the previous entry. For "1_Alpha,2_Beta, Gamma" the
                // pieces are "1_Alpha", "2_Beta" and " Gamma", which gives "2_Beta, Gamma".
                if (!part.contains("_") && merged.isNotEmpty()) {
                    merged[merged.size - 1] = merged[merged.size - 1] + "," + part
                } else {
                    merged.add(part)
                }
            }
            val items = ArrayList<ItemWeatherLocation>()
            for (arrString in merged) {
                // Splitting only at the first underscore lets names contain underscores. A piece
                // with no underscore gives one part and is skipped.
                val arrKey = arrString.split("_", limit = 2).toTypedArray()
                if (arrKey.size >= 2) {
                    items.add(ItemWeatherLocation(arrKey[0], arrKey[1]))
                }
            }

            return items
        }

        private fun containsLocation(context: Context, loc: ItemWeatherLocation?): Boolean {
            val items = getLocations(context) ?: return false

            for (item in items) {
                if (item.key == loc?.key) {
                    return true
                }
            }

            return false
        }

        fun setAppKey(context: Context, appKey: String) {
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = sharedPreferences.edit()
            editor.putString("KEY_APP", appKey)
            editor.apply()
        }

        fun getAppKey(context: Context): String? {
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            // A missing app key reads as an empty string, while a missing version reads as 1.
            return sharedPreferences.getString("KEY_APP", "")
        }

        fun getVersion(context: Context): Int {
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            return sharedPreferences.getInt("KEY_VERSION", 1)
        }

        fun setVersion(context: Context, appKey: Int) {
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = sharedPreferences.edit()
            editor.putInt("KEY_VERSION", appKey)
            editor.apply()
        }
    }
}
