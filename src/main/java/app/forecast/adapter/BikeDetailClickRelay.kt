/*
 * Forwards a bike-detail click inside a menu row to the menu adapter's listener, with the row's
 * current item, the bike and its position.
 */
package app.forecast.adapter

import vn.go.fenvibex.model.ItemBikeDetail

class BikeDetailClickRelay internal constructor(
    private val adapter: MenuAdapter,
    private val holder: MenuAdapter.BikeViewHolder
) : BikeAdapter.BikeDetailClickListener {
    override fun onBikeClick(itemObj: ItemBikeDetail, position: Int) {
        adapter.listener?.onBikeDetailClick(
            adapter.itemList[holder.absoluteAdapterPosition],
            itemObj,
            position
        )
    }
}
