/*
 * Lists daily forecasts, one row per ItemWeatherDays. Each row shows day and date on two lines, a
 * description, max/min temperature and an icon loaded through UiHelper. Row taps go to listener
 * with the item and its position.
 */
package app.forecast.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.R.layout as LayoutRes
import app.resource.ViewIds
import app.common.UiHelper
import vn.go.fenvibex.model.ItemWeatherDays

class WeatherDaysAdapter(
    val context: Context,
    val itemList: ArrayList<ItemWeatherDays>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The setter is private, so only code in this class can assign a listener; while it is null,
     * row taps do nothing.
     */
    var listener: OnWeatherDaysClickListener? = null
        private set

    interface OnWeatherDaysClickListener {
        fun onWeatherDayClick(itemObj: ItemWeatherDays, position: Int)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is WeatherDaysViewHolder) {
            holder.bindDay(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        prepareInflation()
        val view: View =
            LayoutInflater.from(context).inflate(LayoutRes.item_weather_days_view,
                parent, false
            )
        return WeatherDaysViewHolder(view)
    }

    private fun prepareInflation() {}

    inner class WeatherDaysViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // The position is taken at tap time, so it matches the item's current place in
            // itemList.
            itemView.setOnClickListener {
                if (listener != null) {
                    listener!!.onWeatherDayClick(itemList[absoluteAdapterPosition], absoluteAdapterPosition)
                }
            }
        }

        fun bindDay(position: Int) {
            val itemObj: ItemWeatherDays = itemList[position]

            // Day and date are joined by a comma and a line break, so the date always sits on a
            // second line.
            val textDate = itemObj.day + ",\n" + itemObj.date

            itemView.findViewById<TextView>(ViewIds.textDate).text = textDate
            itemView.findViewById<TextView>(ViewIds.textDescription).text =
                itemObj.description
            // Values are joined as given, max first: "30" and "24" give "30/24". No unit is added
            // here.
            val textTemperature = itemObj.max + "/" + itemObj.min
            itemView.findViewById<TextView>(ViewIds.textTemperatureMinMax)
                .setText(textTemperature)

            UiHelper.loadImage(
                context,
                itemView.findViewById<ImageView>(ViewIds.imageIcon), itemObj.icon
            )
        }
    }
}
