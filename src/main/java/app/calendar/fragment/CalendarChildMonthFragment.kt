/*
 * Shows one month as a Monday-first grid of 42 day cells with lunar data, an hour type and event
 * text for each cell. onCreate takes the ItemDate from the arguments, and only its month and year
 * are used. onViewCreated starts initMonthData, which fills itemList in the background and then,
 * on the main thread, sets the title and binds CalendarDateAdapter in a seven-column grid. Today's
 * date is given to the adapter as its selected date, and tapping a cell opens
 * CalendarDateDetailFragment as a bottom sheet.
 */
package app.calendar.fragment

import vn.go.fenvibex.fragment.calendar.CanChiCalendar
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.Logger
import app.common.UiHelper
import app.forecast.adapter.CalendarDateAdapter
import app.menu.PermissionFragment
import app.R.layout as LayoutRes
import app.resource.ViewIds
import java.util.Calendar
import java.util.Locale
import vn.go.fenvibex.model.ItemDate
import vn.go.fenvibex.util.DateUtil

class CalendarChildMonthFragment : PermissionFragment() {

    /**
     * Set in onCreate. A missing parcel makes the !! throw, and null arguments leave it
     * uninitialised, so the read in onViewCreated throws.
     */
    lateinit var itemObj: ItemDate
    private var dayAdapter: CalendarDateAdapter? = null
    /**
     * Holds day, 1-based month and year of today. It is written by the background block and read
     * later in setupRecyclerView.
     */
    private var todayDate: IntArray? = null
    /**
     * Holds the 42 grid cells and is cleared at the start of each load.
     */
    private var itemList = ArrayList<ItemDate>()



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lấy dữ liệu ngày từ Arguments
        arguments?.let {
            itemObj = it.getParcelable(ARG_DATA)!!
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(LayoutRes.fragment_calendar_child_month, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Logger.log("CalendarChildMonthFragment", itemObj.month.toString() + " - " + itemObj.year.toString())
        loadMonthData()
        setupNothing()
    }

    private fun setupNothing() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }



    private fun openDayDetail(itemObj: ItemDate) {
        val bundle = intArrayOf(itemObj.date, itemObj.month, itemObj.year)
        showBottomSheetDialog(CalendarDateDetailFragment.newInstance(bundle))
    }

    private fun loadMonthData() {
        initMonthData()
    }


