/*
 * Shows a bottom sheet that converts between solar and lunar dates. Four NumberPickers choose a
 * mode (solar or lunar) and a day, month and year. Shortly after any picker stops scrolling, the
 * date is read back and converted to a solar date if needed. That date is shown as solar and lunar
 * text and stored in solarArr. The view button passes solarArr to CalendarDateDetailFragment, so
 * initDate must run before the click listeners can fire.
 */
package app.calendar.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.NumberPicker.OnScrollListener.SCROLL_STATE_IDLE
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.R.dimen as DimenRes
import app.R.layout as LayoutRes
import app.R.string as StringRes
import app.resource.ViewIds
import app.common.UiHelper
import app.menu.PermissionSheet
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import vn.go.fenvibex.util.DateUtil
import java.util.Calendar
import java.util.Locale

class SolarLunarDialog : PermissionSheet() {

    private var type: String? = null
    /**
     * Solar day, month (1 to 12) and year, in that order. It starts as today in initDate and is
     * replaced on every update from the pickers; sendResult reads it, so it must be set before the
     * view button is tapped.
     */
    lateinit var solarArr:IntArray
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments bundle, type stays null.
        arguments?.let {
            type = it.getString("TYPE")
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(LayoutRes.fragment_calendar_convert_date, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The listener is set here and runs later, when the dialog is shown, because the sheet
        // container only exists inside the shown BottomSheetDialog.
        dialog?.setOnShowListener { di ->
            setupBottomSheet(di)
        }


        // The inflated view's parent is the sheet container. The as? cast applies the side margins
        // only when that parent uses CoordinatorLayout params and leaves any other params
        // unchanged.
        val margin = resources.getDimensionPixelSize(DimenRes.dimen_7)
        (view.parent as View).layoutParams.let { params ->
            (params as? CoordinatorLayout.LayoutParams)?.setMargins(margin, 0, margin, 0)
        }
        UiHelper.applyRoundedCorners(requireContext(), view.parent as View)
        UiHelper.applyRoundedCorners(requireContext(), requireView().findViewById<TextView>(ViewIds.buttonView), DimenRes.dimen_20)
        UiHelper.applyRoundedCorners(requireContext(), requireView().findViewById<TextView>(ViewIds.buttonClose), DimenRes.dimen_20)

        // initDate fills solarArr and the pickers before the click listeners are attached.
        initDate()
        bindClickListeners()
    }

    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null

    private fun setupBottomSheet(di: DialogInterface) {
        val bottomSheetDialog = di as BottomSheetDialog
        // If the design bottom sheet view is not found, the behavior is left null and the sheet
        // keeps its default state.
        val bottomSheet = bottomSheetDialog.findViewById<View>(ViewIds.design_bottom_sheet) ?: return

        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet).apply {
            // The sheet opens fully expanded, and skipCollapsed makes hiding go past the collapsed
            // state instead of stopping there.
            state = BottomSheetBehavior.STATE_EXPANDED
            skipCollapsed = true
            isDraggable = true

        }
    }

    // Hàm để hiển thị ngày
    private fun displayDate(calendar: Calendar) {
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        val month = calendar.get(Calendar.MONTH) + 1 // Tháng trong Calendar bắt đầu từ 0
        val year = calendar.get(Calendar.YEAR)
        val weekDay = calendar.get(Calendar.DAY_OF_WEEK)


        val weekdayText = DateUtil.getWeekdayName(weekDay)
        // The format string gets four arguments: weekday name, day, month and year. The month here
        // is already shifted to 1 to 12.
        requireView().findViewById<TextView>(ViewIds.textSolar).text = String.format((Locale.getDefault()), getString(StringRes.date_format_solar),weekdayText, day, month, year,)
        // The solar day, month and year go to DateUtil. The first two array entries are shown
        // directly, and the third goes through getYearCanChi before formatting.
        val lunar = DateUtil.solarToLunarDefault(day, month, year)
        val lunarMonthText = DateUtil.getYearCanChi(lunar[2])
        requireView().findViewById<TextView>(ViewIds.textLunar).text = String.format((Locale.getDefault()), getString(StringRes.date_format_lunar), lunar[0], lunar[1], lunarMonthText)
    }

