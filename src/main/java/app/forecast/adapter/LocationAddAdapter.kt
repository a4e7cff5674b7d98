/*
 * Shows a list of ItemWeatherLocation as rows that display only a name, and passes row taps to an
 * optional listener. onCreateViewHolder inflates one row layout per holder, and onBindViewHolder
 * fills in the name from itemList at the bound position. The holder's click handler reads the same
 * itemList at the holder's current position. The list is read live, so any change to it must be
 * followed by the matching notify call.
 */
package app.forecast.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.forecast.R

import vn.go.fenvibex.model.ItemWeatherLocation

class LocationAddAdapter(
    private val context: Context,
    val itemList: ArrayList<ItemWeatherLocation>): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnLocationClickListener {
        fun onLocationClick(location: ItemWeatherLocation, position: Int)
    }

    /**
     * When null, taps are ignored. It can be set or replaced at any time because the click handler
     * reads it only when a tap happens.
     */
    var listener: OnLocationClickListener? = null

    override fun getItemCount(): Int {
        return itemList.size
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is AddViewHolder -> holder.bindName(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        this.beforeCreateViewHolder()
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_weather_location_add, parent, false)
        return AddViewHolder(itemView)
    }
    private fun beforeCreateViewHolder() {}

    inner class AddViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                val i = this@LocationAddAdapter.listener
                if (i != null) {
                    // The position is read at click time rather than captured at bind, so a row
                    // that has moved still reports the entry it now shows.
                    val location = this@LocationAddAdapter.itemList[this.absoluteAdapterPosition]
                    i.onLocationClick(location, this.absoluteAdapterPosition)
                }
            }
        }

        fun bindName(position: Int) {
            val itemData = this@LocationAddAdapter.itemList[position]
            itemView.findViewById<TextView>(R.id.textName).text = itemData.name
        }
    }
}
