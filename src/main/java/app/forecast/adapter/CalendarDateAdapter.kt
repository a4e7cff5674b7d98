/*
 * Turns a list of ItemDate into calendar day cells, one cell layout per holder. onBindViewHolder
 * passes the position to DateViewHolder.bind, which restyles the whole cell from that item: solar
 * day, lunar day, event icon, zodiac circle and selection state. Clicks go to dateClickListener.
 * selectedDate is read only while a cell is bound, so a change shows up only in cells that are
 * rebound afterwards.
 */
package app.forecast.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.forecast.R
import app.common.UiHelper
import vn.go.fenvibex.model.ItemDate
import vn.go.fenvibex.util.DateUtil

class CalendarDateAdapter(
    val context: Context,
    val itemList: ArrayList<ItemDate>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var dateClickListener: OnDateClickListener? = null
    /**
     * The values are read as [day, month, year], in that order, and compared with ItemDate.date,
     * month and year. The array must hold at least three elements.
     */
    var selectedDate: IntArray? = null

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is DateViewHolder) {
            holder.bind(position)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        reset()
        val v = LayoutInflater.from(context).inflate(R.layout.item_calendar_month_date, viewGroup, false)
        viewHolder = DateViewHolder(v)
        return viewHolder
    }

    inner class DateViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * Rounded corners are applied once, when the holder is created, not on every bind.
         */
        init {
            itemView.setOnClickListener { v ->
                if (dateClickListener != null) {
                    val date: ItemDate =
                        itemList[absoluteAdapterPosition]
                    dateClickListener!!.onDateClick(date, absoluteAdapterPosition)
                }
            }
            val layoutRoot = itemView.findViewById<LinearLayout>(R.id.layoutRoot)
            UiHelper.applyRoundedCorners(
                context,
                layoutRoot,
                R.dimen.dimen_10,
            )
        }

        fun bind(position: Int) {
            val dateItem: ItemDate = itemList[position]
            // Holders are recycled, so the root is made visible and the zodiac view hidden here
            // before either can be shown again. Otherwise the previous date's state would carry
            // over.
            itemView.findViewById<LinearLayout>(R.id.layoutRoot).visibility = View.VISIBLE
            itemView.findViewById<View>(R.id.viewZodiac).setVisibility(View.GONE)
            itemView.findViewById<TextView>(R.id.textDate).text = dateItem.date.toString()
            // Only lunar day 1 adds the lunar month. For example, lunarDate 1 with lunarMonth 8
            // shows "1/8", and lunarDate 15 shows "15".
            if (dateItem.lunarDate != 1) {
                itemView.findViewById<TextView>(R.id.textLunarDate).setText(dateItem.lunarDate.toString())
            } else {
                val s: String = dateItem.lunarDate.toString() + "/" + dateItem.lunarMonth
                itemView.findViewById<TextView>(R.id.textLunarDate).setText(s)
            }

            // The event icon is hidden first and shown again below only for a date with a
            // non-empty event.
            itemView.findViewById<ImageView>(R.id.imageEvent).visibility = View.GONE

            val otherMonth = dateItem.otherMonth
            // When otherMonth is null, this block sets no text colour and no event icon.
            if (otherMonth != null) {
                if (otherMonth) {
                    // Day of another month
                    UiHelper.setTextColorHex(itemView.findViewById<TextView>(R.id.textDate), "#767678")
                    UiHelper.setTextColorHex(itemView.findViewById<TextView>(R.id.textLunarDate), "#767678")

                    if (dateItem.event.isNotEmpty()) {
                        itemView.findViewById<ImageView>(R.id.imageEvent).visibility = View.VISIBLE
                        itemView.findViewById<ImageView>(R.id.imageEvent).setImageResource(R.drawable.ic_date_event_disable)
                    }
                } else {
                    // Day of this month
                    var textColor: String
                    // These are the indices 6 + 7k for k from 0 to 5, so they cover cells 0 to 41.
                    // For example, position 13 gives 13 mod 7 = 6.
                    if(position == 6 || position == 13 || position == 20 || position == 27 || position == 34 || position == 41) {
                        // Column Weekend
                        textColor = "#FD7E9C"
                    } else {
                        textColor = "#FFFFFF"
                    }
                    UiHelper.setTextColorHex(itemView.findViewById<TextView>(R.id.textDate), textColor)
                    UiHelper.setTextColorHex(itemView.findViewById<TextView>(R.id.textLunarDate), "#A8A8AA")

                    if (dateItem.event.isNotEmpty()) {
                        itemView.findViewById<ImageView>(R.id.imageEvent).visibility = View.VISIBLE
                        itemView.findViewById<ImageView>(R.id.imageEvent).setImageResource(R.drawable.ic_date_event)
                    }
                }
            }

            // Zodiac
            if (dateItem.zodiacType != null) {
                // -1 means "no circle". A zodiacType that matches neither the favorable nor the
                // unfavorable type leaves viewZodiac hidden. Both branches dereference otherMonth
                // with !!, so it must be non-null whenever zodiacType is set.
                var resId = -1
                if (dateItem.zodiacType == DateUtil.getTypeFavorable()) {
                    if (dateItem.otherMonth!!) {
                        resId = R.drawable.date_circle_zodiac_disable
                    } else {
                        resId = R.drawable.date_circle_zodiac
                    }
                } else if (dateItem.zodiacType == DateUtil.getTypeUnfavorable()) {
                    if (dateItem.otherMonth!!) {
                        resId = R.drawable.date_circle_black_zodiac_disable
                    } else {
                        resId = R.drawable.date_circle_black_zodiac
                    }
                }
                if (resId != -1) {
                    itemView.findViewById<View>(R.id.viewZodiac).visibility = View.VISIBLE
                    itemView.findViewById<View>(R.id.viewZodiac)
                        .setBackground(ContextCompat.getDrawable(context, resId))
                }
            }

            // The selection is cleared first because of recycling. It is set again only for a
            // current-month cell whose day, month and year all match selectedDate, so an
            // adjacent-month day with the same numbers is never highlighted.
            itemView.findViewById<LinearLayout>(R.id.layoutRoot).isSelected = false
            if (selectedDate != null) {
                if(!(dateItem.otherMonth!!) && dateItem.date == selectedDate!![0] && dateItem.month == selectedDate!![1] && dateItem.year == selectedDate!![2]) {
                    itemView.findViewById<LinearLayout>(R.id.layoutRoot).isSelected = true
                }
            }
        }
    }

    private fun reset() {

    }

    /**
     * Gets the bound item and its adapter position, which is the same index into itemList.
     */
    interface OnDateClickListener {
        fun onDateClick(date: ItemDate, position: Int)
    }

}
