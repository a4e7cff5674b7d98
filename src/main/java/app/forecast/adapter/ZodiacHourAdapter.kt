/*
 * Binds ItemZodiacHour entries into rows, each showing an icon, a name and an hour in parentheses.
 * Every item uses the same layout. Clicks go to dateClickListener with the item and its adapter
 * position.
 */
package app.forecast.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.forecast.R
import vn.go.fenvibex.model.ItemZodiacHour

class ZodiacHourAdapter(
    private val context: Context,
    val itemList: ArrayList<ItemZodiacHour>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var dateClickListener: OnZodiacHourClickListener? = null

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is ZodiacHourViewHolder) {
            holder.bind(position)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        reset()
        val v = LayoutInflater.from(context).inflate(R.layout.item_calendar_zodiac_hour, viewGroup, false)
        viewHolder = ZodiacHourViewHolder(v)
        return viewHolder
    }

    inner class ZodiacHourViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        init {
            // The listener is read when the click happens, so it can be set or replaced after the
            // holders exist.
            itemView.setOnClickListener { v ->
                if (dateClickListener != null) {
                    val date: ItemZodiacHour =
                        itemList[absoluteAdapterPosition]
                    dateClickListener!!.onZodiacHourClick(date, absoluteAdapterPosition)
                }
            }
        }

        fun bind(position: Int) {
            val item: ItemZodiacHour = itemList[position]
            // item.icon is used directly as a drawable resource id.
            itemView.findViewById<ImageView>(R.id.imageIcon).setImageResource(item.icon)
            itemView.findViewById<TextView>(R.id.textName).text = item.name
            // An hour value X is shown as "(X)".
            itemView.findViewById<TextView>(R.id.textHour).text = "("+item.hour+")"
        }
    }

    private fun reset() {
    }

    interface OnZodiacHourClickListener {
        fun onZodiacHourClick(date: ItemZodiacHour, position: Int)
    }

}
