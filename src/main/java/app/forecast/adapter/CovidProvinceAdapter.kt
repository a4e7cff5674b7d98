/*
 * Shows a list of per-province figures with one header row above it. The constructor inserts a
 * header entry at index 0 of the caller's own list. getItemViewType returns each item's sequence,
 * and onCreateViewHolder turns type 1 into a header and any other type into a province row. The
 * isToday flag of the first province, read before the insert, decides whether the header says
 * today or yesterday.
 */
package app.forecast.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.forecast.R
import vn.go.fenvibex.model.ItemCovidProvince

class CovidProvinceAdapter(private val context: Context, private val itemList: ArrayList<ItemCovidProvince>)
    : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {
    private var listener: OnProvinceClickListener? = null
    private var todayFlag = false

    /**
     * An empty list gets no header, and todayFlag stays false. Because itemList is the caller's
     * ArrayList, the caller sees the inserted row too.
     */
    init {
        if(itemList.isEmpty() == false) {
            val firstProvince = itemList.get(0)
            // A null isToday counts as false.
            todayFlag = if(firstProvince.isToday == null) false else firstProvince.isToday!!
            // This entry must report sequence 1 so that getItemViewType sends it to
            // HeaderViewHolder.
            itemList.add(0, ItemCovidProvince(1, ""))
        }
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * The sequence doubles as the view type, so any item whose sequence is 1 is drawn with the
     * header layout.
     */
    override fun getItemViewType(position: Int): Int {
        val item: ItemCovidProvince = itemList.get(position)
        return item.sequence
    }

    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        if(holder is HeaderViewHolder) {
            holder.bind(position)
        } else if(holder is ProvinceViewHolder) {
            holder.bind(position)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        val viewHolder: androidx.recyclerview.widget.RecyclerView.ViewHolder
        if(viewType == 1) {
            val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_covid_province_header, viewGroup, false)
            viewHolder = HeaderViewHolder(v)
        } else {
            val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_covid_province, viewGroup, false)
            viewHolder = ProvinceViewHolder(v)
        }
        return viewHolder
    }

    inner class HeaderViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val textYesterday = itemView.findViewById<TextView>(R.id.textYesterday)
        private val textYesterdayDie = itemView.findViewById<TextView>(R.id.textYesterdayDie)

        fun bind(position: Int) {
            // The header labels depend only on todayFlag. The position is not used.
            textYesterday.text = context.getString(if(todayFlag) R.string.today else R.string.yesterday)
            textYesterdayDie.text = context.getString(if(todayFlag) R.string.today_die else R.string.yesterday_die)
        }
    }

    inner class ProvinceViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val textOrder = itemView.findViewById<TextView>(R.id.textOrder)
        private val textName = itemView.findViewById<TextView>(R.id.textName)
        private val textYesterday = itemView.findViewById<TextView>(R.id.textYesterday)
        private val textTotal = itemView.findViewById<TextView>(R.id.textTotal)
        private val textDie = itemView.findViewById<TextView>(R.id.textDie)
        private val textYesterdayDie = itemView.findViewById<TextView>(R.id.textYesterdayDie)

        init {
            // Only province rows report clicks. The position includes the header at index 0, so
            // the province's index in the caller's original data is position - 1.
            itemView.setOnClickListener { v ->
                if (listener != null) {
                    val item: ItemCovidProvince =
                        itemList[absoluteAdapterPosition]
                    listener!!.onProvinceClick(item, absoluteAdapterPosition)
                }
            }
        }

        fun bind(position: Int) {
            val item: ItemCovidProvince = itemList[position]
            // order is converted to text. The count fields are assigned as they are.
            textOrder.text = item.order.toString()
            textName.text = item.name
            textYesterday.text = item.yesterdayNumber
            textTotal.text = item.totalNumber
            textDie.text = item.dieNumber
            textYesterdayDie.text = item.yesterdayDieNumber
        }
    }

    interface OnProvinceClickListener {
        fun onProvinceClick(item: ItemCovidProvince, position: Int)
    }

}
