/*
 * Shows one calendar day as a page: the ItemDate's solar day and month-year are set at once, then
 * the other values from DateUtil and CanChiCalendar are computed, collected in a string-keyed map
 * and handed to bindLunarData. The fragment must be built with newInstance, because onCreate reads
 * the ItemDate back from the "data" argument. Tapping the root layout opens
 * CalendarDateDetailFragment as a bottom sheet for the same date.
 */
package app.calendar.fragment

import vn.go.fenvibex.fragment.calendar.CanChiCalendar
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.common.UiHelper
import app.menu.PermissionFragment
import app.R.layout as LayoutRes
import app.resource.ViewIds
import vn.go.fenvibex.model.ItemDate
import vn.go.fenvibex.util.DateUtil
import java.util.Calendar
import java.util.HashMap
import java.util.Locale

class CalendarChildDateFragment : PermissionFragment() {

    /**
     * Set only in onCreate from the "data" argument. Reading it before then, or when the fragment
     * has no arguments, throws UninitializedPropertyAccessException.
     */
    private lateinit var itemObj: ItemDate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The !! throws if arguments exist but hold no "data" parcel, so newInstance is the
            // expected way to create this fragment.
            itemObj = it.getParcelable<ItemDate>("data")!!
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(LayoutRes.fragment_calendar_child_date, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupCalendarLayout()
        loadLunarData()
        setupClickListener()
    }

    // ===== BINDING =====
    private fun setupClickListener() {
        // Passes day, month and year as a three-element IntArray, in that order.
        requireView().findViewById<RelativeLayout>(ViewIds.layoutRoot).setOnClickListener {
            showBottomSheetDialog(
                CalendarDateDetailFragment.newInstance(
                    intArrayOf(itemObj.date, itemObj.month, itemObj.year)
                )
        ) }
    }

    // ===== INIT =====
    private fun loadLunarData() {
        // Solar values are shown straight away from itemObj; only the derived values below go
        // through executeAsyncTask.
        requireView().findViewById<TextView>(ViewIds.textDate).text = itemObj.date.toString()
        requireView().findViewById<TextView>(ViewIds.textMonthYear).text = "TH.${itemObj.month} - ${itemObj.year}"

        UiHelper.executeAsyncTask(
            lifecycleScope,
            {},
            {
                // The returned array is read by index: element 2 feeds the year and month strings
                // here, and elements 0 and 1 are shown in bindLunarData.
                val lunar = DateUtil.solarToLunarDefault(itemObj.date, itemObj.month, itemObj.year)
                val dayStr = DateUtil.getWeekdayName(itemObj.dayOfWeek)
                val lunarYearStr = "Năm " + DateUtil.getYearCanChi(lunar[2])
                val lunarDateCanChi = DateUtil.getDayCanChi(itemObj.date, itemObj.month, itemObj.year)
                val lunarMonthCanChi = DateUtil.getMonthCanChi(lunar[1], lunar[2])
                // Only the hour string depends on the current clock hour rather than on itemObj,
                // so it reflects the time this page was bound.
                val lunarHourCanChi = DateUtil.getHourCanChi(Calendar.getInstance(Locale.getDefault())[Calendar.HOUR_OF_DAY], itemObj.date, itemObj.month, itemObj.year)
                val event = CanChiCalendar.getEventsText(itemObj.date, itemObj.month, itemObj.year)

                // The keys and value types here must match the lookups and casts in bindLunarData.
                // In particular, "lunarDate" is cast back to IntArray there.
                hashMapOf<String, Any>().apply {
                    put("lunarDate", lunar)
                    put("dayStr", dayStr)
                    put("lunarYearStr", lunarYearStr)
                    put("lunarDateCanChi", lunarDateCanChi)
                    put("lunarMonthCanChi", lunarMonthCanChi)
                    put("lunarHourCanChi", lunarHourCanChi)
                    put("event", event)
                }
            },
            { data -> bindLunarData(data) },
            { _: Int -> }
        )
    }

    // ===== INIT =====
    private fun setupCalendarLayout() {
        UiHelper.applyRoundedCorners(requireContext(), requireView().findViewById<LinearLayout>(ViewIds.layoutDayCenter))
    }

    /**
     * Looks up each view again through requireView, so it must run while this fragment's view
     * exists.
     */
    private fun bindLunarData(data: HashMap<String, Any>) {
        requireView().findViewById<TextView>(ViewIds.textDay).text = data["dayStr"].toString()

        val lunar = data["lunarDate"] as IntArray

        requireView().findViewById<TextView>(ViewIds.textLunarDate).text = lunar[0].toString()
        requireView().findViewById<TextView>(ViewIds.textLunarMonth).text = lunar[1].toString()
        requireView().findViewById<TextView>(ViewIds.textYearStr).text = data["lunarYearStr"].toString()
        requireView().findViewById<TextView>(ViewIds.textLunarDateStr).text = data["lunarDateCanChi"].toString()
        requireView().findViewById<TextView>(ViewIds.textLunarMonthStr).text = data["lunarMonthCanChi"].toString()
        requireView().findViewById<TextView>(ViewIds.textLunarHourStr).text = data["lunarHourCanChi"].toString()

        val eventText = data["event"].toString()
        // A non-empty event string takes precedence over the idiom in textIdiom; the item's idiom
        // is used only when the event text is empty.
        if (eventText.isNotEmpty()) {
            requireView().findViewById<TextView>(ViewIds.textIdiom).text = eventText
        } else {
            // With no idiom, both text views keep their layout text. A null content clears
            // textIdiom, and the author line is set only when non-empty, formatted as "- name -".
            val idiom = itemObj.idiom ?: return
            requireView().findViewById<TextView>(ViewIds.textIdiom).text = idiom.content ?: ""
            if (!idiom.author.isNullOrEmpty()) {
                requireView().findViewById<TextView>(ViewIds.textAuthor).text = "- ${idiom.author} -"
            }
        }
    }

    // ===== FACTORIES =====
    companion object {
        fun newInstance(itemObj: ItemDate): CalendarChildDateFragment {
            return CalendarChildDateFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("data", itemObj)
                }
            }
        }
    }
}
