/*
 * Lists gold prices as text-only item_gold_price rows with name, buy and sell values from the
 * caller's list, which is not copied. Each holder sets its click handler once and looks up the
 * entry at its current position when clicked.
 */
package app.forecast.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.R.layout as LayoutRes
import app.resource.ViewIds
import vn.go.fenvibex.model.ItemGoldPrice

class GoldPriceAdapter(
    private val context: Context,
    val itemList: ArrayList<ItemGoldPrice>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Assignable only within this class; clicks do nothing while it is null.
     */
    var listener: OnGoldItemClickListener? = null
        private set

    interface OnGoldItemClickListener {
        fun onItemClick(itemObj: ItemGoldPrice, position: Int)
    }

    private fun ensureInitialized() {
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every holder comes from onCreateViewHolder below, so the check only guards the cast.
        if (holder is GoldPriceViewHolder) {
            holder.bind(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        ensureInitialized()
        val view =
            LayoutInflater.from(context).inflate(LayoutRes.item_gold_price, parent, false)
        return GoldPriceViewHolder(view)
    }

    inner class GoldPriceViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        init {
            view.setOnClickListener {
                listener?.onItemClick(
                    itemList[absoluteAdapterPosition],
                    absoluteAdapterPosition
                )
            }
        }

        fun bind(position: Int) {
            val itemObj = itemList[position]
            // Null fields are shown as empty text, clearing whatever a recycled row held before.
            itemView.findViewById<TextView>(ViewIds.textName).text = itemObj.name ?: ""
            itemView.findViewById<TextView>(ViewIds.textBuy).text = itemObj.buy ?: ""
            itemView.findViewById<TextView>(ViewIds.textSell).text = itemObj.sell ?: ""
        }
    }
}
