package app.listener

import vn.go.fenvibex.model.ItemWeatherLocation

/** Told when a weather location is picked, added or removed in the location sheets. */
interface LocationSelectionListener {
    fun onLocationSelected(itemObj: ItemWeatherLocation) {}
    fun onLocationAdded(itemObj: ItemWeatherLocation) {}
    fun onLocationRemoved(itemObj: ItemWeatherLocation) {}
}
