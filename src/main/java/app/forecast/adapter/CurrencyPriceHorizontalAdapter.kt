/*
 * Shows currency prices in item_currency_price_horizontal rows filled with icon, code, money and
 * sell values from the caller's list. An optional highlighted style is fixed per adapter and
 * applied once per holder at creation, not on every bind. Clicks go to the listener, which can be
 * a CurrencyClickRelay that passes them on as menu-row clicks.
 */
package app.forecast.adapter

import android.content.Context
import android.graphics.Color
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
import vn.go.fenvibex.model.ItemCurrencyPrice

class CurrencyPriceHorizontalAdapter(
    val context: Context,
    val itemList: ArrayList<ItemCurrencyPrice>,
    val highlighted: Boolean = false
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Public and settable, unlike in CurrencyPriceAdapter and GoldPriceAdapter; a click does
     * nothing while it is null.
     */
    var listener: OnHorizontalItemClickListener? = null

    interface OnHorizontalItemClickListener {
        fun onItemClick(itemObj: ItemCurrencyPrice, position: Int)
    }

    private fun ensureInitialized() {
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HorizontalPriceViewHolder) {
            holder.bind(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        ensureInitialized()
        val view = LayoutInflater.from(context)
            .inflate(LayoutRes.item_currency_price_horizontal, parent, false)
        return HorizontalPriceViewHolder(view)
    }

    inner class HorizontalPriceViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        init {
            // Attached once here rather than in bind because holders are recycled; the position is
            // read when the click happens, so it follows moved rows.
            view.setOnClickListener {
                listener?.onItemClick(
                    itemList[absoluteAdapterPosition],
                    absoluteAdapterPosition
                )
            }
            // Highlighted rows get a transparent background, grey code and title labels, black
            // values and a visible divider; otherwise the layout's own styling is left untouched.
            if (highlighted) {
                view.findViewById<LinearLayout>(ViewIds.layoutRoot)
                    .setBackgroundResource(ColorRes.transparent)
                view.findViewById<TextView>(ViewIds.textCode)
                    .setTextColor(Color.parseColor("#474747"))
                view.findViewById<TextView>(ViewIds.textMoneyTitle)
                    .setTextColor(Color.parseColor("#474747"))
                view.findViewById<TextView>(ViewIds.textSellTitle)
                    .setTextColor(Color.parseColor("#474747"))
                view.findViewById<TextView>(ViewIds.textMoney)
                    .setTextColor(Color.parseColor("#000000"))
                view.findViewById<TextView>(ViewIds.textSell)
                    .setTextColor(Color.parseColor("#000000"))
                view.findViewById<View>(ViewIds.viewLine).visibility = View.VISIBLE
            }
        }

        fun bind(position: Int) {
            val itemObj = itemList[position]
            UiHelper.loadRoundedImage(context, itemView.findViewById<ImageView>(ViewIds.imageIcon), itemObj.icon, true)
            // Nulls become empty text so recycled rows don't show stale values.
            itemView.findViewById<TextView>(ViewIds.textCode).text = itemObj.code ?: ""
            itemView.findViewById<TextView>(ViewIds.textMoney).text = itemObj.money ?: ""
            itemView.findViewById<TextView>(ViewIds.textSell).text = itemObj.sell ?: ""
        }
    }
}
