/*
 * Lists hourly forecast rows showing hour, rain, temperature and an icon from ItemWeatherHours.
 * The compact flag clears the row and icon backgrounds and tightens the padding. It is checked
 * only when a holder is created, so it must be set before rows are first laid out, and holders
 * made earlier keep their normal look. Taps go to the optional listener with the item and its
 * current position.
 */
package app.forecast.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.R.color as ColorRes
import app.R.layout as LayoutRes
import app.resource.ViewIds
import app.common.UiHelper
import vn.go.fenvibex.model.ItemWeatherHours

class WeatherHoursAdapter(
    val context: Context,
    val itemList: ArrayList<ItemWeatherHours>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var listener: OnWeatherHoursClickListener? = null
    /**
     * Read in the holder's init rather than at bind, so changing it later does not restyle holders
     * that already exist or are reused.
     */
    var compact = false

    interface OnWeatherHoursClickListener {
        fun onWeatherHourClick(itemObj: ItemWeatherHours, position: Int)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is WeatherHoursViewHolder) {
            holder.bindHour(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        prepareInflation()
        val view: View = LayoutInflater.from(context).inflate(
            LayoutRes.item_weather_hours_view, parent, false
        )
        return WeatherHoursViewHolder(view)
    }

    private fun prepareInflation() {}

    inner class WeatherHoursViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                if (listener != null) {
                    listener!!.onWeatherHourClick(itemList[absoluteAdapterPosition], absoluteAdapterPosition)
                }
            }

            // Compact rows get transparent backgrounds on the root and icon layouts. The root's
            // padding is replaced by a 2-pixel right padding only, overriding whatever padding the
            // layout gave it.
            if (compact) {
                itemView.findViewById<LinearLayout>(ViewIds.layoutRoot).setBackgroundResource(
                    ColorRes.transparent
                )
                itemView.findViewById<LinearLayout>(ViewIds.layoutIcon).setBackgroundResource(
                    ColorRes.transparent
                )
                itemView.findViewById<LinearLayout>(ViewIds.layoutRoot).setPadding(
                    0, 0, 2, 0
                )
            }

        }

        fun bindHour(position: Int) {
            val itemObj: ItemWeatherHours = itemList[position]
            // Values are shown exactly as stored in the item; the holder does no formatting of its
            // own.
            itemView.findViewById<TextView>(ViewIds.textHour).text = itemObj.hour
            itemView.findViewById<TextView>(ViewIds.textRain).text = itemObj.rain
            itemView.findViewById<TextView>(ViewIds.textTemperature).text =
                itemObj.temperature

            UiHelper.loadImage(
                context,
                itemView.findViewById<ImageView>(ViewIds.imageIcon), itemObj.icon
            )
        }
    }
}
