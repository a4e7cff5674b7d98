/*
 * Forwards a car-detail click inside a menu row to the menu adapter's listener, with the row's
 * current item, the car and its position.
 */
package app.forecast.adapter

import vn.go.fenvibex.model.ItemCarDetail

class CarDetailClickRelay internal constructor(
    private val adapter: MenuAdapter,
    private val holder: MenuAdapter.CarViewHolder
) : CarAdapter.OnCarClickListener {
    override fun onCarClick(itemObj: ItemCarDetail, position: Int) {
        adapter.listener?.onCarDetailClick(
            adapter.itemList[holder.absoluteAdapterPosition],
            itemObj,
            position
        )
    }
}
