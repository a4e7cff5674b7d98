/*
 * Shows a bottom-sheet dialog with details for one solar date given as an int array of day,
 * 1-based month and year. The details are the lunar date, can-chi strings for hour, day and month,
 * any events, a favorable or unfavorable day label, and a two-column grid of zodiac hours.
 * newInstance puts the array into the arguments, and onCreate reads it back into solarArr.
 * onViewCreated sets up the sheet and calls loadLunarData, which builds a string-keyed map inside
 * UiHelper.executeAsyncTask and hands it to bindDetails. bindDetails fills the views and then
 * calls setupZodiacHours.
 */
package app.calendar.fragment

import vn.go.fenvibex.fragment.calendar.CanChiCalendar
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.UiHelper
import app.forecast.adapter.ZodiacHourAdapter
import app.R.dimen as DimenRes
import app.resource.DrawableIds
import app.R.layout as LayoutRes
import app.R.string as StringRes
import app.resource.ViewIds
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import vn.go.fenvibex.loadingIndicator.LoadingIndicatorView
import vn.go.fenvibex.model.ItemZodiacHour
import vn.go.fenvibex.util.DateUtil
import vn.go.fenvibex.util.GridSpacingItemDecoration

class CalendarDateDetailFragment: BottomSheetDialogFragment() {
    private var behavior: BottomSheetBehavior<View>? = null

