/*
 * Shows followed locations as tiles sized from the screen, with an optional delete button, and
 * sends row taps and delete taps to a listener. onCreateViewHolder recomputes availableSize and
 * itemHeight before inflating, and the holder's init applies itemHeight to the root. bindItem then
 * picks a shorter height for a location with no description, temperature or icon. showDeleteButton
 * is read only in bindItem, so changing it affects only rows bound afterwards. Both click handlers
 * look up itemList at the holder's current position.
 */
package app.forecast.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.forecast.R
import app.common.UiHelper

import vn.go.fenvibex.model.ItemWeatherLocation
import vn.go.fenvibex.util.ScreenSize

class LocationFollowAdapter(
    val context: Context,
    val itemList: ArrayList<ItemWeatherLocation>): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface LocationActionListener {
        /**
         * The empty default body lets an implementer handle only deletes.
         */
        fun onItemClick(location: ItemWeatherLocation, position: Int) {}
        fun onItemDelete(location: ItemWeatherLocation, position: Int)
    }

    var listener: LocationActionListener? = null
    private var availableSize: Int = 0
    private var itemHeight : Int = 0
    /**
     * Setting this alone changes nothing on screen; rows must be rebound, for example through a
     * notify call, for buttons to appear or hide.
     */
    var showDeleteButton: Boolean = false

    override fun getItemCount(): Int {
        return itemList.size
    }

    // Item height is a third of the shorter screen side minus the side margins
    private fun computeItemSize() {
        // The margin is subtracted before dividing by three. With a shorter side of 1080 px and
        // dimen_7 at 20 px, availableSize is 1080 - 40 = 1040 and itemHeight is 1040 / 3 = 346
        // after integer division.
        val sc = ScreenSize(context)
        val screenWidth = if (sc.width > sc.height) {
            sc.height
        } else {
            sc.width
        }
        availableSize = (screenWidth)- (context.resources.getDimensionPixelSize(R.dimen.dimen_7) * 2)
        itemHeight = availableSize / 3
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is FollowViewHolder -> holder.bindItem(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        computeItemSize()
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_weather_location_follow, parent, false)
        return FollowViewHolder(itemView)
    }

    inner class FollowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                val i = this@LocationFollowAdapter.listener
                if (i != null) {
                    val location = this@LocationFollowAdapter.itemList[this.absoluteAdapterPosition]
                    i.onItemClick(location, this.absoluteAdapterPosition)
                }
            }

            itemView.findViewById<ImageView>(R.id.buttonDelete).setOnClickListener {
                val i = this@LocationFollowAdapter.listener
                if (i != null) {
                    val location = this@LocationFollowAdapter.itemList[this.absoluteAdapterPosition]
                    i.onItemDelete(location, this.absoluteAdapterPosition)
                }
            }
            // This is only the starting height. bindItem sets the height again on every bind,
            // because a recycled holder may have been shrunk to the compact size by an earlier
            // location.
            itemView.findViewById<RelativeLayout>(R.id.layoutRoot).layoutParams.height = itemHeight
            UiHelper.applyRoundedCorners(context, itemView)
        }

        fun bindItem(position: Int) {
            itemView.findViewById<ImageView>(R.id.buttonDelete).visibility = if (showDeleteButton) View.VISIBLE else View.GONE

            val location = this@LocationFollowAdapter.itemList[position]
            itemView.findViewById<TextView>(R.id.textName).text = if (location.name.isNullOrEmpty()) location.key else location.name
            // All three optional views are hidden first and shown again only when their value is
            // present. This keeps a recycled holder from showing a previous location's data.
            itemView.findViewById<ImageView>(R.id.imageIcon).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.textDescription).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.textTemperature).visibility = View.GONE

            if (!location.description.isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.textDescription).text = location.description
                itemView.findViewById<TextView>(R.id.textDescription).visibility = View.VISIBLE
            }

            if (!location.temperature.isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.textTemperature).text = location.temperature
                itemView.findViewById<TextView>(R.id.textTemperature).visibility = View.VISIBLE
            }

            if (!location.icon.isNullOrEmpty()) {
                itemView.findViewById<ImageView>(R.id.imageIcon).visibility = View.VISIBLE
                UiHelper.loadImage(
                    context, itemView.findViewById(R.id.imageIcon), location.icon)
            }

            if (!location.background.isNullOrEmpty()) {
                UiHelper.loadImage(
                    context, itemView.findViewById(R.id.imageBackground), location.background)
            } else {
                // When there is no background, the image is reset to a local drawable so a
                // recycled tile doesn't keep another location's background.
                itemView.findViewById<ImageView>(R.id.imageBackground).setImageResource(R.drawable.bg_transparent_alpha_round_no_border)
            }

            val layoutParams = itemView.findViewById<RelativeLayout>(R.id.layoutRoot).layoutParams
            // This is a compact tile for a location with no weather details. With availableSize
            // 1040 it is 1040 / 5 = 208 px tall, against 346 px for a full tile, and the info
            // block is hidden.
            if (location.description.isNullOrEmpty() && location.temperature.isNullOrEmpty() && location.icon.isNullOrEmpty()) {
                layoutParams.height = availableSize / 5
                itemView.findViewById<RelativeLayout>(R.id.layoutInfo).visibility = View.GONE
            } else {
                layoutParams.height = itemHeight
                itemView.findViewById<RelativeLayout>(R.id.layoutInfo).visibility = View.VISIBLE
            }
        }
    }

}
