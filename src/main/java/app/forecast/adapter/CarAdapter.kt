/*
 * Binds ItemCarDetail entries into one of two card layouts. The constructor flag picks the layout
 * for every item, and the viewType argument is ignored. Before inflating, onCreateViewHolder calls
 * measureItems, which recomputes itemWidth and itemHeight from the screen. The horizontal holder
 * then reads those values in its init to size the image. Both holder types send clicks to listener
 * with the item and its position.
 */
package app.forecast.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.forecast.R
import app.common.UiHelper
import car.brand.ui.CarItemFragment
import vn.go.fenvibex.model.ItemCarDetail
import vn.go.fenvibex.util.ScreenSize

class CarAdapter(
    val context: Context,
    val itemList: ArrayList<ItemCarDetail>,
    private val showHorizontalFlag: Boolean? = false
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var listener: OnCarClickListener? = null
    var horizontal = false
    /**
     * The defaults of 300 and 100 are replaced by measureItems on the first onCreateViewHolder
     * call, before any holder reads them. The private setters leave measureItems as the only
     * writer.
     */
    var itemWidth = 300
        private set
    var itemHeight = 100
        private set

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        if(holder is CarViewHolder) {
            holder.bind(position)
        } else if(holder is CarHorizontalViewHolder) {
            holder.bind(position)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        val viewHolder: androidx.recyclerview.widget.RecyclerView.ViewHolder
        // This must run before CarHorizontalViewHolder is built, because its init reads itemWidth
        // and itemHeight.
        measureItems()
        if(showHorizontalFlag == true) {
            val v = LayoutInflater.from(context).inflate(R.layout.item_car_horizontal, viewGroup, false)
            viewHolder = CarHorizontalViewHolder(v)
        } else {
            val v = LayoutInflater.from(context).inflate(R.layout.item_car, viewGroup, false)
            viewHolder = CarViewHolder(v)
        }
        return viewHolder
    }

    inner class CarViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener { v ->
                if (listener != null) {
                    val brand: ItemCarDetail =
                        itemList[absoluteAdapterPosition]
                    listener!!.onCarClick(brand, absoluteAdapterPosition)
                }
            }
            val layoutRoot = itemView.findViewById<LinearLayout>(R.id.layoutRoot)
            UiHelper.applyRoundedCorners(context, layoutRoot, R.dimen.dimen_5)
        }

        fun bind(position: Int) {
            val item: ItemCarDetail = itemList[position]
            // A null or empty name, price or priceSell is shown as an empty string.
            itemView.findViewById<TextView>(R.id.textName).text = if(item.name.isNullOrEmpty() == false) item.name else ""
            // Type, origin and engine are appended directly to fixed label prefixes, with no empty
            // check.
            itemView.findViewById<TextView>(R.id.textType).text = "D\u00f2ng xe: " + item.type
            itemView.findViewById<TextView>(R.id.textOrigin).text = "Ngu\u1ed3n g\u1ed1c: " + item.origin
            itemView.findViewById<TextView>(R.id.textEngine).text = "\u0110\u1ed9ng c\u01a1: " + item.engine
            itemView.findViewById<TextView>(R.id.textPrice).text = if(item.price.isNullOrEmpty() == false) item.price else ""
            itemView.findViewById<TextView>(R.id.textPriceSell).text = if(item.priceSell.isNullOrEmpty() == false) item.priceSell else ""

            UiHelper.loadImage(context, itemView.findViewById<ImageView>(R.id.imageIcon), item.image)
        }

    }

    inner class CarHorizontalViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener { v ->
                if (listener != null) {
                    val brand: ItemCarDetail =
                        itemList[absoluteAdapterPosition]
                    listener!!.onCarClick(brand, absoluteAdapterPosition)
                }
            }

            // The cast requires imageIcon's parent in item_car_horizontal to be a LinearLayout.
            // The size is set once per holder, since every horizontal item uses the same
            // dimensions.
            val layoutParams = itemView.findViewById<ImageView>(R.id.imageIcon).layoutParams as LinearLayout.LayoutParams
            layoutParams.width = itemWidth
            layoutParams.height = itemHeight

            val layoutRoot = itemView.findViewById<LinearLayout>(R.id.layoutRoot)
            UiHelper.applyRoundedCorners(context, layoutRoot, R.dimen.dimen_10)
        }

        fun bind(position: Int) {
            val item: ItemCarDetail = itemList[position]
            itemView.findViewById<TextView>(R.id.textName).text = if(item.name.isNullOrEmpty() == false) item.name else ""
            itemView.findViewById<TextView>(R.id.textBrand).text = if(item.brand.isNullOrEmpty() == false) item.brand else ""
            // Unlike the vertical card, priceSell goes through CarItemFragment.formatPrice instead
            // of being shown raw.
            itemView.findViewById<TextView>(R.id.textPriceSell).text = CarItemFragment.formatPrice(item.priceSell)

            UiHelper.loadImage(context, itemView.findViewById<ImageView>(R.id.imageIcon), item.image)
        }
    }

    interface OnCarClickListener {
        fun onCarClick(brand: ItemCarDetail, position: Int)
    }

    /**
     * The width is the shorter screen side divided by 3, using integer division, and the height is
     * half the width. For example, a 1080×2340 screen gives 1080 / 3 = 360 wide and 180 high.
     */
    private fun measureItems() {
        val screenSize = ScreenSize(context)
        var largeSize = screenSize.width
        if(screenSize.width > screenSize.height) {
            largeSize = screenSize.height
        }
        // Item width is a third of the shorter screen side
        val ratio = 3
        val largeWidth = largeSize / ratio
        itemWidth = largeWidth
        itemHeight = itemWidth / 2
    }

}
