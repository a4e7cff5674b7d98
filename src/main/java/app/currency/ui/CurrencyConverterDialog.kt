/*
 * A bottom sheet that fetches two data sets and builds UI from each: currency groups become an
 * auto-scrolling price strip plus one tab and child page per group, and a calculator rate list
 * becomes a two-field converter. setupActionBar posts both loads after a short delay. Each load is
 * guarded by its loading flag, answers through a listener, and hands off to an on...Loaded
 * handler, which stores the data and builds views on the UI thread or shows tappable retry text.
 * focusedField is shared by the focus listeners, the text watchers and convertAmount, and it
 * decides which way a conversion runs. onDetach stops scrolling and cancels both requests.
 */
package app.currency.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import java.text.NumberFormat
import java.util.Locale
import app.R
import app.common.Logger
import app.common.UiHelper
import app.menu.PermissionSheet
import app.forecast.adapter.CategoryPagerAdapter
import app.forecast.adapter.CurrencyPriceHorizontalAdapter
import app.lifecycle.LifecycleHelper
import app.utility.request.ApiRequest
import app.utility.request.UtilityApi
import vn.go.fenvibex.loadingIndicator.LoadingIndicatorView
import vn.go.fenvibex.model.ItemCurrency
import vn.go.fenvibex.model.ItemCurrencyCalculator
import vn.go.fenvibex.model.ItemCurrencyPrice
import vn.go.fenvibex.util.AutoScrollHelper
import vn.go.fenvibex.util.HtmlTextHelper

class CurrencyConverterDialog : PermissionSheet(){

    /**
     * Request handles are captured in each listener's configure callback, so onDetach can cancel
     * whichever fetch is still running.
     */
    private var currencyRequest: ApiRequest? = null
    private var calculatorRequest: ApiRequest? = null
    /**
     * These flags become true only in configure and go back to false in the result handler. While
     * a fetch is in flight, another load call of the same kind returns at once.
     */
    private var listLoading = false
    private var calculatorLoading = false

    private var title: String? = null
    private var statusBarMargin = false
    private var pagerAdapter: CategoryPagerAdapter? = null
    private var lifecycleHelper: LifecycleHelper? = null
    private var autoScroll: AutoScrollHelper? = null

    /**
     * Both are assigned only in setupCalculator. Every reader (the converter, the pickers,
     * updateCurrencyViews) is reached only through listeners that setupCalculator installs, so
     * none of them runs before assignment.
     */
    internal lateinit var currencyFrom: ItemCurrencyPrice
    internal lateinit var currencyTo: ItemCurrencyPrice
    /**
     * 0 means no field has had a focus change yet, 1 is the from field and 2 is the to field. The
     * focus listeners ignore hasFocus, so a field sets this on both gaining and losing focus.
     */
    internal var focusedField = 0

    private var currencyList = ArrayList<ItemCurrency>()
    private var calculatorList = ArrayList<ItemCurrencyPrice>()
    /**
     * Rebuilt from scratch on each successful list load, in the same order as the tab titles.
     */
    private val pageFragments = ArrayList<Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        lifecycleHelper?.onCreate()
        super.onCreate(savedInstanceState)
        // Arguments are written by Factory.newInstance; a missing boolean reads as false.
        arguments?.let {
            title = it.getString(PARAM_TITLE)
            statusBarMargin = it.getBoolean(PARAM_STATUS_BAR_MARGIN)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_currency, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        lifecycleHelper?.onViewCreated()
        super.onViewCreated(view, savedInstanceState)
        // Open the sheet fully expanded and keep it from being dragged
        dialog?.setOnShowListener {
            // design_bottom_sheet is the Material container inside BottomSheetDialog; the cast
            // assumes the dialog is that type.
            val d = (it as BottomSheetDialog).findViewById<View>(R.id.design_bottom_sheet)
            d?.let {
                val behavior = BottomSheetBehavior.from(d)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                behavior.skipCollapsed = true
                behavior.isDraggable = false
            }

        }
        // Title, status bar and corners are set before the retry buttons are bound; setupActionBar
        // also schedules the first data loads.
        setupActionBar()
        bindButtons()
    }

