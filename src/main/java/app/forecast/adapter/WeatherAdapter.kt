/*
 * Renders one ItemWeather as a vertical list of up to three sections: general information, an
 * hourly forecast and a daily forecast. The constructor splits the given ItemWeather into one
 * entry per section, each tagged with a view type, and skips parts that are null or empty.
 * getItemViewType hands that tag to onCreateViewHolder, which picks the layout and holder class.
 * The hourly and daily holders each host a nested RecyclerView and build a new child adapter on
 * every bind. Sections are fixed at construction, so new data needs a new WeatherAdapter.
 */
package app.forecast.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.forecast.R
import app.common.UiHelper

import vn.go.fenvibex.model.ItemWeather
import vn.go.fenvibex.util.GridSpacingItemDecoration

class WeatherAdapter(
    val context: Context,
    private val itemWeather: ItemWeather): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Entries are built once in init, in the fixed order general, hours, days, with missing
     * sections closing up. For example, with no generalInfo but both lists present, hours is at
     * position 0 and days at position 1.
     */
    private var itemList = ArrayList<ItemWeather>()

    // View types: 1 = general info, 2 = hourly list, 3 = daily list
    init {
        itemList.clear()
        if (itemWeather.generalInfo != null) {
            itemList.add(ItemWeather(1, itemWeather.generalInfo))
        }
        // Comparing with true treats a null list the same as an empty one, so that section is left
        // out.
        if (itemWeather.hourList?.isNotEmpty() == true) {
            itemList.add(ItemWeather(2, null, itemWeather.hourList))
        }
        if (itemWeather.dayList?.isNotEmpty() == true) {
            itemList.add(ItemWeather(3, null, null, itemWeather.dayList))
        }
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun getItemViewType(position: Int): Int {
        val weather = itemList[position]
        return weather.viewType
    }

    /**
     * Each holder was created for its entry's view type, so each branch reads the field that its
     * section's entry carries.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is GeneralViewHolder -> holder.bindGeneral(position)
            is HoursViewHolder -> holder.bindHours(position)
            is DaysViewHolder -> holder.bindDays(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        this.beforeCreateViewHolder()
        when (viewType) {
            1 -> {
                val itemView = LayoutInflater.from(context).inflate(R.layout.item_weather_general, parent, false)
                return GeneralViewHolder(itemView)
            }
            2 -> {
                val itemView = LayoutInflater.from(context).inflate(R.layout.item_weather_hours, parent, false)
                return HoursViewHolder(itemView)
            }
            3 -> {
                // The daily section reuses the hourly layout; only the holder class, and so the
                // nested list setup, differs.
                val itemView = LayoutInflater.from(context).inflate(R.layout.item_weather_hours, parent, false)
                return DaysViewHolder(itemView)
            }
            else -> {
                val itemView = LayoutInflater.from(context).inflate(R.layout.item_weather_general, parent, false)
                return GeneralViewHolder(itemView)
            }
        }
    }

    private fun beforeCreateViewHolder() {}

    inner class GeneralViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindGeneral(position: Int) {
            val weather = itemList[position]
            val general = weather.generalInfo
            // Holders are recycled, so visibility is set both ways. The root goes GONE here and
            // VISIBLE below; otherwise a root hidden earlier would stay hidden.
            if (general == null) {
                itemView.findViewById<LinearLayout>(R.id.layoutRoot).visibility = View.GONE
                return
            }

            itemView.findViewById<LinearLayout>(R.id.layoutRoot).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.textDescription).text = general.description
            itemView.findViewById<TextView>(R.id.textTemperature).text = general.temperature

            // Shown as max before min; for example "32°" and "25°" give "32°/25°".
            val sMinMax = general.max + "/" + general.min
            itemView.findViewById<TextView>(R.id.textTemperatureMinMax).text = sMinMax
            itemView.findViewById<TextView>(R.id.textAirQuality).text = general.airQuality
            itemView.findViewById<TextView>(R.id.textAirQualityDescription).text = "(" + general.airQualityDescription + ")"
            itemView.findViewById<TextView>(R.id.textHumidity).text = general.humidity
            itemView.findViewById<TextView>(R.id.textUV).text = general.uv
            itemView.findViewById<TextView>(R.id.textUVDescription).text = "(" + general.uvDescription + ")"
            itemView.findViewById<TextView>(R.id.textWind).text = general.wind

            UiHelper.loadImage(
                context, itemView.findViewById(R.id.imageIcon), general.icon)
        }
    }

    inner class HoursViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindHours(position: Int) {
            val weather = itemList[position]
            val hours = weather.hourList
            if (hours.isNullOrEmpty()) {
                itemView.findViewById<LinearLayout>(R.id.layoutRoot).visibility = View.GONE
                return
            }
            itemView.findViewById<LinearLayout>(R.id.layoutRoot).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.textBoxTitle).text = "THEO GIỜ"
            val spaceItem = context.resources.getDimensionPixelSize(R.dimen.space_item)
            val itemDecoration = GridSpacingItemDecoration(spaceItem, 1, true)
            // Hours scroll as a horizontal strip, while days use a one-column vertical grid.
            val layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            itemView.findViewById<RecyclerView>(R.id.recyclerView).apply {
                setNestedScrollingEnabled(true)
                setHasFixedSize(true)
                setItemAnimator(DefaultItemAnimator())
            }
            // A new child adapter and layout manager are created on every bind, so rebinding
            // replaces the nested list's contents entirely.
            val adapter = WeatherHoursAdapter(context, hours)
            // The nested RecyclerView survives recycling, so the decoration is added only when
            // none is present. Adding it on every bind would stack the spacing.
            if (itemView.findViewById<RecyclerView>(R.id.recyclerView).itemDecorationCount == 0) {
                itemView.findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(itemDecoration)
            }
            itemView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
            itemView.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        }
    }

    inner class DaysViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindDays(position: Int) {
            val weather = itemList[position]
            val days = weather.dayList
            if (days.isNullOrEmpty()) {
                itemView.findViewById<LinearLayout>(R.id.layoutRoot).visibility = View.GONE
                return
            }
            itemView.findViewById<LinearLayout>(R.id.layoutRoot).visibility = View.VISIBLE

            itemView.findViewById<TextView>(R.id.textBoxTitle).text = "THEO NGÀY"

            val spaceItem = context.resources.getDimensionPixelSize(R.dimen.space_item)
            val itemDecoration = GridSpacingItemDecoration(spaceItem, 1)
            // A GridLayoutManager with one span lays the days out in a single vertical column.
            val layoutManager = GridLayoutManager(context, 1)
            itemView.findViewById<RecyclerView>(R.id.recyclerView).apply {
                setNestedScrollingEnabled(true)
                setHasFixedSize(true)
                setItemAnimator(DefaultItemAnimator())
            }
            val adapter = WeatherDaysAdapter(context, days)
            // Same guard as in the hourly section, so spacing doesn't pile up across rebinds.
            if (itemView.findViewById<RecyclerView>(R.id.recyclerView).itemDecorationCount == 0) {
                itemView.findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(itemDecoration)
            }
            itemView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
            itemView.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        }
    }
}
