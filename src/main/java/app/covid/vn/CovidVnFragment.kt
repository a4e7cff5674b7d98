/*
 * Fetches Vietnam COVID-19 statistics and shows them in a full-height sheet as daily and total
 * figures, a province list and a line chart. After the view is created, setupActionBar schedules
 * loadData 200 ms later. loadData asks UtilityApi.fetchCovid for type "vn", and its listener
 * passes each result to onDataLoaded. A successful result is stored in covidData, and
 * showContentAsync then binds the stats, the province list and the chart on the UI thread. The
 * loading flag blocks overlapping requests, and provinces is the list behind the adapter, which
 * grows when "more" is tapped. On failure the message appears in textNotify, and tapping it starts
 * a retry.
 */
package app.covid.vn

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.anychart.AnyChartView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import vn.go.fenvibex.R
import app.forecast.adapter.CovidProvinceAdapter
import app.common.UiHelper
import app.lifecycle.LifecycleHelper
import vn.go.fenvibex.loadingIndicator.LoadingIndicatorView
import app.menu.PermissionSheet
import vn.go.fenvibex.model.ItemCovid
import vn.go.fenvibex.model.ItemCovidProvince
import app.utility.request.ApiRequest
import app.utility.request.CovidRequestParams
import app.utility.request.UtilityApi
import vn.go.fenvibex.util.HtmlTextHelper

class CovidVnFragment : PermissionSheet() {
    /**
     * Kept from the configure callback so onDetach can cancel a request that is still running.
     */
    private var request: ApiRequest? = null
    /**
     * Becomes true only when the API calls configure, not when loadData starts. It is cleared when
     * a result arrives or the network check fails.
     */
    private var loading = false
    /**
     * Set only by a successful, non-null result. The binders and the "more" click handler all read
     * it.
     */
    private var covidData: ItemCovid? = null
    private var title: String? = null
    private var statusBarMargin = false
    private var lifecycleListener: LifecycleHelper? = null
    /**
     * The adapter is given this same list instance, so appending to it and calling
     * notifyDataSetChanged shows the added rows.
     */
    private val provinces = ArrayList<ItemCovidProvince>()