    override fun onStart() {
        lifecycleHelper?.onStart()
        super.onStart()
    }

    override fun onStop() {
        lifecycleHelper?.onStop()
        super.onStop()
    }

    override fun onResume() {
        lifecycleHelper?.onResume()
        super.onResume()
    }

    override fun onPause() {
        lifecycleHelper?.onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        lifecycleHelper?.onDestroyView()
        super.onDestroyView()
    }

    override fun onDestroy() {
        lifecycleHelper?.onDestroy()
        super.onDestroy()
    }

    override fun onDetach() {
        autoScroll?.stop()
        currencyRequest?.cancel()
        calculatorRequest?.cancel()
        // findViewById on a view that is already gone passes null to hideKeyboard for each edit
        // field.
        UiHelper.hideKeyboard(
            requireContext(), view?.findViewById(R.id.editNumberFrom)
        )
        UiHelper.hideKeyboard(
            requireContext(), view?.findViewById(R.id.editNumberTo)
        )
        lifecycleHelper?.onDetach()
        super.onDetach()
    }

    private fun bindButtons() {
        requireView().findViewById<ImageView>(R.id.buttonBack).setOnClickListener { dismiss() }
        // Each error text doubles as a retry button: it hides itself, shows the spinner again and
        // repeats only its own load.
        requireView().findViewById<TextView>(R.id.textNotify).setOnClickListener {
            requireView().findViewById<TextView>(R.id.textNotify).visibility = View.GONE
            requireView().findViewById<LoadingIndicatorView>(R.id.progressBar).visibility = View.VISIBLE
            loadCurrencyList()
        }
        requireView().findViewById<TextView>(R.id.textNotifyCalculator).setOnClickListener {
            requireView().findViewById<TextView>(R.id.textNotifyCalculator).visibility = View.GONE
            requireView().findViewById<LoadingIndicatorView>(R.id.progressBarCalculator).visibility = View.VISIBLE
            loadCalculatorList()
        }
    }

    private fun setupActionBar() {
        // The action bar layout is handed over for status bar spacing only when statusBarMargin
        // was requested.
        UiHelper.setTransparentStatusBar(requireActivity(), if (statusBarMargin) requireView().findViewById<RelativeLayout>(R.id.layoutActionbar) else null)
        UiHelper.setStatusBarStyle(requireActivity(), isDarkenColor = true, null)
        HtmlTextHelper.setHtmlText(title, requireView().findViewById(R.id.textTitle))
        UiHelper.applyRoundedCorners(requireContext(), requireView().findViewById(R.id.layoutHeaderContent))

        // Loads start 200 ms after setup; isAdded skips them if the fragment was removed during
        // the delay.
        Handler(Looper.getMainLooper()).postDelayed({
            if (!isAdded) return@postDelayed
            loadCurrencyList()
            loadCalculatorList()
        }, 200)
    }