    private fun onLunarScroll(picker: NumberPicker, scrollState: Int) {
        // The four scroll handlers act only when the picker settles to SCROLL_STATE_IDLE, so
        // intermediate values during a fling are ignored.
        if (scrollState==SCROLL_STATE_IDLE) { onDateChanged(picker,scrollState) }
    }
    private fun onDayScroll(picker: NumberPicker, scrollState: Int) {
        if (scrollState==SCROLL_STATE_IDLE) { onDateChanged(picker,scrollState) }
    }
    private fun onMonthScroll(picker: NumberPicker, scrollState: Int) {
        if (scrollState==SCROLL_STATE_IDLE) { onDateChanged(picker,scrollState) }
    }
    private fun onYearScroll(picker: NumberPicker, scrollState: Int) {
        if (scrollState==SCROLL_STATE_IDLE) { onDateChanged(picker,scrollState) }
    }

    // Hàm xử lý thay đổi ngày từ NumberPickers
    private fun onDateChanged(picker: NumberPicker, scrollState: Int) {
        // The update is posted 200 ms later on the main looper, and no earlier post is cancelled.
        // Several quick idle events can therefore each trigger an update, but each one rereads the
        // current picker values. The view null check skips the work if the fragment's view has
        // already been destroyed.
        Handler(Looper.getMainLooper()).postDelayed({
            if (view != null) updateDateFromPickers()
        }, 200)

    }
    private fun onMonthChanged(picker: NumberPicker, oldVal: Int, newVal: Int) {
        // The day picker's upper bound follows the new month together with the currently selected
        // year.
        val daysInMonth = DateUtil.getDaysInMonth(newVal,requireView().findViewById<NumberPicker>(ViewIds.pickerYear).value)
        requireView().findViewById<NumberPicker>(ViewIds.pickerDate).maxValue = daysInMonth
    }


    // Hàm cập nhật ngày từ NumberPickers
    private fun updateDateFromPickers() {


        val lunar = requireView().findViewById<NumberPicker>(ViewIds.pickerLunar).value
        val day = requireView().findViewById<NumberPicker>(ViewIds.pickerDate).value
        val month = requireView().findViewById<NumberPicker>(ViewIds.pickerMonth).value
        val year = requireView().findViewById<NumberPicker>(ViewIds.pickerYear).value
        // Picker value 0 is the first label in setupPickers, which is solar mode. There the values
        // are used as they are. Any other value treats them as a lunar date and converts them
        // first.
        if((lunar==0)) {
            solarArr = intArrayOf(day,month,year)
            // Only the date fields are set, so the time of day from getInstance is kept; weekday
            // lookup does not depend on it.
            val _calendar = Calendar.getInstance(Locale.getDefault())
            _calendar.set(Calendar.DAY_OF_MONTH, day)
            // Calendar months are zero based, so picker month 3 becomes Calendar.MONTH 2.
            // displayDate adds the 1 back.
            _calendar.set(Calendar.MONTH, month - 1)
            _calendar.set(Calendar.YEAR, year)
            displayDate( _calendar)
        }else{
            val solar = DateUtil.lunarToSolarDefault(day,month,year)// Chuyển đổi âm Lịch Sang Dương Lịch
            solarArr = intArrayOf(solar[0],solar[1],solar[2])
            val _calendar = Calendar.getInstance(Locale.getDefault())
            _calendar.set(Calendar.DAY_OF_MONTH, solar[0])
            _calendar.set(Calendar.MONTH, solar[1] - 1)
            _calendar.set(Calendar.YEAR, solar[2])
            displayDate(_calendar)
        }

    }

