/*
 * Feeds a RecyclerView of menu cards, one per ItemCategory, and picks each card's layout from the
 * item's contentType string. getItemViewType maps that string to an int, onCreateViewHolder
 * recomputes the shared content width and inflates the matching holder, and onBindViewHolder hands
 * the position to that holder's bind. Most holders parse the category's data field as JSON with
 * Gson into a model for that card and fill text views from it. List cards also attach a horizontal
 * nested RecyclerView with its own adapter. Clicks go out through the optional MenuItemListener,
 * and the single scrollTouch field tracks the auto-scroll helper of the last bound currency card.
 */
package app.forecast.adapter

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.forecast.main.R
import vn.go.fenvibex.fragment.calendar.CanChiCalendar
import app.common.UiHelper
import com.google.gson.Gson
import java.util.Calendar
import java.util.Locale
import vn.go.fenvibex.model.ItemBike
import vn.go.fenvibex.model.ItemBikeDetail
import vn.go.fenvibex.model.ItemCar
import vn.go.fenvibex.model.ItemCarDetail
import vn.go.fenvibex.model.ItemCategory
import vn.go.fenvibex.model.ItemCovidGeneral
import vn.go.fenvibex.model.ItemCurrency
import vn.go.fenvibex.model.ItemGold
import vn.go.fenvibex.model.ItemWeather
import vn.go.fenvibex.util.AutoScrollHelper
import vn.go.fenvibex.util.DateUtil
import vn.go.fenvibex.util.GridSpacingItemDecoration
import vn.go.fenvibex.util.RecycleViewScrollTouch
import vn.go.fenvibex.util.ScreenSize

/**
 * Stores the list it is given without copying it. itemList is read by index during binding and
 * again at click time, so any change to it needs the matching RecyclerView notify call to keep
 * positions valid.
 */
