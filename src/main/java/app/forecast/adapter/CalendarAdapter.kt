/*
 * Shows one kind of calendar page per row, chosen by the constructor's type for every row of
 * itemList. Day cards show solar and lunar dates, can-chi names for the day, month, year and
 * current hour, and then either event text or an idiom. Month rows first look for a prepared day
 * list in CanChiCalendar.getDates(). If none exists, they build a 42-cell grid. Either way, the
 * days go to a nested CalendarDateAdapter. Taps on a day card or on a day inside a month grid both
 * reach the one listener field.
 */
package app.forecast.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.R.layout as LayoutRes
import app.resource.ViewIds
import vn.go.fenvibex.fragment.calendar.CanChiCalendar
import app.common.Logger
import app.common.UiHelper
import vn.go.fenvibex.model.ItemDate
import vn.go.fenvibex.util.DateUtil
import java.util.Calendar
import java.util.Locale

class CalendarAdapter(
    val context: Context,
    val itemList: ArrayList<ItemDate>,
    private val type: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Optional; taps are dropped while it is null. It is read at tap time, so it can be set or
     * replaced after holders exist.
     */
    var listener: OnDateClickListener? = null
    /**
     * Holds today's date as day, 1-based month and year. Every month bind rewrites it and hands it
     * to the nested grid adapter as its selected date. It stays null until a month row has been
     * bound.
     */
    var todayParts: IntArray? = null

    interface OnDateClickListener {
        fun onDateClick(itemDate: ItemDate, position: Int)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is DateViewHolder) {
            holder.bindDate(position)
        } else if (holder is MonthViewHolder) {
            holder.bindMonth(position)
        }
    }

    /**
     * viewType is ignored. Only type == "date" gives day cards, and any other value gives month
     * grids, so one adapter never mixes the two.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        prepareInflation()
        return if ((type == "date")) {
            val view: View = LayoutInflater.from(context).inflate(
                LayoutRes.fragment_calendar_child_date,
                parent, false
            )
            DateViewHolder(view)
        } else {
            val view: View = LayoutInflater.from(context).inflate(
                LayoutRes.layout_calendar_child_month,
                parent, false
            )
            MonthViewHolder(view)
        }
    }

    private fun prepareInflation() {}

    inner class DateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // The position is read when the tap happens, not at bind time, so the reported item
            // follows later inserts or removals.
            itemView.setOnClickListener {
                if (listener != null) {
                    listener!!.onDateClick(itemList[absoluteAdapterPosition], absoluteAdapterPosition)
                }
            }

            val layout = itemView.findViewById<LinearLayout>(ViewIds.layoutDayCenter)

            UiHelper.applyRoundedCorners(context, layout)
        }

        fun bindDate(position: Int) {
            Logger.log("DateViewHolder", "bindData $position")
            val itemObj: ItemDate = itemList[position]
            itemView.findViewById<TextView>(ViewIds.textDate).text = itemObj.date.toString()
            itemView.findViewById<TextView>(ViewIds.textMonthYear)
                .setText("TH." + itemObj.month + " - " + itemObj.year)
            UiHelper.loadImageResource(
                context, itemView.findViewById<ImageView>(ViewIds.imageBackground),
                itemObj.image!!
            )

            // The array is read as lunar day, month and year at indexes 0, 1 and 2. Index 2 feeds
            // the year name, and indexes 1 and 2 feed the month name.
            val lunarDateMonthYear = DateUtil.solarToLunarDefault(
                itemObj.date, itemObj.month, itemObj.year
            )

            val dayOfWeek = DateUtil.getWeekdayName(itemObj.dayOfWeek)

            val yearOfLunar = "Năm " + DateUtil.getYearCanChi(lunarDateMonthYear[2])

            val dateOfLunar = DateUtil.getDayCanChi(
                itemObj.date, itemObj.month, itemObj.year
            )

            val monthOfLunar = DateUtil.getMonthCanChi(
                lunarDateMonthYear[1],
                lunarDateMonthYear[2]
            )

            // Uses the device's current hour, not a time taken from the shown date, so the hour
            // name reflects when the card was bound.
            val hourOfLunar = DateUtil.getHourCanChi(
                Calendar.getInstance(Locale.getDefault()).get(Calendar.HOUR_OF_DAY),
                itemObj.date, itemObj.month, itemObj.year
            )

            val importantDay: String =
                CanChiCalendar.getEventsText(itemObj.date, itemObj.month, itemObj.year)

            itemView.findViewById<TextView>(ViewIds.textDay).text = dayOfWeek
            itemView.findViewById<TextView>(ViewIds.textLunarDate).text =
                lunarDateMonthYear[0].toString()
            itemView.findViewById<TextView>(ViewIds.textLunarMonth).text =
                lunarDateMonthYear[1].toString()
            itemView.findViewById<TextView>(ViewIds.textYearStr).text = yearOfLunar

            itemView.findViewById<TextView>(ViewIds.textLunarDateStr).text = dateOfLunar
            itemView.findViewById<TextView>(ViewIds.textLunarMonthStr).text = monthOfLunar
            // Giờ âm lịch
            itemView.findViewById<TextView>(ViewIds.textLunarHourStr).text = hourOfLunar
            // Both texts are cleared first because holders are reused. Without this, an idiom or
            // author from an earlier date would stay on a card that has none.
            itemView.findViewById<TextView>(ViewIds.textIdiom).text = ""
            itemView.findViewById<TextView>(ViewIds.textAuthor).text = ""
            // Event text wins over the idiom. An idiom with null content shows empty text, and the
            // author line, framed by dashes, appears only for a non-empty author.
            if (importantDay.isNotEmpty()) {
                itemView.findViewById<TextView>(ViewIds.textIdiom).text = importantDay
            } else if (itemObj.idiom != null) {
                itemView.findViewById<TextView>(ViewIds.textIdiom).text =
                    (if (itemObj.idiom.content != null) itemObj.idiom.content else "")!!
                if (itemObj.idiom.author != null && itemObj.idiom.author.isNotEmpty()) {
                    val author = "- " + itemObj.idiom.author + " -"
                    itemView.findViewById<TextView>(ViewIds.textAuthor).text = author
                }
            }
        }
    }

    inner class MonthViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Sets the title and todayParts before choosing a day source, so showDays receives today's
         * date on both paths.
         */
        fun bindMonth(position: Int) {
            Logger.log("MonthViewHolderA", "bindData $position")
            val itemObj: ItemDate = itemList[position]
            val numberOfDaysInMonth = DateUtil.getDaysInMonth(itemObj.month, itemObj.year)
            val month: String = "Tháng " + itemObj.month + " - " + itemObj.year

            itemView.findViewById<TextView>(ViewIds.textMonthYear).text = month

            val instance = Calendar.getInstance(Locale.getDefault())

            val todayDate = instance[Calendar.DATE]
            val todayMonth = instance[Calendar.MONTH] + 1
            val todayYear = instance[Calendar.YEAR]
            todayParts = intArrayOf(todayDate, todayMonth, todayYear)

            val importantDates: ArrayList<ItemDate> = CanChiCalendar.getDates()

            var isFinded = false

            // Use the prepared day list of this month when there is one
            for (item in importantDates) {
                // Only the first entry matching both month and year is used. Its dateOfMonthList
                // must be non-null, or the !! throws.
                if ((itemObj.month == item.month) and (itemObj.year == item.year)) {
                    showDays(item.dateOfMonthList!!)
                    isFinded = true
                    break
                }
            }

            if (!isFinded) {
                buildMonthGrid(position)
            }
        }

        /**
         * Repeats the title and today steps of bindMonth, then moves instance to the 1st of the
         * shown month. It fills 42 cells starting on the Monday on or before that day, so leading
         * and trailing cells come from the neighbouring months.
         */
        private fun buildMonthGrid(position: Int) {
            Logger.log("MonthViewHolderB", "bindData $position")

            val itemObj: ItemDate = itemList[position]

            val dateOfMonthList: ArrayList<ItemDate> = ArrayList<ItemDate>()

            val numberOfDaysInMonth = DateUtil.getDaysInMonth(itemObj.month, itemObj.year)

            val month: String = "Tháng " + itemObj.month + " - " + itemObj.year

            itemView.findViewById<TextView>(ViewIds.textMonthYear).text = month

            val instance = Calendar.getInstance(Locale.getDefault())

            val todayDate = instance[Calendar.DATE]
            val todayMonth = instance[Calendar.MONTH] + 1
            val todayYear = instance[Calendar.YEAR]
            todayParts = intArrayOf(todayDate, todayMonth, todayYear)

            instance[Calendar.DAY_OF_MONTH] = 1
            instance[Calendar.MONTH] = itemObj.month - 1
            instance[Calendar.YEAR] = itemObj.year

            val displayStartOffset = 6

            val dayOfWeekVal: Int = instance[Calendar.DAY_OF_WEEK]

            // Weeks start on Monday, so Sunday leaves six leading cells
            val numberDaysFirstSpace = if (dayOfWeekVal == 1) {
                displayStartOffset
            } else {
                // Calendar numbers Sunday 1 through Saturday 7, so subtracting 2 counts the days
                // since Monday. A month starting on Wednesday (4) gets 2 leading cells: Monday and
                // Tuesday of the previous month.
                dayOfWeekVal - 2
            }

            // Six rows of seven days
            for (day in 0..41) {
                // Each cell gets a fresh Calendar because add changes the Calendar it is called
                // on. Moving instance itself would shift every later cell.
                val divDate = Calendar.getInstance(Locale.getDefault())
                divDate.timeInMillis = instance.timeInMillis
                // With 2 leading cells, cell 0 moves back 2 days and cell 1 back 1 day, and cell 2
                // is the 1st. Month and year are read after the move, so cells that spill into
                // neighbouring months report those months.
                val date = if (day < numberDaysFirstSpace) {
                    divDate.add(Calendar.DATE, (numberDaysFirstSpace - day) * -1)
                    divDate[Calendar.DATE]
                } else {
                    divDate.add(Calendar.DATE, day - numberDaysFirstSpace)
                    divDate[Calendar.DATE]
                }
                val month = divDate[Calendar.MONTH] + 1
                val year: Int = divDate[Calendar.YEAR]

                val dayOfWeek = divDate[Calendar.DAY_OF_WEEK]

                val lunarDateMonthYear: IntArray =
                    DateUtil.solarToLunarDefault(date, month, year)

                // Flags cells outside the shown month. With 2 leading cells and 31 days, cells 0
                // and 1 and cells 33 through 41 are flagged.
                val isOtherDay = ((day < numberDaysFirstSpace)
                        or (day >= numberDaysFirstSpace + numberOfDaysInMonth))

                val zodiacHour: Int =
                    DateUtil.getHourType(lunarDateMonthYear[1], date, month, year)

                val strItem: String =
                    CanChiCalendar.getEventsText(date, month, year)

                val item = ItemDate(
                    date, month, year, dayOfWeek, null, null,
                    lunarDateMonthYear[0], lunarDateMonthYear[1], lunarDateMonthYear[2],
                    isOtherDay, zodiacHour, strItem
                )
                dateOfMonthList.add(item)
            }
            showDays(dateOfMonthList)
        }

        /**
         * Builds a new CalendarDateAdapter on every bind, seven columns wide, so each run of seven
         * days in the list forms one week. It serves both prepared and computed day lists.
         */
        fun showDays(itemList: ArrayList<ItemDate>) {
            val gridLayoutManager = GridLayoutManager(context, 7)

            itemView.findViewById<RecyclerView>(ViewIds.recyclerView).setHasFixedSize(true)
            itemView.findViewById<RecyclerView>(ViewIds.recyclerView)
                .setItemAnimator(DefaultItemAnimator())
            val dateAdapter = CalendarDateAdapter(context, itemList)

            // Gets the array the caller has just stored. A later bind assigns a new array to
            // todayParts, which leaves the one held by this adapter unchanged.
            dateAdapter.selectedDate = todayParts

            itemView.findViewById<RecyclerView>(ViewIds.recyclerView).setLayoutManager(
                gridLayoutManager
            )
            itemView.findViewById<RecyclerView>(ViewIds.recyclerView).setAdapter(dateAdapter)
            itemView.findViewById<RecyclerView>(ViewIds.recyclerView).scheduleLayoutAnimation()
            // Forwards a tapped day with the month row's own adapter position, not the day's index
            // inside the grid. The listener therefore gets this adapter's position for both holder
            // kinds.
            dateAdapter.dateClickListener = object : CalendarDateAdapter.OnDateClickListener {
                override fun onDateClick(itemObj: ItemDate, position: Int) {
                    if (listener != null) {
                        listener!!.onDateClick(itemObj, absoluteAdapterPosition)
                    }
                }
            }
        }
    }
}
