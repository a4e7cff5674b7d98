/*
 * Binds a list of ItemBikeDetail to RecyclerView rows and picks the row layout from
 * showHorizontalFlag. When the flag is true it uses the card layout; otherwise it uses the plain
 * row with the car-only fields hidden. Each view holder sets up its click handler, picture size
 * and rounded corners once in its init block, and bind only fills in the text and image of the
 * current item. measureItems runs on every onCreateViewHolder, so the init block always reads
 * freshly computed card sizes. Taps go to listener, if one is set, with the item and its position.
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
import vn.go.fenvibex.model.ItemBikeDetail
import vn.go.fenvibex.util.ScreenSize

/**
 * The bikes of one brand: name, brand, price and picture, as a list (the bike price screen) or as a
 * horizontal strip of cards (the menu's bike card). The bike rows use the car rows' layouts.
 */
class BikeAdapter(
    val context: Context,
    val itemList: ArrayList<ItemBikeDetail>,
    private val showHorizontalFlag: Boolean? = false
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface BikeDetailClickListener {
        fun onBikeClick(itemObj: ItemBikeDetail, position: Int)
    }

    /**
     * Set by the screen; while it is null, tapping a row does nothing.
     */
    var listener: BikeDetailClickListener? = null
    var horizontal = false
    private var itemWidth = 300
    private var itemHeight = 100

    override fun getItemCount(): Int = itemList.size

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Must run before BikeViewHolder is built, because its init block copies itemWidth and
        // itemHeight into the picture's layout params.
        measureItems()
        // A null flag counts as false, so rows fall back to the list layout.
        val horizontalItem = showHorizontalFlag == true
        val layout = if (horizontalItem) R.layout.item_car_horizontal else R.layout.item_car
        return BikeViewHolder(LayoutInflater.from(context).inflate(layout, viewGroup, false), horizontalItem)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as BikeViewHolder).bind(itemList[position])
    }

    inner class BikeViewHolder(itemView: View, private val horizontalItem: Boolean) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                // The position is read when the tap happens, not at bind time, so it still matches
                // the item after inserts or removals made since binding.
                listener?.onBikeClick(itemList[absoluteAdapterPosition], absoluteAdapterPosition)
            }
            if (horizontalItem) {
                // The cast holds only while imageIcon sits directly inside a LinearLayout in
                // item_car_horizontal.
                val layoutParams = itemView.findViewById<ImageView>(R.id.imageIcon).layoutParams as LinearLayout.LayoutParams
                layoutParams.width = itemWidth
                layoutParams.height = itemHeight
            } else {
                // The plain row reuses item_car; bikes have no data for these car fields, so they
                // are removed from the layout.
                for (id in intArrayOf(R.id.textType, R.id.textOrigin, R.id.textEngine, R.id.textPriceSell)) {
                    itemView.findViewById<TextView>(id).visibility = View.GONE
                }
            }
            UiHelper.applyRoundedCorners(context, itemView.findViewById<LinearLayout>(R.id.layoutRoot),
                if (horizontalItem) R.dimen.dimen_10 else R.dimen.dimen_5)
        }

        fun bind(item: ItemBikeDetail) {
            itemView.findViewById<TextView>(R.id.textName).text = item.name ?: ""
            if (horizontalItem) {
                itemView.findViewById<TextView>(R.id.textBrand).text = item.brand ?: ""
                itemView.findViewById<TextView>(R.id.textPriceSell).text = item.price ?: ""
            } else {
                itemView.findViewById<TextView>(R.id.textPrice).text = item.price ?: ""
            }
            UiHelper.loadImage(context, itemView.findViewById<ImageView>(R.id.imageIcon), item.image)
        }
    }

    // Card width is a third of the shorter screen side, its picture half as high
    private fun measureItems() {
        val screenSize = ScreenSize(context)
        val shortSide = minOf(screenSize.width, screenSize.height)
        // Example: a 1080 x 2340 screen gives shortSide 1080, a card 360 wide and a picture 180
        // high; integer division drops any remainder.
        itemWidth = shortSide / 3
        itemHeight = itemWidth / 2
    }
}