class MenuAdapter(
    val context: Context,
    val itemList: ArrayList<ItemCategory>,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var itemHeight: Int = 0

    /**
     * Shortest screen side less three dimen_7 sizes, set by updateSizes. The default holder sizes
     * its image from it and the covid holder sizes its panel from it.
     */
    private var contentWidth: Int = 0

    /**
     * One helper serves the whole adapter. Each currency bind stops the stored helper and then
     * stores a new one, so stopScroll only reaches the helper of the most recently bound currency
     * card.
     */
    private var scrollTouch: AutoScrollHelper? = null

    /**
     * Optional receiver for card and button clicks; while it is null, every click handler in this
     * adapter does nothing.
     */
    var listener: MenuItemListener? = null

    /**
     * Hex color string passed to UiHelper.setTextColorHex for each card title at bind time.
     * Changing it only affects rows bound afterwards.
     */
    var textColor = "#3E3D3D"

    // Content width is the shorter screen side minus the surrounding margins
    private fun updateSizes() {
        val screenSize = ScreenSize(context)
        val minValue =
            if (screenSize.width > screenSize.height) screenSize.height else screenSize.width
        // Example: on a 1080 x 2340 screen minValue is 1080. With dimen_7 at 21 px the subtraction
        // is 21 * 2 + 21 = 63, so contentWidth is 1017.
        contentWidth =
            minValue - (context.resources.getDimensionPixelSize(R.dimen.dimen_7) * 2 + context.resources.getDimensionPixelSize(R.dimen.dimen_7))
        // Integer math: 1017 * 3 / 5 gives 610, and the fraction is dropped.
        itemHeight = contentWidth * 3 / 5
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * Any contentType not listed here maps to 10, and so does a null one. Types 9 and 10 both fall
     * to the else branch of onCreateViewHolder, so a "qrcode" item gets the plain image card.
     */
    override fun getItemViewType(position: Int): Int {
        val item = itemList[position]
        return when (item.contentType) {
            "weather" -> 2
            "covid" -> 1
            "calendar" -> 3
            "gold_price" -> 4
            "exchangerate" -> 5
            "car_price" -> 7
            "bike_price" -> 8
            "qrcode" -> 9
            else -> 10
        }
    }

    /**
     * Halts the stored currency auto-scroll helper. It does nothing when no currency card has been
     * bound yet.
     */
    fun stopScroll() {
        scrollTouch?.stop()
    }

    /**
     * Dispatches on the holder's runtime class, not on the view type. A new holder class needs its
     * own branch here, or its rows are never bound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is DefaultViewHolder) {
            holder.bind(position)
        } else if (holder is CovidViewHolder) {
            holder.bind(position)
        } else if (holder is WeatherViewHolder) {
            holder.bind(position)
        } else if (holder is CalendarViewHolder) {
            holder.bind(position)
        } else if (holder is GoldViewHolder) {
            holder.bind(position)
        } else if (holder is CurrencyViewHolder) {
            holder.bind(position)
        } else if (holder is CarViewHolder) {
            holder.bind(position)
        } else if (holder is BikeViewHolder) {
            holder.bind(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Runs before any holder is built because the covid holder's init reads contentWidth. The
        // default holder's bitmap callback also reads it later. Recomputing on every creation
        // picks up whatever ScreenSize reports at that moment.
        updateSizes()
        when (viewType) {
            1 -> {
                return CovidViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.item_menu_covid, parent, false)
                )
            }
            2 -> {
                return WeatherViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.item_menu_weather, parent, false)
                )
            }
            3 -> {
                return CalendarViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.item_menu_calendar, parent, false)
                )
            }
            4 -> {
                return GoldViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.item_menu_gold, parent, false)
                )
            }
            5 -> {
                return CurrencyViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.item_menu_currency, parent, false)
                )
            }
            7 -> {
                return CarViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.item_menu_car, parent, false)
                )
            }
            // Bike cards inflate the same layout as car cards, and BikeViewHolder looks up the
            // same view ids as CarViewHolder.
            8 -> {
                return BikeViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.item_menu_car, parent, false)
                )
            }
            else -> {
                return DefaultViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.item_menu, parent, false)
                )
            }
        }
    }

    /**
     * Plain image card for every type without a dedicated layout. Its image height follows the
     * aspect ratio of the loaded bitmap.
     */
    inner class DefaultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            // The position is read when the click happens, not captured at construction, so a
            // recycled holder reports the row it currently shows. Every holder below follows the
            // same pattern.
            itemView.setOnClickListener { v ->
                listener?.onItemClick(itemList[this.absoluteAdapterPosition], this.absoluteAdapterPosition)
            }
            UiHelper.applyRoundedCorners(context, itemView.findViewById<ImageView>(R.id.imageThumbnail))
            UiHelper.applyRoundedCorners(context, itemView)
        }

        fun bind(position: Int) {
            val data = itemList[position]
            // The title is hidden first and shown again only for a non-empty name, so a recycled
            // view never keeps the previous row's title. The other holders reset their titles the
            // same way.
            itemView.findViewById<TextView>(R.id.textBoxTitle).visibility = View.GONE
            if (!data.name.isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.textBoxTitle).text = data.name
                UiHelper.setTextColorHex(itemView.findViewById<TextView>(R.id.textBoxTitle), textColor)
                itemView.findViewById<TextView>(R.id.textBoxTitle).visibility = View.VISIBLE
            }
            UiHelper.loadBitmap(context, data.background, object : UiHelper.BitmapCallback {
                override fun onBitmapLoaded(bitmap: Bitmap) {
                    bitmap?.let {
                        // Keep the image's aspect ratio at the full content width
                        var layoutParam = itemView.findViewById<ImageView>(R.id.imageThumbnail).layoutParams
                        // Example: an 800 x 400 bitmap gives a ratio of 0.5. With contentWidth at
                        // 1017, the image becomes 508 px tall, since toInt drops the 0.5.
                        val ratio = bitmap.height * 1f / bitmap.width
                        layoutParam.height = (contentWidth * ratio).toInt()
                        itemView.findViewById<ImageView>(R.id.imageThumbnail).setImageBitmap(bitmap)
                        // The whole card is made visible only once a bitmap has arrived in this
                        // callback.
                        itemView.visibility = View.VISIBLE
                    }
                }
            })
        }

    }

    /**
     * Card with four count boxes. Its content panel height is fixed once, at construction, from
     * contentWidth rather than on each bind.
     */
    inner class CovidViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setOnClickListener { v ->
                listener?.onItemClick(itemList[this.absoluteAdapterPosition], this.absoluteAdapterPosition)
            }
            // The cast requires layoutContent's parent to be a LinearLayout. Example: a
            // contentWidth of 1017 gives 1017 * 4 / 5 = 813 in integer math, and the dimen_10 size
            // in pixels is added to that.
            var layoutParam = itemView.findViewById<RelativeLayout>(R.id.layoutContent).layoutParams
            (layoutParam as LinearLayout.LayoutParams).height = contentWidth * 4 / 5 + context.resources.getDimensionPixelSize(R.dimen.dimen_10)

            UiHelper.applyRoundedCorners(context, itemView)
        }

        /**
         * Writes all four totals every time. Each daily line is written only when its today field
         * is non-empty; otherwise that text view keeps whatever it showed before, including text
         * from a recycled row.
         */
        private fun bindGeneral(itemView: View, dataGeneral: ItemCovidGeneral) {
            // A missing isToday counts as false, which makes the first and fourth boxes show the
            // yesterday values.
            var isToday = dataGeneral.isToday ?: false

            itemView.findViewById<TextView>(R.id.textBoxSubTitle1).text = "Tổng: " + dataGeneral.totalNumber
            if (!dataGeneral.todayNumber.isNullOrEmpty()) {
                // The non-empty check is on todayNumber even when the yesterday number is the one
                // displayed.
                itemView.findViewById<TextView>(R.id.textBox1).text = if (isToday) "Hôm nay: " + dataGeneral.todayNumber else "Hôm qua: " + dataGeneral.yesterdayNumber
            }
            itemView.findViewById<TextView>(R.id.textBoxSubTitle2).text = "Tổng: " + dataGeneral.curedNumber
            if (!dataGeneral.todayCuredNumber.isNullOrEmpty()) {
                // Boxes two and three have no today/yesterday switch; they always show the today
                // fields under the same label.
                itemView.findViewById<TextView>(R.id.textBox2).text = "Hôm nay: " + dataGeneral.todayCuredNumber
            }
            itemView.findViewById<TextView>(R.id.textBoxSubTitle3).text = "Tổng: " + dataGeneral.treatedNumber
            if (!dataGeneral.todayTreatedNumber.isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.textBox3).text = "Hôm nay: " + dataGeneral.todayTreatedNumber
            }
            itemView.findViewById<TextView>(R.id.textBoxSubTitle4).text = "Tổng: " + dataGeneral.dieNumber
            if (!dataGeneral.todayDieNumber.isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.textBox4).text = if (isToday) "Hôm nay: " + dataGeneral.todayDieNumber else "Hôm qua: " + dataGeneral.yesterdayDieNumber
            }
        }

        fun bind(position: Int) {
            val data = itemList[position]
            itemView.findViewById<TextView>(R.id.textBoxTitle).visibility = View.GONE
            // The stats panel starts hidden and is shown only when the JSON parses to a non-null
            // object. An empty data field or a parse error leaves only the title and image.
            itemView.findViewById<LinearLayout>(R.id.layoutInfo).visibility = View.GONE
            if (!data.name.isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.textBoxTitle).text = data.name
                UiHelper.setTextColorHex(itemView.findViewById<TextView>(R.id.textBoxTitle), textColor)
                itemView.findViewById<TextView>(R.id.textBoxTitle).visibility = View.VISIBLE
            }
            UiHelper.loadRoundedImage(context, itemView.findViewById<ImageView>(R.id.imageThumbnail), data.background, true)
            if (!data.data.isNullOrEmpty()) {
                var itemCovidList: ItemCovidGeneral? = null
                // Gson errors are printed and swallowed. itemCovidList then stays null and the let
                // block below is skipped.
                try {
                    val gson = Gson()
                    itemCovidList = gson.fromJson(data.data, ItemCovidGeneral::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                itemCovidList?.let {
                    bindGeneral(itemView, it)

                    UiHelper.applyRoundedCorners(context, itemView.findViewById<LinearLayout>(R.id.layoutBox1), R.dimen.dimen_10)
                    UiHelper.applyRoundedCorners(context, itemView.findViewById<LinearLayout>(R.id.layoutBox2), R.dimen.dimen_10)
                    UiHelper.applyRoundedCorners(context, itemView.findViewById<LinearLayout>(R.id.layoutBox3), R.dimen.dimen_10)
                    UiHelper.applyRoundedCorners(context, itemView.findViewById<LinearLayout>(R.id.layoutBox4), R.dimen.dimen_10)
                    itemView.findViewById<LinearLayout>(R.id.layoutInfo).visibility = View.VISIBLE
                }
            }
        }

    }

    /**
     * Weather card: header values come from generalInfo, an hourly strip sits in a nested
     * horizontal list, and the background image is stretched to the content height after layout.
     */
    inner class WeatherViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setOnClickListener { v ->
                listener?.onItemClick(itemList[this.absoluteAdapterPosition], this.absoluteAdapterPosition)
            }
            UiHelper.applyRoundedCorners(context, itemView)
            UiHelper.applyRoundedCorners(context, itemView.findViewById<RelativeLayout>(R.id.layoutContent))
        }

        // Stretch the background image to the measured content height
        private fun syncImageHeight(holder: WeatherViewHolder) {
            var layoutParam = holder.itemView.findViewById<ImageView>(R.id.imageThumbnail).layoutParams
            (layoutParam as RelativeLayout.LayoutParams).height = holder.itemView.findViewById<RelativeLayout>(R.id.layoutContent).height
            holder.itemView.findViewById<ImageView>(R.id.imageThumbnail).visibility = View.VISIBLE
        }

        fun bind(position: Int) {
            val data = itemList[position]
            itemView.findViewById<TextView>(R.id.textBoxTitle).visibility = View.GONE
            if (!data.name.isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.textBoxTitle).text = data.name
                UiHelper.setTextColorHex(itemView.findViewById<TextView>(R.id.textBoxTitle), textColor)
                itemView.findViewById<TextView>(R.id.textBoxTitle).visibility = View.VISIBLE
            }

            UiHelper.loadRoundedImage(context, itemView.findViewById<ImageView>(R.id.imageThumbnail), data.background, true)

            if (!data.data.isNullOrEmpty()) {
                var itemData: ItemWeather? = null
                try {
                    val gson = Gson()
                    itemData = gson.fromJson(data.data, ItemWeather::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                itemData?.let {
                    // Each block runs only when its part of the JSON is present. A missing
                    // generalInfo or hourList leaves those views as they were.
                    it.generalInfo?.let { generalInfo ->
                        itemView.findViewById<TextView>(R.id.textName).text = generalInfo.name
                        itemView.findViewById<TextView>(R.id.textDate).text = generalInfo.date.toString()
                        itemView.findViewById<TextView>(R.id.textDescription).text = generalInfo.description

                        itemView.findViewById<TextView>(R.id.textTemperature).text = generalInfo.temperature
                        // Shown as max, then min: for example, max "31" and min "25" give "31/25".
                        itemView.findViewById<TextView>(R.id.textTemperatureMinMax).text = generalInfo.max + "/" + generalInfo.min

                        UiHelper.loadImage(context, itemView.findViewById<ImageView>(R.id.imageIcon), generalInfo.icon)
                    }

                    it.hourList?.let { hourList ->
                        val mLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                        itemView.findViewById<RecyclerView>(R.id.recyclerView).setNestedScrollingEnabled(true)
                        itemView.findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
                        itemView.findViewById<RecyclerView>(R.id.recyclerView).setItemAnimator(DefaultItemAnimator())
                        // A new WeatherHoursAdapter is built on each bind and replaces the
                        // previous one on the nested list. compact is set before the adapter is
                        // attached, and the listener relay is set afterwards.
                        var mAdapter = WeatherHoursAdapter(context, hourList)
                        mAdapter.compact = true
                        itemView.findViewById<RecyclerView>(R.id.recyclerView).setLayoutManager(mLayoutManager)
                        itemView.findViewById<RecyclerView>(R.id.recyclerView).setAdapter(mAdapter)
                        mAdapter.listener = WeatherHoursClickRelay(this@MenuAdapter, this@WeatherViewHolder)
                    }
                }
            }

            // Posting defers the sync until after the pending layout pass, when layoutContent has
            // its real height. Read directly inside bind, a freshly inflated view would still
            // report 0.
            itemView.findViewById<RelativeLayout>(R.id.layoutContent)?.let {
                it.post {
                    syncImageHeight(this)
                }
            }
        }

    }

    /**
     * Calendar card showing the current solar and lunar dates and the day's events. The date comes
     * from the device clock at bind time, not from the item's data.
     */
    inner class CalendarViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setOnClickListener { v ->
                listener?.onItemClick(itemList[this.absoluteAdapterPosition], this.absoluteAdapterPosition)
            }
            // The two buttons each have their own handler and report separate listener calls,
            // apart from the card click.
            itemView.findViewById<LinearLayout>(R.id.buttonConvertDate).setOnClickListener { v ->
                listener?.onConvertDateClick(itemList[this.absoluteAdapterPosition], this.absoluteAdapterPosition)
            }
            itemView.findViewById<LinearLayout>(R.id.buttonViewMonth).setOnClickListener { v ->
                listener?.onViewMonthClick(itemList[this.absoluteAdapterPosition], this.absoluteAdapterPosition)
            }
            UiHelper.applyRoundedCorners(context, itemView)
            UiHelper.applyRoundedCorners(context, itemView.findViewById<RelativeLayout>(R.id.layoutContent))
            UiHelper.applyRoundedCorners(context, itemView.findViewById<LinearLayout>(R.id.layoutDayCenter))
        }

        // Stretch the background image to the measured content height
        private fun syncImageHeight(holder: CalendarViewHolder) {
            var layoutParam = holder.itemView.findViewById<ImageView>(R.id.imageThumbnail).layoutParams
            (layoutParam as RelativeLayout.LayoutParams).height = holder.itemView.findViewById<RelativeLayout>(R.id.layoutContent).height
            holder.itemView.findViewById<ImageView>(R.id.imageThumbnail).visibility = View.VISIBLE
        }

        fun bind(position: Int) {
            val data = itemList[position]
            itemView.findViewById<TextView>(R.id.textBoxTitle).visibility = View.GONE
            if (!data.name.isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.textBoxTitle).text = data.name
                UiHelper.setTextColorHex(itemView.findViewById<TextView>(R.id.textBoxTitle), textColor)
                itemView.findViewById<TextView>(R.id.textBoxTitle).visibility = View.VISIBLE
            }
            UiHelper.loadRoundedImage(context, itemView.findViewById<ImageView>(R.id.imageThumbnail), data.background, true)
            val calendar = Calendar.getInstance(Locale.getDefault())
            val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
            val day = calendar.get(Calendar.DAY_OF_MONTH)
            // Calendar.MONTH is zero-based, so March reads as 2 and becomes 3 here. That one-based
            // month is what DateUtil and CanChiCalendar receive.
            val month = calendar.get(Calendar.MONTH) + 1
            val year = calendar.get(Calendar.YEAR)
            // Index 2 of the returned array is passed to getYearCanChi. Indexes 0 and 1 go into
            // the date_format_lunar string in that order.
            val lunarDate = DateUtil.solarToLunarDefault(day, month, year)
            val weekDay = DateUtil.getWeekdayName(dayOfWeek)
            val lunarYear = DateUtil.getYearCanChi(lunarDate[2])
            val eventCalendar = CanChiCalendar.getEventsText(day, month, year)
            val lunarFullDate =
                String.format(Locale.getDefault(), context.getString(R.string.date_format_lunar), lunarDate[0], lunarDate[1], lunarYear)
            // Example: month 3 gives "TH.3 - " followed by the year.
            val time = "TH." + month + " - " + year

            itemView.findViewById<TextView>(R.id.textDay).text = weekDay
            itemView.findViewById<TextView>(R.id.textDate).text = day.toString()
            itemView.findViewById<TextView>(R.id.textMonthYear).text = time
            itemView.findViewById<TextView>(R.id.textLunar).text = lunarFullDate
            var mEventCalendar: CharSequence = eventCalendar
            // An empty event text hides the event icon and is replaced by msg_no_event, so the
            // event line is never left blank.
            if (mEventCalendar.isEmpty()) {
                itemView.findViewById<ImageView>(R.id.imageEvent).visibility = View.GONE
                mEventCalendar = context.getString(R.string.msg_no_event)
            } else {
                itemView.findViewById<ImageView>(R.id.imageEvent).visibility = View.VISIBLE
            }
            itemView.findViewById<TextView>(R.id.textEvent).text = mEventCalendar

            itemView.findViewById<RelativeLayout>(R.id.layoutContent)?.let {
                it.post {
                    syncImageHeight(this)
                }
            }
        }

    }

    /**
     * Gold card: the source and update time come from the parsed ItemGold, and only the first
     * price row of its data list is shown.
     */
    inner class GoldViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setOnClickListener { v ->
                listener?.onItemClick(itemList[this.absoluteAdapterPosition], this.absoluteAdapterPosition)
            }
            UiHelper.applyRoundedCorners(context, itemView)
            UiHelper.applyRoundedCorners(context, itemView.findViewById<RelativeLayout>(R.id.layoutContent))
        }

        // Stretch the background image to the measured content height
        private fun syncImageHeight(holder: GoldViewHolder) {
            var layoutParam = holder.itemView.findViewById<ImageView>(R.id.imageThumbnail).layoutParams
            (layoutParam as RelativeLayout.LayoutParams).height = holder.itemView.findViewById<RelativeLayout>(R.id.layoutContent).height
            holder.itemView.findViewById<ImageView>(R.id.imageThumbnail).visibility = View.VISIBLE
        }

        fun bind(position: Int) {
            val data = itemList[position]
            itemView.findViewById<TextView>(R.id.textBoxTitle).visibility = View.GONE
            if (!data.name.isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.textBoxTitle).text = data.name
                UiHelper.setTextColorHex(itemView.findViewById<TextView>(R.id.textBoxTitle), textColor)
                itemView.findViewById<TextView>(R.id.textBoxTitle).visibility = View.VISIBLE
            }
            UiHelper.loadRoundedImage(context, itemView.findViewById<ImageView>(R.id.imageThumbnail), data.background, true)

            if (!data.data.isNullOrEmpty()) {
                var itemData: ItemGold? = null
                try {
                    val gson = Gson()
                    itemData = gson.fromJson(data.data, ItemGold::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Inside this block, itemList is the gold data list and shadows the adapter's
                // itemList. The same shadowing happens in the currency, car and bike holders.
                itemData?.let { itemGeneral ->
                    itemView.findViewById<TextView>(R.id.textUpdateTime).text = itemGeneral.updateTime ?: ""
                    itemView.findViewById<TextView>(R.id.textSource).text = "Nguồn: " + itemGeneral.name

                    var itemList = itemGeneral.data
                    if (itemList.isNullOrEmpty()) {
                        // return@let skips only the price fields; the height sync below is still
                        // posted.
                        return@let
                    }
                    // Only entry 0 is displayed; any further rows are ignored.
                    itemView.findViewById<TextView>(R.id.textName).text = itemList[0].name ?: ""
                    itemView.findViewById<TextView>(R.id.textBuy).text = itemList[0].buy ?: ""
                    itemView.findViewById<TextView>(R.id.textSell).text = itemList[0].sell ?: ""

                }
            }

            itemView.findViewById<RelativeLayout>(R.id.layoutContent)?.let {
                it.post {
                    syncImageHeight(this)
                }
            }
        }


    }

    /**
     * Currency card: an auto-scrolling horizontal list of rates. Unlike the other data cards, it
     * loads no thumbnail and posts no height sync.
     */
    inner class CurrencyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setOnClickListener { v ->
                listener?.onItemClick(itemList[this.absoluteAdapterPosition], this.absoluteAdapterPosition)
            }
            UiHelper.applyRoundedCorners(context, itemView)
            UiHelper.applyRoundedCorners(context, itemView.findViewById<RelativeLayout>(R.id.layoutContent))
        }

        fun bind(position: Int) {
            // Stops the helper stored by the previous currency bind, so the helper about to be
            // replaced is not left running.
            scrollTouch?.stop()
            val data = itemList[position]
            itemView.findViewById<TextView>(R.id.textBoxTitle).visibility = View.GONE
            if (!data.name.isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.textBoxTitle).text = data.name
                UiHelper.setTextColorHex(itemView.findViewById<TextView>(R.id.textBoxTitle), textColor)
                itemView.findViewById<TextView>(R.id.textBoxTitle).visibility = View.VISIBLE
            }
            if (!data.data.isNullOrEmpty()) {
                var itemData: ItemCurrency? = null
                try {
                    val gson = Gson()
                    itemData = gson.fromJson(data.data, ItemCurrency::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                itemData?.let { itemGeneral ->
                    itemView.findViewById<TextView>(R.id.textUpdateTime).text = itemGeneral.updateTime ?: ""
                    var itemList = itemGeneral.data
                    if (itemList.isNullOrEmpty()) {
                        // Plain return leaves bind itself, not just the let block. With an empty
                        // list, only the update time has been written by this point.
                        return
                    }
                    itemView.findViewById<TextView>(R.id.textName).text = "Nguồn: " + itemGeneral.name
                    itemView.findViewById<TextView>(R.id.textUpdateTime).text = itemGeneral.updateTime ?: ""

                    val mLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                    itemView.findViewById<RecycleViewScrollTouch>(R.id.recyclerViewScroll).setHasFixedSize(true)
                    itemView.findViewById<RecycleViewScrollTouch>(R.id.recyclerViewScroll).setItemAnimator(DefaultItemAnimator())
                    // A new CurrencyPriceHorizontalAdapter is created on each bind. Its listener
                    // is set only after it has been attached to the list.
                    var mAdapter = CurrencyPriceHorizontalAdapter(context, itemList, true)
                    itemView.findViewById<RecycleViewScrollTouch>(R.id.recyclerViewScroll).setLayoutManager(mLayoutManager)
                    itemView.findViewById<RecycleViewScrollTouch>(R.id.recyclerViewScroll).setAdapter(mAdapter)
                    itemView.findViewById<RecycleViewScrollTouch>(R.id.recyclerViewScroll).scheduleLayoutAnimation()
                    mAdapter.listener = CurrencyClickRelay(this@MenuAdapter, this@CurrencyViewHolder)
                    // Auto-scroll the currency list every second
                    scrollTouch = AutoScrollHelper(itemView.findViewById<RecycleViewScrollTouch>(R.id.recyclerViewScroll))
                    scrollTouch?.start(1000L)
                }
            }
        }

    }

    /**
     * Car price card: a horizontal list built from ItemCar data with a spacing decoration, under a
     * thumbnail stretched to the content height.
     */
    inner class CarViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setOnClickListener { v ->
                listener?.onItemClick(itemList[this.absoluteAdapterPosition], this.absoluteAdapterPosition)
            }
            UiHelper.applyRoundedCorners(context, itemView)
            UiHelper.applyRoundedCorners(context, itemView.findViewById<RelativeLayout>(R.id.layoutContent))
        }

        // Stretch the background image to the measured content height
        private fun syncImageHeight(holder: CarViewHolder) {
            var layoutParam = holder.itemView.findViewById<ImageView>(R.id.imageThumbnail).layoutParams
            (layoutParam as RelativeLayout.LayoutParams).height = holder.itemView.findViewById<RelativeLayout>(R.id.layoutContent).height
            holder.itemView.findViewById<ImageView>(R.id.imageThumbnail).visibility = View.VISIBLE
        }

        fun bind(position: Int) {
            val data = itemList[position]
            itemView.findViewById<TextView>(R.id.textBoxTitle).visibility = View.GONE
            if (!data.name.isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.textBoxTitle).text = data.name
                UiHelper.setTextColorHex(itemView.findViewById<TextView>(R.id.textBoxTitle), textColor)
                itemView.findViewById<TextView>(R.id.textBoxTitle).visibility = View.VISIBLE
            }
            UiHelper.loadImage(context, itemView.findViewById<ImageView>(R.id.imageThumbnail), data.background)
            if (!data.data.isNullOrEmpty()) {
                var itemData: ItemCar? = null
                try {
                    val gson = Gson()
                    // Parse failures are printed and leave itemData null, which skips the nested
                    // list setup.
                    itemData = gson.fromJson(data.data, ItemCar::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                itemData?.let { itemGeneral ->
                    var itemList = itemGeneral.data
                    if (itemList.isNullOrEmpty()) {
                        // An empty list skips the nested list setup, but the height sync below
                        // still runs.
                        return@let
                    }
                    val space = context.resources.getDimensionPixelSize(R.dimen.space_item)
                    val itemDecoration = GridSpacingItemDecoration(space, 1, true)
                    val mLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                    itemView.findViewById<RecyclerView>(R.id.recyclerView).setNestedScrollingEnabled(true)
                    itemView.findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
                    itemView.findViewById<RecyclerView>(R.id.recyclerView).setItemAnimator(DefaultItemAnimator())
                    var mAdapter = CarAdapter(context, itemList, true)
                    // horizontal is set on the new CarAdapter before it is attached to the list.
                    mAdapter.horizontal = true
                    // A recycled holder keeps its decorations. Adding one only when none exists
                    // stops the spacing from growing with each rebind.
                    if (itemView.findViewById<RecyclerView>(R.id.recyclerView).getItemDecorationCount() == 0) {
                        itemView.findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(itemDecoration)
                    }
                    itemView.findViewById<RecyclerView>(R.id.recyclerView).setLayoutManager(mLayoutManager)
                    itemView.findViewById<RecyclerView>(R.id.recyclerView).setAdapter(mAdapter)
                    mAdapter.listener = CarDetailClickRelay(this@MenuAdapter, this@CarViewHolder)
                }
            }

            itemView.findViewById<RelativeLayout>(R.id.layoutContent)?.let {
                it.post {
                    syncImageHeight(this)
                }
            }
        }

    }

    /**
     * Bike card: the same flow as the car card, using ItemBike data, BikeAdapter and
     * BikeDetailClickRelay on the car card's layout.
     */
    inner class BikeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setOnClickListener { v ->
                listener?.onItemClick(itemList[this.absoluteAdapterPosition], this.absoluteAdapterPosition)
            }
            UiHelper.applyRoundedCorners(context, itemView)
            UiHelper.applyRoundedCorners(context, itemView.findViewById<RelativeLayout>(R.id.layoutContent))
        }

        // Stretch the background image to the measured content height
        private fun syncImageHeight(holder: BikeViewHolder) {
            var layoutParam = holder.itemView.findViewById<ImageView>(R.id.imageThumbnail).layoutParams
            (layoutParam as RelativeLayout.LayoutParams).height =
                holder.itemView.findViewById<RelativeLayout>(R.id.layoutContent).height
            holder.itemView.findViewById<ImageView>(R.id.imageThumbnail).visibility = View.VISIBLE
        }

        fun bind(position: Int) {
            val data = itemList[position]
            itemView.findViewById<TextView>(R.id.textBoxTitle).visibility = View.GONE
            if (!data.name.isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.textBoxTitle).text = data.name
                UiHelper.setTextColorHex(itemView.findViewById<TextView>(R.id.textBoxTitle), textColor)
                itemView.findViewById<TextView>(R.id.textBoxTitle).visibility = View.VISIBLE
            }
            UiHelper.loadImage(context, itemView.findViewById<ImageView>(R.id.imageThumbnail), data.background)
            if (!data.data.isNullOrEmpty()) {
                var itemData: ItemBike? = null
                try {
                    val gson = Gson()
                    itemData = gson.fromJson(data.data, ItemBike::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                itemData?.let { itemGeneral ->
                    var itemList = itemGeneral.data
                    if (itemList.isNullOrEmpty()) {
                        return@let
                    }
                    val space = context.resources.getDimensionPixelSize(R.dimen.space_item)
                    val itemDecoration = GridSpacingItemDecoration(space, 1, true)
                    val mLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                    itemView.findViewById<RecyclerView>(R.id.recyclerView).setNestedScrollingEnabled(true)
                    itemView.findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
                    itemView.findViewById<RecyclerView>(R.id.recyclerView).setItemAnimator(DefaultItemAnimator())
                    var mAdapter = BikeAdapter(context, itemList, true)
                    mAdapter.horizontal = true
                    // Same guard as in the car card: the spacing decoration is added only once per
                    // recycled holder.
                    if (itemView.findViewById<RecyclerView>(R.id.recyclerView).getItemDecorationCount() == 0) {
                        itemView.findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(itemDecoration)
                    }
                    itemView.findViewById<RecyclerView>(R.id.recyclerView).setLayoutManager(mLayoutManager)
                    itemView.findViewById<RecyclerView>(R.id.recyclerView).setAdapter(mAdapter)
                    mAdapter.listener = BikeDetailClickRelay(this@MenuAdapter, this@BikeViewHolder)
                }
            }

            itemView.findViewById<RelativeLayout>(R.id.layoutContent)?.let {
                it.post {
                    syncImageHeight(this)
                }
            }
        }


    }


    /**
     * Callbacks for the host. The holders above call the first three directly from their click
     * handlers. The car and bike callbacks also take an ItemCarDetail or ItemBikeDetail alongside
     * the category.
     */
    interface MenuItemListener {
        fun onItemClick(category: ItemCategory, position: Int)
        fun onConvertDateClick(category: ItemCategory, position: Int)
        fun onViewMonthClick(category: ItemCategory, position: Int)
        fun onCarDetailClick(category: ItemCategory, car: ItemCarDetail, position: Int)
        fun onBikeDetailClick(category: ItemCategory, bike: ItemBikeDetail, position: Int)
    }

}
