/*
 * Turns a click on an hourly weather entry inside a menu row into a plain row click: the listener
 * gets the row's item and position, not the hour's.
 */
package app.forecast.adapter

import vn.go.fenvibex.model.ItemWeatherHours

class WeatherHoursClickRelay internal constructor(
    private val adapter: MenuAdapter,
    private val holder: MenuAdapter.WeatherViewHolder
) : WeatherHoursAdapter.OnWeatherHoursClickListener {
    override fun onWeatherHourClick(itemObj: ItemWeatherHours, position: Int) {
        adapter.listener?.onItemClick(
            adapter.itemList[holder.absoluteAdapterPosition],
            holder.absoluteAdapterPosition
        )
    }
}