    private fun initMonthData() {
        val backgroundBlock: suspend (suspend (Int) -> Unit) -> Unit = {
            itemList.clear()
            val daysInMonth = DateUtil.getDaysInMonth(itemObj.month, itemObj.year)

            val calendarToday = Calendar.getInstance(Locale.getDefault())
            val today = calendarToday.get(Calendar.DAY_OF_MONTH)
            val thisMonth = calendarToday.get(Calendar.MONTH) + 1
            val thisYear = calendarToday.get(Calendar.YEAR)
            todayDate = intArrayOf(today, thisMonth, thisYear)
            // 2. Xác định ngày đầu tiên của tháng này là Thứ mấy (để biết cần bù trống bao nhiêu ô)
            // Ví dụ: Tháng 1/2024 bắt đầu vào Thứ 2 -> Không cần bù (padding = 0)
            val tempDate = Calendar.getInstance(Locale.getDefault())
            tempDate.set(Calendar.DAY_OF_MONTH, 1)
            tempDate.set(Calendar.MONTH, itemObj.month - 1)
            tempDate.set(Calendar.YEAR, itemObj.year)

            // Lấy thứ của ngày mùng 1 (CN=1, T2=2, ..., T7=7)
            val dayOfWeek = tempDate.get(Calendar.DAY_OF_WEEK)

            val startDayOfWeek = if (dayOfWeek == Calendar.SUNDAY) {
                6 // Nếu là CN thì lùi lại 6 ngày (đảm bảo tuần bắt đầu từ Thứ 2)
            } else {
                dayOfWeek - 2 // Nếu bắt đầu từ T2 (2-2=0), T3 (3-2=1)...
            }
            val numberPadding = startDayOfWeek // Số lượng ô trống ở đầu

            val numberTotal = 42
            // 4. Vòng lặp vẽ lưới (6 hàng x 7 ngày = 42 ô)
            for (index in 0 until numberTotal) {
                // Each cell starts from a fresh copy of the 1st and moves by index minus padding.
                // For example, when the 1st is a Thursday the padding is 5-2=3: index 0 is three
                // days before the 1st, index 3 is the 1st, and index 41 is 38 days later.
                val tempDateIndex = Calendar.getInstance(Locale.getDefault())
                tempDateIndex.timeInMillis = tempDate.timeInMillis
                if (index < numberPadding) {
                    // This also amounts to adding index minus numberPadding, written as a negative
                    // offset.
                    tempDateIndex.add(Calendar.DAY_OF_MONTH, (numberPadding - index) * -1)
                } else {
                    tempDateIndex.add(Calendar.DAY_OF_MONTH, index - numberPadding)
                }
                val currentDay = tempDateIndex.get(Calendar.DAY_OF_MONTH)
                val currentMonth = tempDateIndex.get(Calendar.MONTH) + 1
                val currentYear = tempDateIndex.get(Calendar.YEAR)
                val currentDayOfWeek = tempDateIndex.get(Calendar.DAY_OF_WEEK)
                // Lấy thông tin âm lịch
                val lD = DateUtil.solarToLunarDefault(currentDay, currentMonth, currentYear)
                // Marks cells before the 1st or past the last day; with padding 3 in a 30-day
                // month, indices 33 to 41 are flagged.
                val isOtherMonth = (index < numberPadding) || (index >= numberPadding + daysInMonth)
                val zodiacType = DateUtil.getHourType(lD[1], currentDay, currentMonth, currentYear)
                val canChi = CanChiCalendar.getEventsText(currentDay, currentMonth, currentYear)

                // Grid cells carry no image or idiom; they hold the lunar values, the other-month
                // flag, the hour type and the event text instead.
                val itemDate = ItemDate(currentDay, currentMonth, currentYear, currentDayOfWeek, null, null, lD[0], lD[1], lD[2], isOtherMonth, zodiacType, canChi)
                itemList.add(itemDate)
            }
        }

        // --- Hàm sẽ chạy trên UI sau khi backgroundBlock xong ---
        val onPostExecuteBlock: (Unit) -> Unit = {
            val monthYearTitle = "Tháng ${itemObj.month} - ${itemObj.year}"
            requireView().findViewById<TextView>(ViewIds.textMonthYear).text = monthYearTitle

            setupRecyclerView()
        }

        // The post-execute block calls requireView, so it relies on the view still existing when
        // the background work ends.
        UiHelper.executeAsyncTask(lifecycleScope, onPreExecute = {}, doInBackground = backgroundBlock, onPostExecute = onPostExecuteBlock, onProgressUpdate = {})
    }



    private fun setupRecyclerView() {
        val mContext = requireContext()
        // Seven columns turn the 42 cells into six Monday-to-Sunday rows.
        val manager = GridLayoutManager(mContext, 7)
        val recyclerView = requireView().findViewById<RecyclerView>(ViewIds.recyclerView)
        recyclerView.setHasFixedSize(true)
        recyclerView.itemAnimator = DefaultItemAnimator()

        dayAdapter = CalendarDateAdapter(mContext, itemList)
        // The selected date is today's date, not the month shown.
        dayAdapter!!.selectedDate = todayDate
        recyclerView.layoutManager = manager
        recyclerView.adapter = dayAdapter
        recyclerView.scheduleLayoutAnimation()

        dayAdapter!!.dateClickListener = object :
            CalendarDateAdapter.OnDateClickListener {
            // Opens the same day-detail bottom sheet with day, month and year.
            override fun onDateClick(itemObj: ItemDate, position: Int) {
                openDayDetail(itemObj)

            }
        }
    }


    companion object {
        private const val ARG_DATA = "data"

        /**
         * Parcels the item under ARG_DATA for onCreate to read.
         */
        fun newInstance(itemObj: ItemDate): CalendarChildMonthFragment {
            return CalendarChildMonthFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_DATA, itemObj)
                }
            }
        }
    }
}
