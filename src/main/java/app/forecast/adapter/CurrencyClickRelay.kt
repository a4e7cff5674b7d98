/*
 * Turns a click on a currency inside a menu row into a plain row click: the listener gets the
 * row's item and position, not the currency's.
 */
package app.forecast.adapter

import vn.go.fenvibex.model.ItemCurrencyPrice

class CurrencyClickRelay internal constructor(
    private val adapter: MenuAdapter,
    private val holder: MenuAdapter.CurrencyViewHolder
) : CurrencyPriceHorizontalAdapter.OnHorizontalItemClickListener {
    override fun onItemClick(itemObj: ItemCurrencyPrice, position: Int) {
        adapter.listener?.onItemClick(
            adapter.itemList[holder.absoluteAdapterPosition],
            holder.absoluteAdapterPosition
        )
    }
}