    /**
     * Holds day, month and year in that order, and the month is 1-based. It is lateinit, so
     * reading it before onCreate has set it throws.
     */
    lateinit var solarArr: IntArray
    companion object {
        /**
         * Stores the array under the key "data", which is the same key onCreate reads.
         */
        fun newInstance(solarArr: IntArray): CalendarDateDetailFragment {
            val fragment = CalendarDateDetailFragment()
            fragment.arguments = Bundle().apply {
                putIntArray("data", solarArr)
            }
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the arguments have no "data" array. If arguments is null, solarArr
        // stays uninitialized and the first later read throws.
        arguments?.let { solarArr = it.getIntArray("data")!! }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(LayoutRes.fragment_calendar_date_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listener runs when the dialog is shown and looks up the sheet container. If that
        // view is not found, it returns and behavior stays null.
        dialog?.setOnShowListener { dialog ->
            val bottomSheet = (dialog as BottomSheetDialog)
                .findViewById<View>(ViewIds.design_bottom_sheet) ?: return@setOnShowListener

            // STATE_EXPANDED together with skipCollapsed gives no peek height, so dragging down
            // goes straight to hiding the sheet.
            behavior = BottomSheetBehavior.from(bottomSheet)

            // FULL HEIGHT
            behavior?.state = BottomSheetBehavior.STATE_EXPANDED

            // Không cho collapse nhỏ
            behavior?.skipCollapsed = true

            // Cho phép kéo xuống đóng
            behavior?.isDraggable = true
        }

        // view.parent is the sheet container. Its CoordinatorLayout.LayoutParams extend
        // MarginLayoutParams, so the cast holds, and margins are set only when the params have
        // that type.
        val margin = resources.getDimensionPixelSize(DimenRes.dimen_7)
        val sheet = view.parent as View
        val params = sheet.layoutParams

        if (params is CoordinatorLayout.LayoutParams) {
            (params as ViewGroup.MarginLayoutParams).apply {
                marginStart = margin
                marginEnd = margin
            }
        }
        UiHelper.applyRoundedCorners(requireContext(), view.parent as View)
        loadLunarData()
        bindBackButton()
    }

    private fun bindBackButton() {
        requireView().findViewById<ImageView>(ViewIds.buttonBack)
            .setOnClickListener {
                dismiss()
            }
    }

    /**
     * The second lambda computes the data and the third binds the result. The error lambda ignores
     * its code, so on failure nothing is filled and the progress bar stays visible.
     */
    private fun loadLunarData() {
        UiHelper.executeAsyncTask(
            lifecycleScope,
            { },
            {
                val calendar = Calendar.getInstance(Locale.getDefault())
                // The hour comes from the device clock, not from the chosen date, so the hour
                // can-chi is the current hour applied to the selected day.
                val currentHour = calendar.get(Calendar.HOUR_OF_DAY) // Lấy giờ hiện tại (0-23)
                val lunarHourStr = DateUtil.getHourCanChi(currentHour, solarArr[0], solarArr[1], solarArr[2])

                // The current hour is read before these sets. MONTH is 0-based, so for solarArr
                // [15, 8, 2024] it is set to 7.
                calendar.set(Calendar.DAY_OF_MONTH, solarArr[0])
                calendar.set(Calendar.MONTH, solarArr[1] - 1)
                calendar.set(Calendar.YEAR, solarArr[2])
                val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)

                // Returns the lunar day, month and year at indexes 0, 1 and 2, which is how
                // bindDetails reads it under "lunarDate".
                val arr = DateUtil.solarToLunarDefault(solarArr[0], solarArr[1], solarArr[2])
                val dayStr = DateUtil.getWeekdayName(dayOfWeek) // Chủ nhật, Thứ hai,...
                val lunarYearStr = "Năm " + DateUtil.getYearCanChi(arr[2]) // Nhâm Thìn,...
                val lunarDateCanChi = DateUtil.getDayCanChi(solarArr[0], solarArr[1], solarArr[2])
                val lunarMonthCanChi = DateUtil.getMonthCanChi(arr[1], arr[2])

                val hDays = CanChiCalendar.getEventsText(solarArr[0], solarArr[1], solarArr[2])
                // These keys must match the lookups in bindDetails. Values are typed Any, so
                // bindDetails casts lunarDate back to IntArray and turns the rest into strings.
                hashMapOf<String, Any>(
                    "lunarDate" to arr,
                    "dayStr" to dayStr,
                    "lunarYearStr" to lunarYearStr,
                    "lunarDateCanChi" to lunarDateCanChi,
                    "lunarMonthCanChi" to lunarMonthCanChi,
                    "lunarHourCanChi" to lunarHourStr,
                    "event" to hDays
                )
            },
            { result ->
                // Cập nhật giao diện sau khi tải xong dữ liệu
                bindDetails(result)
                // The indicator is hidden only after bindDetails returns, so an exception while
                // binding leaves it showing.
                requireView().findViewById<LoadingIndicatorView>(ViewIds.progressBar).visibility = View.GONE
            },
            { _: Int ->
                // Xử lý lỗi nếu cần (ví dụ: log lỗi hoặc hiển thị thông báo cho người dùng)
            }
        )
    }

    private fun setupZodiacHours() {
        // Fetches the zodiac hours for the selected date and copies them into a new list, which is
        // given to the adapter.
        val currentHour = DateUtil.getZodiacHours(solarArr[0], solarArr[1], solarArr[2])
        val zodiacHourList = ArrayList<ItemZodiacHour>()
        zodiacHourList.addAll(currentHour)
        val spacing = resources.getDimensionPixelSize(DimenRes.dimen_5)
        // The span count 2 must match the GridLayoutManager below, or the spacing is worked out
        // for the wrong number of columns.
        val itemDecoration = GridSpacingItemDecoration(spacing, 2) // 2 columns
        val layoutManager = GridLayoutManager(requireContext(), 2) // 2 columns
        val adapter = ZodiacHourAdapter(requireContext(), zodiacHourList)

        requireView().findViewById<RecyclerView>(ViewIds.recyclerViewZodiacHour).apply {
            isNestedScrollingEnabled = true
            setHasFixedSize(true)
            itemAnimator = DefaultItemAnimator()

            // The count check keeps the spacing from being added twice if this runs again on the
            // same RecyclerView.
            if (itemDecorationCount == 0) {
                addItemDecoration(itemDecoration)
            }
            this.layoutManager = layoutManager
            this.adapter = adapter
        }
    }

    private fun bindDetails(detail: HashMap<String, Any>) {
        val event = detail["event"].toString()
        // An empty event string hides the whole event block. Otherwise the text is set and the
        // block is shown again.
        if (event.isEmpty()) {
            requireView().findViewById<LinearLayout>(ViewIds.layoutEvent).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(ViewIds.textEvent).text = event
            requireView().findViewById<LinearLayout>(ViewIds.layoutEvent).visibility = View.VISIBLE
        }
        val dayStr = detail["dayStr"].toString()
        // The cast depends on loadLunarData storing an IntArray under lunarDate. Any other type
        // throws ClassCastException.
        val arrLunar = detail["lunarDate"] as IntArray
        val lunarYearStr = DateUtil.getYearCanChi(arrLunar[2]) // Nhâm Thìn,...
        // The solar format string gets its arguments in this order: weekday name, day, month,
        // year.
        val dateSolarStr = String.format(
            Locale.getDefault(), getString(StringRes.date_format_solar_short),
            dayStr, solarArr[0], solarArr[1], solarArr[2]
        )
        requireView().findViewById<TextView>(ViewIds.textTitle).text = dateSolarStr

        // The lunar line uses lunar day, lunar month and the year's can-chi name, such as Nhâm
        // Thìn.
        val dateLunarStr =
            String.format(Locale.getDefault(), getString(StringRes.date_format_lunar), arrLunar[0], arrLunar[1], lunarYearStr)
        requireView().findViewById<TextView>(ViewIds.textLunar).text = dateLunarStr

        // getHourType takes the lunar month and the solar date. Neutral and any value that matches
        // none of the three types both hide the label.
        val zodiac = DateUtil.getHourType(arrLunar[1], solarArr[0], solarArr[1], solarArr[2])
        if (zodiac == DateUtil.getTypeNeutral()) {
            requireView().findViewById<TextView>(ViewIds.textZodiac).visibility = View.GONE
        } else if (zodiac == DateUtil.getTypeFavorable()) {
            requireView().findViewById<TextView>(ViewIds.textZodiac).visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.textZodiac)
                .text = resources.getString(StringRes.zodiac_date)
            requireView().findViewById<TextView>(ViewIds.textZodiac).setCompoundDrawablesWithIntrinsicBounds(
                0, 0,
                DrawableIds.date_circle_zodiac, 0
            )
        } else if (zodiac == DateUtil.getTypeUnfavorable()) {
            requireView().findViewById<TextView>(ViewIds.textZodiac).visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.textZodiac)
                .text = resources.getString(StringRes.black_zodiac_date)
            requireView().findViewById<TextView>(ViewIds.textZodiac).setCompoundDrawablesWithIntrinsicBounds(
                0, 0,
                DrawableIds.date_circle_black_zodiac, 0
            )
        } else {
            requireView().findViewById<TextView>(ViewIds.textZodiac).visibility = View.GONE
        }

        val strHour = "Giờ: " + detail["lunarHourCanChi"]
        requireView().findViewById<TextView>(ViewIds.textLunarHourStr).text = strHour

        val strDate = "Ngày: " + detail["lunarDateCanChi"]
        requireView().findViewById<TextView>(ViewIds.textLunarDateStr).text = strDate

        val strMonth = "Tháng: " + detail["lunarMonthCanChi"]
        requireView().findViewById<TextView>(ViewIds.textLunarMonthStr).text = strMonth

        // The grid is built only at the end of a successful bind, so it never appears without the
        // details above it.
        setupZodiacHours()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