    /**
     * Uses runOnUiThread because the result callback is not assumed to be on the main thread. The
     * content layout becomes visible first, and then each section fills itself or stays at its
     * layout default when its data is missing.
     */
    private fun showContentAsync() {
        requireActivity().runOnUiThread {
            requireView().findViewById<LinearLayout>(R.id.layoutContent).visibility = View.VISIBLE

            val updateTime = covidData?.updateTime
            // The update time is shown only when it is non-empty. Otherwise textTime keeps its
            // layout visibility.
            if (!updateTime.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.textTime).apply {
                    text = updateTime
                }
                requireView().findViewById<TextView>(R.id.textTime).visibility = View.VISIBLE
            }

            bindGeneralStats()
            setupProvinceList()
            setupChart()
        }
    }

    /**
     * Returns before revealing layoutChart when the chart, its labels or its datasets are null, or
     * when there are fewer than three datasets. Only the first three datasets are plotted.
     */
    private fun setupChart() {
        val data = covidData ?: return
        val chartData = data.chart ?: return
        val labelList = chartData.labelList ?: return
        val datasets = chartData.dataSets ?: return
        if (datasets.size < 3) return

        requireView().findViewById<RelativeLayout>(R.id.layoutChart).visibility = View.VISIBLE
        requireView().findViewById<AnyChartView>(R.id.chartView).apply {
            setProgressBar(requireView().findViewById(R.id.progressBarChart))
            setZoomEnabled(true)
        }

        val cartesian = com.anychart.AnyChart.line()
        cartesian.animation(true)
        cartesian.padding(10.0, 20.0, 5.0, 20.0)
        cartesian.crosshair().enabled(true)
        cartesian.crosshair().yLabel(true)
            .yStroke(null, null, null, null, null)
        cartesian.tooltip().positionMode(com.anychart.enums.TooltipPositionMode.POINT)
        cartesian.title("Biểu đồ cập nhật tình hình dịch Covid-19 tại Việt Nam")
        cartesian.yAxis(0).title("Số ca nhiễm")
        cartesian.xAxis(0).labels()
            .padding(5.0, 5.0, 5.0, 5.0)

        val entries = ArrayList<com.anychart.chart.common.dataentry.DataEntry>()
        // Only the last 60 labels are plotted
        val startX = if (labelList.size > 60) labelList.size - 60 else 0
        for (i in startX..labelList.size-1) {
            // A label that ends in a slash followed by four digits loses that suffix, which
            // shortens the x-axis text. Any other label is kept as it is.
            val label = labelList[i].replace(Regex("/\\d{4}$"), "")
            // The !! throws if a dataset has no data. The index also assumes that each of the
            // three datasets has at least as many values as there are labels.
            val value1 = datasets[0].data!![i]
            val value2 = datasets[1].data!![i]
            val value3 = datasets[2].data!![i]
            entries.add(ChartEntry(label, value1, value2, value3))
        }

        // Each row in the set carries the fields x, value, value2 and value3, which ChartEntry
        // fills.
        val set = com.anychart.data.Set.instantiate()
        set.data(entries)

        // Each mapping reads the shared x field with a different value field, so one row feeds all
        // three lines. These field names must match the keys set in ChartEntry.
        val series1Mapping = set.mapAs("{ x: 'x', value: 'value' }")
        val series2Mapping = set.mapAs("{ x: 'x', value: 'value2' }")
        val series3Mapping = set.mapAs("{ x: 'x', value: 'value3' }")

        val series1Line = cartesian.line(series1Mapping)
        series1Line.name(datasets[0].label)
        series1Line.hovered().markers().enabled(true)
        series1Line.hovered().markers().type(com.anychart.enums.MarkerType.CIRCLE)
            .size(4.0)
        series1Line.tooltip().position("right")
            .anchor(com.anychart.enums.Anchor.LEFT_CENTER)
            .offsetX(5.0)
            .offsetY(5.0)

        val series2Line = cartesian.line(series2Mapping)
        series2Line.name(datasets[1].label)
        series2Line.hovered().markers().enabled(true)
        series2Line.hovered().markers().type(com.anychart.enums.MarkerType.CIRCLE)
            .size(4.0)
        series2Line.tooltip().position("right")
            .anchor(com.anychart.enums.Anchor.LEFT_CENTER)
            .offsetX(5.0)
            .offsetY(5.0)

        val series3Line = cartesian.line(series3Mapping)
        series3Line.name(datasets[2].label)
        series3Line.hovered().markers().enabled(true)
        series3Line.hovered().markers().type(com.anychart.enums.MarkerType.CIRCLE)
            .size(4.0)
        series3Line.tooltip().position("right")
            .anchor(com.anychart.enums.Anchor.LEFT_CENTER)
            .offsetX(5.0)
            .offsetY(5.0)

        cartesian.legend().enabled(true)
        cartesian.legend().fontSize(13.0)
        cartesian.legend().padding(0.0, 0.0, 10.0, 0.0)

        requireView().findViewById<AnyChartView>(R.id.chartView).setChart(cartesian)
    }

    @SuppressLint("SetTextI18n")
    private fun bindGeneralStats() {
        val dataGeneral = covidData?.general ?: return
        // A null flag counts as false, so infections and deaths show yesterday's figure. For
        // example, isToday false, todayNumber "5" and yesterdayNumber "7" gives "Hôm qua: 7".
        val isToday = dataGeneral.isToday ?: false

        requireView().findViewById<TextView>(R.id.textBoxSubTitle1).apply {
            text = "Tổng: ${dataGeneral.totalNumber}"
        }
        if (!dataGeneral.todayNumber.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.textBox1).apply {
                val title = if (isToday) "Hôm nay: " else "Hôm qua: "
                val number = if (isToday) dataGeneral.todayNumber else dataGeneral.yesterdayNumber
                text = "$title$number"
            }
        }
        requireView().findViewById<TextView>(R.id.textBoxSubTitle2).apply {
            text = "Tổng: ${dataGeneral.curedNumber}"
        }
        // Unlike infections and deaths, cured and treated figures always use the today label and
        // the today value, whatever isToday says.
        if (!dataGeneral.todayCuredNumber.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.textBox2).apply {
                text = "Hôm nay: ${dataGeneral.todayCuredNumber}"
            }
        }
        requireView().findViewById<TextView>(R.id.textBoxSubTitle3).apply {
            text = "Tổng: ${dataGeneral.treatedNumber}"
        }
        if (!dataGeneral.todayTreatedNumber.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.textBox3).apply {
                text = "Hôm nay: ${dataGeneral.todayTreatedNumber}"
            }
        }
        requireView().findViewById<TextView>(R.id.textBoxSubTitle4).apply {
            text = "Tổng: ${dataGeneral.dieNumber}"
        }
        if (!dataGeneral.todayDieNumber.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.textBox4).apply {
                val title = if (isToday) "Hôm nay: " else "Hôm qua: "
                val number = if (isToday) dataGeneral.todayDieNumber else dataGeneral.yesterdayDieNumber
                text = "$title$number"
            }
        }
    }

    /**
     * Both views are hidden first, so a null or empty province list leaves the section hidden.
     * With 25 provinces, 10 rows are shown now, the "more" button appears, and the other 15 are
     * added on tap.
     */
    private fun setupProvinceList() {
        val data = covidData?.provinceList
        requireView().findViewById<RecyclerView>(R.id.recyclerViewProvince).apply {
            visibility = View.GONE
        }
        requireView().findViewById<TextView>(R.id.textViewMoreProvince).apply {
            visibility = View.GONE
        }
        if (data.isNullOrEmpty()) return

        UiHelper.applyRoundedCorners(
            requireContext(),
            requireView().findViewById(R.id.recyclerViewProvince),
            R.dimen.dimen_3
        )
        requireView().findViewById<RecyclerView>(R.id.recyclerViewProvince).apply {
            visibility = View.VISIBLE
        }
        // Show the first 10 provinces; the rest come with the "more" button
        if (data.size <= 10) {
            // Appends to provinces without clearing it first.
            provinces.addAll(data)
        } else {
            requireView().findViewById<TextView>(R.id.textViewMoreProvince).visibility = View.VISIBLE
            for (i in 0..9) {
                provinces.add(data[i])
            }
        }
        // A grid with span count 1 lays out a single column.
        val mLayoutManager = GridLayoutManager(requireContext(), 1)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewProvince).apply {
            // With nested scrolling off, the list does not take part in nested scroll handling.
            isNestedScrollingEnabled = false
            setHasFixedSize(false)
        }

        val adapter = CovidProvinceAdapter(requireContext(), provinces)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewProvince).layoutManager = mLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerViewProvince).adapter = adapter
        // The layout's item animation plays on the next layout pass.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewProvince).scheduleLayoutAnimation()
    }

    /**
     * A null message is ignored, so neither the notice nor the retry tap target appears. The
     * activity?. call does nothing once the fragment has no activity, and the catch covers
     * requireView throwing when the view is gone.
     */
    private fun showError(msg: String?) {
        if (msg == null) return
        activity?.runOnUiThread {
            try {
                requireView().findViewById<TextView>(R.id.textNotify).apply {
                    text = msg
                    visibility = View.VISIBLE
                }
                requireView().findViewById<LoadingIndicatorView>(R.id.progressBar).visibility = View.GONE
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun loadData() {
        // Stops a second request while one is in flight or after detach.
        if (loading || isDetached) return

        if (!UiHelper.isNetworkConnected(requireContext())) {
            loading = false
            // Shows the network message in textNotify, where a tap retries.
            showError(activity?.getString(R.string.msg_network_error))
            return
        }

        val params = CovidRequestParams().apply {
            put("type", "vn")
        }
        UtilityApi.fetchCovid(requireContext(), params, object :
            UtilityApi.CovidListener {
            // The API hands over the created request here. This is the point where the fragment
            // counts as loading.
            override fun configure(request: ApiRequest) {
                this@CovidVnFragment.request = request
                loading = true
            }

            override fun onResult(status: Boolean, message: String?, errorCode: Int?, result: ItemCovid?) {
                onDataLoaded(status, message, result)
            }
        })
    }

    /**
     * Leaves the fragment untouched once it is detached. Otherwise it clears loading before any
     * branch, so a retry from textNotify can pass the guard in loadData.
     */
    private fun onDataLoaded(status: Boolean, msg: String?, data: ItemCovid?) {
        if (isDetached) return

        loading = false
        if (!status) {
            showError(msg)
            return
        }

        if (data == null) {
            // A successful status with no payload is treated as an error, so the user can tap to
            // retry.
            showError(requireActivity().getString(R.string.msg_empty_data))
            return
        }

        covidData = data

        try {
            showContentAsync()
            // Hiding the spinner has its own try, so a missing view here does not affect the
            // content that was already posted.
            activity?.runOnUiThread {
                try {
                    requireView().findViewById<LoadingIndicatorView>(R.id.progressBar).visibility = View.GONE
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setupListeners() {
        // Closes the sheet.
        requireView().findViewById<ImageView>(R.id.buttonBack).setOnClickListener {
            dismiss()
        }
        // Swaps the error notice for the spinner before reloading, so only one of the two shows at
        // a time.
        requireView().findViewById<TextView>(R.id.textNotify).setOnClickListener {
            requireView().findViewById<TextView>(R.id.textNotify).visibility = View.GONE
            requireView().findViewById<LoadingIndicatorView>(R.id.progressBar).visibility = View.VISIBLE
            loadData()
        }
        requireView().findViewById<TextView>(R.id.textViewMoreProvince).setOnClickListener {
            requireView().findViewById<TextView>(R.id.textViewMoreProvince).visibility = View.GONE
            val data = covidData?.provinceList
            if (data.isNullOrEmpty()) return@setOnClickListener
            // Appends indices 10 up to the last one, continuing after the first ten that
            // setupProvinceList added. The button hides itself first, so it is used once per load.
            if (data.size > 10) {
                for (i in 10..data.size-1) {
                    provinces.add(data[i])
                }
                val rvAdapter = requireView().findViewById<RecyclerView>(R.id.recyclerViewProvince).adapter
                if (rvAdapter is CovidProvinceAdapter) rvAdapter.notifyDataSetChanged()
            }
        }
    }

    private fun setupActionBar() {
        // layoutActionbar is passed only when statusBarMargin is set. Otherwise the call gets
        // null.
        UiHelper.setTransparentStatusBar(
            requireActivity(),
            if (statusBarMargin) requireView().findViewById<RelativeLayout>(R.id.layoutActionbar) else null
        )
        UiHelper.setStatusBarStyle(
            requireActivity(), true, null
        )

        HtmlTextHelper.setHtmlText(title, requireView().findViewById<TextView>(R.id.textTitle))

        // The first load waits 200 ms. isAdded skips it if the fragment was removed in the
        // meantime.
        Handler(Looper.getMainLooper()).postDelayed({
            if (isAdded) loadData()
        }, 200)
    }

    companion object {
        /**
         * A null hasStatusBarMargin is stored as false. The "TITLE" and "STATUS_BAR_MARGIN" keys
         * must match the ones read in onCreate.
         */
        fun newInstance(title: String?, hasStatusBarMargin: Boolean?): CovidVnFragment = CovidVnFragment().apply {
            arguments = Bundle().also {
                it.putString("TITLE", title)
                it.putBoolean("STATUS_BAR_MARGIN", hasStatusBarMargin ?: false)
            }
        }
    }

    // region Fragment lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        lifecycleListener?.onCreate()
        super.onCreate(savedInstanceState)
        // With no arguments, title stays null and statusBarMargin stays false.
        arguments?.let {
            title = it.getString("TITLE")
            statusBarMargin = it.getBoolean("STATUS_BAR_MARGIN")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_covid_vn, container, false)

    override fun onDestroy() {
        lifecycleListener?.onDestroy()
        super.onDestroy()
    }

    override fun onDestroyView() {
        lifecycleListener?.onDestroyView()
        super.onDestroyView()
    }

    override fun onDetach() {
        // Cancels any pending fetch before the fragment detaches. onDataLoaded also returns early
        // when isDetached is true.
        request?.cancel()
        lifecycleListener?.onDetach()
        super.onDetach()
    }

    override fun onPause() {
        lifecycleListener?.onPause()
        super.onPause()
    }

    override fun onResume() {
        lifecycleListener?.onResume()
        super.onResume()
    }

    override fun onStart() {
        lifecycleListener?.onStart()
        super.onStart()
    }

    override fun onStop() {
        lifecycleListener?.onStop()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lifecycleListener?.onViewCreated()

        // Open the sheet fully expanded and keep it from being dragged
        dialog?.setOnShowListener { dialog ->
            val bottomSheetDialog = dialog as BottomSheetDialog
            // Returns if the sheet's container view is not found, leaving the default sheet
            // behavior.
            val bottomSheet = bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet)
                ?: return@setOnShowListener
            val sheetBehavior = BottomSheetBehavior.from(bottomSheet)
            sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            // skipCollapsed makes the sheet skip its collapsed state when it is hidden.
            sheetBehavior.skipCollapsed = true
            sheetBehavior.isDraggable = false
        }

        setupActionBar()
        setupListeners()
    }

    // endregion

    private class ChartEntry : com.anychart.chart.common.dataentry.ValueDataEntry {
        /**
         * Stores the label as x and the first value as value through the base constructor. The
         * second and third values go into value2 and value3, the fields read by the second and
         * third mappings.
         */
        constructor(x: String, value1: Number, value2: Number, value3: Number): super(x, value1) {
            setValue("value2", value2)
            setValue("value3", value3)
        }
    }
}