    // Thiết lập các sự kiện click
    private fun bindClickListeners() {
        requireView().findViewById<TextView>(ViewIds.buttonClose).setOnClickListener { onCloseClicked(it) }
        requireView().findViewById<TextView>(ViewIds.buttonView).setOnClickListener { onButtonViewClicked(it) }
    }

    private fun sendResult() {

        // The detail fragment receives the solar date stored by the most recent update.
        showBottomSheetDialog(CalendarDateDetailFragment.newInstance(solarArr))
    }

    private fun initDate() {
        // displayDate runs with the current date before the pickers exist, so the text is filled
        // even if the user never scrolls.
        val calendar = Calendar.getInstance(Locale.getDefault())
        displayDate(calendar)

        val currentDay = calendar.get(Calendar.DAY_OF_MONTH)
        val currentMonth = calendar.get(Calendar.MONTH) + 1
        val currentYear = calendar.get(Calendar.YEAR)
        solarArr = intArrayOf(currentDay,currentMonth,currentYear)
        setupPickers(currentDay,currentMonth,currentYear)
    }
    private fun setupPickers(currentDay:Int,currentMonth:Int,currentYear:Int) {
        // The index of each label is the value that updateDateFromPickers tests: 0 shows the first
        // label, 1 shows the second.
        val lunarDays = arrayOf("Dương lịch", "Âm lịch")
        requireView().findViewById<NumberPicker>(ViewIds.pickerLunar).apply {
            minValue = 0
            maxValue = 1
            displayedValues = lunarDays
        }
        // The first day bound comes from the current month and year. Later changes come from the
        // two value-changed listeners below.
        val daysInMonth = DateUtil.getDaysInMonth(currentMonth, currentYear)

        // Thiết lập NumberPicker cho Ngày, Tháng và Năm
        requireView().findViewById<NumberPicker>(ViewIds.pickerDate).apply {
            minValue = 1
            maxValue = daysInMonth
            value = currentDay
        }

        requireView().findViewById<NumberPicker>(ViewIds.pickerMonth).apply {
            minValue = 1
            maxValue = 12
            value = currentMonth
        }

        requireView().findViewById<NumberPicker>(ViewIds.pickerYear).apply {
            // The year picker is limited to 1000 through 3000.
            minValue = 1000
            maxValue = 3000
            value = currentYear
        }

        // Thiết lập sự kiện cuộn cho NumberPickers
        requireView().findViewById<NumberPicker>(ViewIds.pickerLunar).setOnScrollListener { view, scrollState -> onLunarScroll(view,scrollState)}
        requireView().findViewById<NumberPicker>(ViewIds.pickerDate).setOnScrollListener { view, scrollState -> onDayScroll(view,scrollState)}
        requireView().findViewById<NumberPicker>(ViewIds.pickerMonth).setOnScrollListener { view, scrollState -> onMonthScroll(view,scrollState)}
        requireView().findViewById<NumberPicker>(ViewIds.pickerYear).setOnScrollListener { view, scrollState -> onYearScroll(view,scrollState)}

        // Cập nhật số ngày tối đa khi tháng thay đổi
        requireView().findViewById<NumberPicker>(ViewIds.pickerMonth).setOnValueChangedListener { picker, oldVal, newVal -> onMonthChanged(picker,oldVal, newVal) }
        // A year change also recomputes the day bound, using the month picker's current value,
        // just as onMonthChanged does for a month change.
        requireView().findViewById<NumberPicker>(ViewIds.pickerYear).setOnValueChangedListener { _, _, newVal ->
            requireView().findViewById<NumberPicker>(ViewIds.pickerDate).maxValue = DateUtil.getDaysInMonth(requireView().findViewById<NumberPicker>(ViewIds.pickerMonth).value, newVal)
        }

    }


    private fun onCloseClicked(view: View) {
        dismiss()
    }

    private fun onButtonViewClicked(view: View) {
        // Posting with zero delay runs sendResult in a later main-thread message, after the click
        // callback has returned.
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            sendResult()
        }, 0)

    }

    companion object

}
