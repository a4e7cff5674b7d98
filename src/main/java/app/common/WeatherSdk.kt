/*
 * Saves the given app key and a fixed version value in the location store, then adds one location
 * built from that key only when the store has none.
 */
package app.common

import android.content.Context
import vn.go.fenvibex.model.ItemWeatherLocation
import vn.go.fenvibex.util.WeatherLocationStore

class WeatherSdk {
    companion object Initializer {
        fun initialize(context: Context, appKey: String) {
            WeatherLocationStore.setAppKey(context, appKey)
            WeatherLocationStore.setVersion(context, getUpdateInterval())
            val default = ItemWeatherLocation(appKey, "")
            // A null list and an empty list both count as no locations, so repeat calls leave a
            // stored list unchanged.
            val locations = WeatherLocationStore.getLocations(context)
            // Seed a default location when none is stored yet
            if (locations.isNullOrEmpty()) {
                WeatherLocationStore.addLocation(context, default)
            }
        }

        private fun getUpdateInterval(): Int {
            return 4
        }
    }
}
