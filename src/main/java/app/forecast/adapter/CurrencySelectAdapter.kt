/*
 * Lists currencies as item_currency_select rows showing icon, name and code from the caller's
 * list, held without copying. Each holder sets its click handler once and reports the entry at its
 * current position to the listener, if one is set.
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
import vn.go.fenvibex.model.ItemCurrencyPrice

class CurrencySelectAdapter(
    val context: Context,
    val itemList: ArrayList<ItemCurrencyPrice>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Settable from outside; clicks are dropped while it is null.
     */
    var listener: OnCurrencySelectClickListener? = null

    interface OnCurrencySelectClickListener {
        fun onItemClick(itemObj: ItemCurrencyPrice, position: Int)
    }

    private fun ensureInitialized() {
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CurrencySelectViewHolder) {
            holder.bind(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        ensureInitialized()
        val view =
            LayoutInflater.from(context).inflate(LayoutRes.item_currency_select, parent, false)
        return CurrencySelectViewHolder(view)
    }

    inner class CurrencySelectViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        init {
            // Set once per holder; the position is read at click time, so a recycled or moved row
            // reports the entry it currently shows.
            view.setOnClickListener {
                listener?.onItemClick(
                    itemList[absoluteAdapterPosition],
                    absoluteAdapterPosition
                )
            }
        }

        fun bind(position: Int) {
            val itemObj = itemList[position]
            UiHelper.loadRoundedImage(context, itemView.findViewById<ImageView>(ViewIds.imageIcon), itemObj.icon, true)
            // Empty text replaces null so a reused row clears the last entry's name or code.
            itemView.findViewById<TextView>(ViewIds.textName).text = itemObj.name ?: ""
            itemView.findViewById<TextView>(ViewIds.textCode).text = itemObj.code ?: ""
        }
    }
}