    // AutoScroll Currency
    private fun setupCurrencyList() {
        // Only the first group's data feeds the strip. currencyList is non-empty here because
        // onCurrencyListLoaded returns early on an empty list.
        val list = currencyList[0].data
        if (list.isNullOrEmpty()) return

        requireView().findViewById<RecyclerView>(R.id.recyclerViewAutoScroll).isVisible = true
        val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewAutoScroll).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewAutoScroll).itemAnimator = DefaultItemAnimator()
        val adapter = CurrencyPriceHorizontalAdapter(requireContext(), list)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewAutoScroll).layoutManager = linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerViewAutoScroll).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.recyclerViewAutoScroll).scheduleLayoutAnimation()

        // The helper is kept in a field so onDetach can stop it.
        autoScroll = AutoScrollHelper(requireView().findViewById(R.id.recyclerViewAutoScroll))
        autoScroll?.start(1000)
    }

    private fun setupCalculator() {
        requireView().findViewById<LinearLayout>(R.id.layoutHeaderContent).isVisible = true
        // With one entry, both sides use index 0 (size 1 gives index size - 1 = 0); with two or
        // more, to gets index 1.
        currencyFrom = calculatorList[0]
        currencyTo = if (calculatorList.size > 1) calculatorList[1] else calculatorList[calculatorList.size - 1]
        updateCurrencyViews()

        requireView().findViewById<EditText>(R.id.editNumberFrom).setOnFocusChangeListener { _, _ -> focusedField = 1 }
        requireView().findViewById<EditText>(R.id.editNumberTo).setOnFocusChangeListener { _, _ -> focusedField = 2 }

        requireView().findViewById<EditText>(R.id.editNumberFrom).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // convertAmount writes into the other field, which fires that field's watcher.
                // Skipping when the other field is focused stops the two watchers from converting
                // back and forth endlessly, e.g. typing in the to field writes the from field, and
                // this watcher then returns.
                if (focusedField == 2) return
                convertAmount(requireView().findViewById(R.id.editNumberFrom))
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        requireView().findViewById<EditText>(R.id.editNumberTo).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (focusedField == 1) return
                convertAmount(requireView().findViewById(R.id.editNumberTo))
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // Each picker gets the opposite side's currency; type 1 marks the from side and 2 the to
        // side for PriceSelectListener.
        requireView().findViewById<LinearLayout>(R.id.layoutFrom).setOnClickListener {
            showCurrencyPicker(1, currencyTo)
        }
        requireView().findViewById<LinearLayout>(R.id.layoutTo).setOnClickListener {
            showCurrencyPicker(2, currencyFrom)
        }
    }

    private fun setupPager() {
        // Cleared so a reload replaces the pages instead of appending to them.
        pageFragments.clear()

        val titles = ArrayList<String>()
        for (item in currencyList) {
            val fragment = CurrencyChildFragment.newInstance(item)
            pageFragments.add(fragment)
            titles.add(item.name ?: "")
        }

        pagerAdapter = CategoryPagerAdapter(requireActivity(), pageFragments)
        // Keeps one page on each side of the current one alive.
        requireView().findViewById<ViewPager2>(R.id.viewPager).offscreenPageLimit = 1
        requireView().findViewById<ViewPager2>(R.id.viewPager).adapter = pagerAdapter

        // Titles are indexed by pager position, which matches pageFragments because both lists
        // were filled in the same loop.
        TabLayoutMediator(requireView().findViewById<TabLayout>(R.id.tabLayout), requireView().findViewById<ViewPager2>(R.id.viewPager)) { tab, position ->
            tab.text = titles[position]
        }.attach()
        adjustTabMargins()
    }

    private fun adjustTabMargins() {
        val tabLayout = requireView().findViewById<TabLayout>(R.id.tabLayout)
        // The TabLayout's first child holds the tab views. Their params are cast to
        // LinearLayout.LayoutParams, and a layout is requested after each margin change.
        val parent = tabLayout.getChildAt(0) as ViewGroup
        for (i in 0 until parent.childCount) {
            val params = parent.getChildAt(i).layoutParams as LinearLayout.LayoutParams
            params.marginEnd = resources.getDimensionPixelSize(R.dimen.dimen_2)
            tabLayout.requestLayout()
        }
    }

    private fun loadCurrencyList() {
        // Returns when a fetch is already running or the fragment is detached. Without a network
        // it shows the network message instead of fetching.
        if (listLoading || isDetached) return
        if (!UiHelper.isNetworkConnected(requireContext())) {
            listLoading = false
            showListError(activity?.getString(R.string.msg_network_error))
            return
        }
        UtilityApi.fetchCurrencies(requireContext(), null, object : UtilityApi.CurrencyListListener {
            override fun configure(request: ApiRequest) {
                currencyRequest = request
                listLoading = true
            }

            override fun onResult(success: Boolean, message: String?, code: Int?, data: ArrayList<ItemCurrency>?) {
                onCurrencyListLoaded(success, message, data)
            }
        })
    }

    private fun loadCalculatorList() {
        if (calculatorLoading || isDetached) return
        if (!UiHelper.isNetworkConnected(requireContext())) {
            calculatorLoading = false
            showCalculatorError(activity?.getString(R.string.msg_network_error))
            return
        }
        UtilityApi.fetchCurrencyCalculator(requireContext(), null, object : UtilityApi.CurrencyCalculatorListener {
            override fun configure(request: ApiRequest) {
                calculatorRequest = request
                calculatorLoading = true
            }

            override fun onResult(success: Boolean, message: String?, code: Int?, data: ItemCurrencyCalculator?) {
                onCalculatorLoaded(success, message, data)
            }
        })
    }

    /**
     * Views are touched only inside runOnUiThread, so this may be called from any thread. A
     * failure or empty list shows its message in place of the spinner.
     */
    private fun onCurrencyListLoaded(success: Boolean, message: String?, list: ArrayList<ItemCurrency>?) {
        if (isDetached) return
        listLoading = false
        if (!success) {
            showListError(message)
            return
        }
        if (list.isNullOrEmpty()) {
            showListError(requireActivity().getString(R.string.msg_empty_data))
            return
        }
        // Replaces earlier contents before the pager and strip are rebuilt from them.
        currencyList.clear()
        currencyList.addAll(list)
        // Both try blocks log and swallow errors, so a failure in view setup leaves the spinner
        // visible and the dialog open.
        try {
            activity?.runOnUiThread {
                try {
                    setupCurrencyList()
                    setupPager()
                    requireView().findViewById<LoadingIndicatorView>(R.id.progressBar).isVisible = false
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onCalculatorLoaded(success: Boolean, message: String?, data: ItemCurrencyCalculator?) {
        if (isDetached) return
        calculatorLoading = false
        if (!success) {
            showCalculatorError(message)
            return
        }
        // A null payload or an empty rate list is handled as empty data, so setupCalculator always
        // gets at least one entry.
        if (data == null || data.data.isNullOrEmpty()) {
            showCalculatorError(requireActivity().getString(R.string.msg_empty_data))
            return
        }
        calculatorList.clear()
        calculatorList.addAll(data.data)
        try {
            activity?.runOnUiThread {
                try {
                    // Source, time and divider are hidden first. Each present value then shows its
                    // text, and the divider appears if either one is present.
                    requireView().findViewById<TextView>(R.id.textSource).isVisible = false
                    requireView().findViewById<TextView>(R.id.textUpdateTime).isVisible = false
                    requireView().findViewById<View>(R.id.viewLineCalculator).isVisible = false

                    if (!data.source.isNullOrEmpty()) {
                        requireView().findViewById<TextView>(R.id.textSource).text = data.source
                        requireView().findViewById<TextView>(R.id.textSource).isVisible = true
                        requireView().findViewById<View>(R.id.viewLineCalculator).isVisible = true
                    }
                    if (!data.updateTime.isNullOrEmpty()) {
                        requireView().findViewById<TextView>(R.id.textUpdateTime).text = data.updateTime
                        requireView().findViewById<TextView>(R.id.textUpdateTime).isVisible = true
                        requireView().findViewById<View>(R.id.viewLineCalculator).isVisible = true
                    }
                    // The converter is set up before the spinner is hidden; if setup throws, the
                    // spinner stays.
                    setupCalculator()
                    requireView().findViewById<LoadingIndicatorView>(R.id.progressBarCalculator).isVisible = false
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A null message returns without changing anything, so the spinner keeps showing.
     */
    private fun showListError(message: String?) {
        if (message == null) return
        activity?.runOnUiThread {
            try {
                requireView().findViewById<TextView>(R.id.textNotify).text = message
                requireView().findViewById<TextView>(R.id.textNotify).isVisible = true
                requireView().findViewById<LoadingIndicatorView>(R.id.progressBar).isVisible = false
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun showCalculatorError(message: String?) {
        if (message == null) return
        activity?.runOnUiThread {
            try {
                requireView().findViewById<TextView>(R.id.textNotifyCalculator).text = message
                requireView().findViewById<TextView>(R.id.textNotifyCalculator).isVisible = true
                requireView().findViewById<LoadingIndicatorView>(R.id.progressBarCalculator).isVisible = false
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The sheet gets the full calculator list and the opposite side's currency; the listener is
     * given this dialog so it can update it.
     */
    private fun showCurrencyPicker(type: Int, otherCurrency: ItemCurrencyPrice) {
        val sheet = CurrencySelectSheet.newInstance(otherCurrency, calculatorList)
        sheet.setListener(PriceSelectListener(type, this))
        showBottomSheetDialog(sheet)
    }

    /**
     * Internal so the picker's listener can refresh icons and codes after changing currencyFrom or
     * currencyTo.
     */
    internal fun updateCurrencyViews() {
        UiHelper.loadImage(requireContext(), requireView().findViewById(R.id.imageIconFrom), currencyFrom.icon)
        UiHelper.loadImage(requireContext(), requireView().findViewById(R.id.imageIconTo), currencyTo.icon)
        requireView().findViewById<TextView>(R.id.textCodeFrom).text = currencyFrom.code
        requireView().findViewById<TextView>(R.id.textCodeTo).text = currencyTo.code
    }

    // Converts the focused field's amount into the other field's currency
    internal fun convertAmount(edit: EditText) {
        // No conversion runs until a field has had a focus change.
        if (focusedField == 0) return
        // The rates swap with direction. With the from field focused, from.rate 25000 and to.rate
        // 1 give rate 25000, so 2 becomes 50000; with the to field focused, the ratio inverts. A
        // null rate throws here.
        val fromRate = if (focusedField == 1) currencyFrom.rate!! else currencyTo.rate!!
        val toRate = if (focusedField == 1) currencyTo.rate!! else currencyFrom.rate!!
        val rate = fromRate / toRate
        Logger.log("handleCalculator", "from: ${currencyFrom.rate}, to: ${currencyTo.rate}, rate = $rate")
        val inputText = edit.text.toString().trim()
        val display = requireView().findViewById<EditText>(if (focusedField == 1) R.id.editNumberTo else R.id.editNumberFrom)
        // Clearing one field clears the other.
        if(inputText.isEmpty()){
            display.setText("")
            return
        }
        // Input is read with '.' as the thousands separator and ',' as the decimal mark: "1.234,5"
        // becomes "1234.5".
        val newText = inputText.replace(".", "").replace(",", ".")
        // Text that cannot be parsed counts as 0.0 and falls into the "0" branch below.
        val result = try {
            newText.toDouble() * rate
        } catch (e: Exception) {
            e.printStackTrace()
            0.0
        }
        val compare = result.compareTo(0.0)
        if(compare == 0){
            display.setText("0")
            return
        }
        // Results below 1 keep seven decimals, and others keep two; Locale.US forces '.' as the
        // decimal mark. For example, 0.00004 gives "0.0000400", 12.5 gives "12.50", and 1500.0
        // gives "1500.00", which is trimmed to "1500".
        val format = if (result < 1f) "%.7f" else "%.2f"
        var resultText = String.format(Locale.US, format, result)
        if (resultText.endsWith(".00")) {
            resultText = resultText.substring(0, resultText.length - 3)
        }
        Logger.log("handleCalculator", "compare = $compare, result = $resultText")
        // The text is parsed again so values above 1000 can be grouped in US style: 1500 becomes
        // "1,500", and 1234.56 becomes "1,234.56".
        val doubleResult = resultText.toDouble()
        if (doubleResult > 1000) {
            val formatter = NumberFormat.getInstance(Locale.US)
            resultText = formatter.format(doubleResult)
        }
        // Show thousands grouped with '.' and decimals after ',', as the input is read
        resultText = resultText.replace(".", "-").replace(",", ".").replace("-", ",")
        // Using '-' as a temporary marker swaps the two separators, so "1,234.56" becomes
        // "1.234,56".
        display.setText(resultText)
    }

    companion object Factory {
        private const val PARAM_TITLE = "TITLE"
        private const val PARAM_STATUS_BAR_MARGIN = "STATUS_BAR_MARGIN"

        /**
         * A null statusBarMargin is stored as false; the title is stored as given, null included.
         */
        fun newInstance(title: String?, statusBarMargin: Boolean?): CurrencyConverterDialog {
            val sheet = CurrencyConverterDialog()
            val args = Bundle()
            args.putString(PARAM_TITLE, title)
            args.putBoolean(PARAM_STATUS_BAR_MARGIN, statusBarMargin ?: false)
            sheet.arguments = args
            return sheet
        }
    }
}
