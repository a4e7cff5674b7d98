/*
 * Shows a bottom-sheet menu of utility categories fetched for the user's saved location in a
 * one-column list, and opens the chosen tool as another bottom sheet. onCreate reads the arguments
 * written by newInstance, and onViewCreated expands the sheet. setupToolbar then resolves the
 * location, registers the back-stack listener and schedules loadData. loadData sends
 * UtilityApi.fetchCategories; onDataResult appends the result to items and builds or refreshes the
 * adapter, which shares that same list. The loading flag gates loading, pull-to-refresh and
 * refresh enablement, while clickBlocked drops repeated taps until an opened screen has settled.
 */
package app.menu

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.R.dimen as DimenRes
import app.R.layout as LayoutRes
import app.R.string as StringRes
import app.resource.ViewIds
import app.forecast.adapter.MenuAdapter
import app.common.Logger
import app.common.UiHelper
import app.lifecycle.LifecycleHelper
import app.bike.ui.BikeFragment
import vn.go.fenvibex.fragment.calendar.CanChiCalendar
import app.calendar.fragment.CalendarFragment
import car.brand.ui.CarBrandDialogFragment
import app.covid.vn.CovidVnFragment
import app.currency.ui.CurrencyConverterDialog
import app.gold.ui.GoldFragment
import app.qrcode.result.QrCodeFragmentFactory
import app.weather.sheet.WeatherFragment
import app.utility.request.ApiRequest
import app.utility.request.CovidRequestParams
import app.utility.request.UtilityApi
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import vn.go.fenvibex.loadingIndicator.LoadingIndicatorView
import vn.go.fenvibex.model.ItemBikeDetail
import vn.go.fenvibex.model.ItemCarDetail
import vn.go.fenvibex.model.ItemCategory
import vn.go.fenvibex.model.ItemWeatherLocation
import vn.go.fenvibex.util.GridSpacingItemDecoration
import vn.go.fenvibex.util.WeatherLocationStore

class MenuFragment : PermissionSheet() {

    /**
     * Called after a tapped category's screen has been requested, with the category and its
     * adapter position; it is called even when the content type matched no screen.
     */
    interface ItemActionListener {
        fun onItemAction(itemObj: ItemCategory, position: Int)
    }

    /**
     * Receives the activity back-stack entry count after this fragment has paused itself (count 1)
     * or resumed itself (count 0).
     */
    interface BackStackListener { fun onChanged(count: Int) }

    companion object {
        /**
         * Packs the options into arguments so they survive fragment recreation; a null id is
         * stored as -1, which onViewCreated later replaces with ViewIds.frameLayoutMenu, and null
         * booleans become true.
         */
        fun newInstance(
            id: Int? = null,
            title: String? = null,
            statusBarMargin: Boolean? = true,
            background: Boolean? = true,
            color: String? = null
        ): MenuFragment {
            val fragment = MenuFragment()
            val args = Bundle()
            args.putInt("ID", id ?: -1)
            args.putString("TITLE", title)
            args.putBoolean("STATUS_BAR_MARGIN", statusBarMargin ?: true)
            args.putBoolean("BACKGROUND", background ?: true)
            args.putString("COLOR", color)
            fragment.arguments = args
            return fragment
        }
    }


    private var lifecycleHandler: LifecycleHelper? = null
    private var itemActionListener: ItemActionListener? = null
    private var backStackListener: BackStackListener? = null
    /**
     * Kept in a field so that onDestroyView removes the same instance that setupToolbar added; a
     * fresh lambda would not match and would stay registered.
     */
    private val backStackChangedListener = FragmentManager.OnBackStackChangedListener { onBackStackChanged() }

    private var menuId: Int = 0
    private var title: String? = null
    private var color: String? = null
    private var statusBarMargin: Boolean = true
    private var showBackground: Boolean = true

    /**
     * True from the moment the API hands over its request until a result arrives or reloadData
     * resets it; while true, loadData and onRefresh do nothing and scrolling leaves
     * pull-to-refresh unchanged.
     */
    private var loading: Boolean = false
    /**
     * Set by the first tap and cleared one second after its action runs, so further taps in
     * roughly the next 1.2 seconds are dropped.
     */
    private var clickBlocked: Boolean = false

    private var adapter: MenuAdapter? = null
    private var layoutManager: GridLayoutManager? = null
    /**
     * Passed by reference to MenuAdapter, so clearing or appending here and then calling
     * notifyDataSetChanged changes what the list shows.
     */
    private val items = ArrayList<ItemCategory>()

    /**
     * Assigned by resolveLocation in setupToolbar before the first load is scheduled, and again in
     * reloadData; every path into loadData runs after that first assignment.
     */
    private lateinit var location: String

    /**
     * The in-flight request handed over by configure; it is cancelled on reload and on detach so a
     * late result is not processed.
     */
    private var loader: ApiRequest? = null

    fun setBackStackListener(listener: BackStackListener?) {
        this.backStackListener = listener
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        lifecycleHandler?.onCreate()

        val args: Bundle? = arguments
        if (args != null) {
            // These keys must match the ones written in newInstance; getBoolean would return false
            // for a missing key, but newInstance always writes both.
            menuId = args.getInt("ID")
            title = args.getString("TITLE")
            statusBarMargin = args.getBoolean("STATUS_BAR_MARGIN")
            showBackground = args.getBoolean("BACKGROUND")
            color = args.getString("COLOR")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(LayoutRes.fragment_menu_util, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        lifecycleHandler?.onDestroy()
    }

    override fun onDestroyView() {
        // Stops back-stack callbacks once the view is gone; onBackStackChanged also returns early
        // when the fragment is no longer added.
        activity?.supportFragmentManager?.removeOnBackStackChangedListener(backStackChangedListener)
        super.onDestroyView()
    }

    override fun onDetach() {
        adapter?.stopScroll()
        // Cancelling here keeps a pending category fetch from being delivered after detach;
        // onDataResult also checks isDetached.
        loader?.cancel()
        super.onDetach()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        lifecycleHandler?.onDismiss()
    }

    override fun onPause() {
        super.onPause()
        lifecycleHandler?.onPause()
    }

    override fun onResume() {
        super.onResume()
        lifecycleHandler?.onResume()
    }

    override fun onStart() {
        super.onStart()
        lifecycleHandler?.onStart()
    }

    override fun onStop() {
        super.onStop()
        lifecycleHandler?.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // On recreation, drop the list and adapter held by this instance so that setupRecycler
        // builds a new adapter for the new RecyclerView, and clear loading so the next loadData is
        // not skipped.
        if (savedInstanceState != null) {
            items.clear()
            adapter?.notifyDataSetChanged()
            adapter = null
            loading = false
        }

        lifecycleHandler?.onViewCreated()

        // expand full
        dialog?.setOnShowListener { dialogInterface ->
            val dialog = dialogInterface as BottomSheetDialog
            // If the bottom-sheet container is not found, the sheet keeps its default behaviour;
            // otherwise it opens fully expanded, skips the collapsed state when hidden, and cannot
            // be dragged, so scrolling the list does not move the sheet.
            val root = dialog.findViewById<View>(ViewIds.design_bottom_sheet)
            if (root == null) return@setOnShowListener

            val behavior = BottomSheetBehavior.from(root)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            behavior.setSkipCollapsed(true)
            behavior.setDraggable(false)
        }

        // Ensures menuId is positive from here on, including the -1 written by newInstance when no
        // id was given.
        if (this.menuId <= 0) this.menuId = ViewIds.frameLayoutMenu

        setupToolbar()
        bindListeners()

        CanChiCalendar.initData(requireContext(), lifecycleScope)
    }

    private fun setupToolbar() {
        // With no title, the title text is hidden; if the status-bar margin is also off, the whole
        // action bar is hidden.
        val hasTitle = !this.title.isNullOrEmpty()
        if (hasTitle) {
            requireView().findViewById<TextView>(ViewIds.textTitle).text = this.title
        } else {
            requireView().findViewById<TextView>(ViewIds.textTitle).visibility = View.GONE
            if (!this.statusBarMargin) {
                requireView().findViewById<RelativeLayout>(ViewIds.layoutActionbar).visibility = View.GONE
            }
        }

        // The action bar is passed to setTransparentStatusBar only when the margin is requested,
        // otherwise null.
        val statusMargin = if (this.statusBarMargin) {
            requireView().findViewById<RelativeLayout>(ViewIds.layoutActionbar)
        } else null

        UiHelper.setTransparentStatusBar(requireActivity(), statusMargin)

        val bgView = requireView().findViewById<ImageView>(ViewIds.imageBg)
        bgView.visibility = if (!this.showBackground) View.GONE else View.VISIBLE

        // The location has to be resolved before the load scheduled below reads it.
        resolveLocation()

        val act = activity
        if (act != null) {
            act.supportFragmentManager.addOnBackStackChangedListener(backStackChangedListener)
        }

        // The first fetch starts 200 ms after view setup; the posted runnable is not cancelled,
        // and loadData itself returns when the fragment is detached or not added.
        Handler(Looper.getMainLooper()).postDelayed({
            loadData()
        }, 200)
    }

    private fun onBackStackChanged() {
        if (!isAdded) return
        Logger.log("MenuFragment", "onBackStackChanged")

        val fm = requireActivity().supportFragmentManager
        val count = fm.backStackEntryCount

        Logger.log("MenuFragment", "backStackCount  = $count")

        // Calls this fragment's own onResume/onPause directly: opening one screen on the back
        // stack (count 1) pauses the menu, popping back to count 0 resumes it, and deeper counts
        // change nothing.
        when (count) {
            0 -> onResume()
            1 -> onPause()
            else -> { }
        }

        backStackListener?.onChanged(count)
    }

    private fun bindListeners() {
        // Retry hides the error and loads again without clearing items.
        requireView().findViewById<TextView>(ViewIds.textNotify).setOnClickListener { v -> onErrorRetry(v) }

        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(rv, dx, dy)
                    if (loading) return
                    // layoutManager is assigned in setupRecycler before the adapter is attached,
                    // so a scroll event implies it exists.
                    val lm = layoutManager!!
                    val first = lm.findFirstCompletelyVisibleItemPosition()
                    // Pull-to-refresh is enabled only while the first row is fully visible; for
                    // example, first = 0 enables it and first = 3 disables it.
                    requireView().findViewById<SwipeRefreshLayout>(ViewIds.layoutRefresh).setEnabled(first == 0)
                }
            }
        )

        requireView().findViewById<SwipeRefreshLayout>(ViewIds.layoutRefresh).setOnRefreshListener { onRefresh() }
    }

    private fun onErrorRetry(v: View) {
        requireView().findViewById<TextView>(ViewIds.textNotify).visibility = View.GONE
        requireView().findViewById<LoadingIndicatorView>(ViewIds.progressBar).visibility = View.VISIBLE
        this.loadData()
    }

    private fun onRefresh() {
        // A pull during an outstanding request is ignored.
        if (loading || this.isDetached) return
        this.reloadData()
    }

    /**
     * Cancels any request and clears loading so the following loadData is not skipped. It empties
     * the list, swaps the swipe spinner for the loading indicator, and re-resolves the location in
     * case the saved locations changed.
     */
    private fun reloadData() {
        val notifyView = requireView().findViewById<TextView>(ViewIds.textNotify)
        notifyView?.visibility = View.GONE

        loader?.cancel()

        loading = false

        items.clear()
        adapter?.notifyDataSetChanged()

        val refresh = requireView().findViewById<SwipeRefreshLayout>(ViewIds.layoutRefresh)
        refresh?.setRefreshing(false)

        requireView().findViewById<LoadingIndicatorView>(ViewIds.progressBar).visibility = View.VISIBLE

        resolveLocation()
        loadData()
    }

    private fun setupRecycler() {
        // When the adapter already exists, the new items are already in the shared list, so only a
        // notification is posted to the main thread.
        if (this.adapter != null) {
            val act = activity
            if (act != null) {
                act.runOnUiThread { adapter?.notifyDataSetChanged() }
            }
            return
        }

        val spacing = resources.getDimensionPixelSize(DimenRes.space_item)
        // The spacing decoration is built for one column, matching the GridLayoutManager below.
        val decoration = GridSpacingItemDecoration(spacing, 1)

        this.layoutManager = GridLayoutManager(requireContext(), 1)
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).setHasFixedSize(false)
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).setItemAnimator(DefaultItemAnimator())

        requireActivity().runOnUiThread {
            adapter = MenuAdapter(requireContext(), this.items)
            // The adapter keeps its own text colour unless a non-empty colour was passed in the
            // arguments.
            if (!this.color.isNullOrEmpty()) adapter?.textColor = this.color!!

            val rv = requireView().findViewById<RecyclerView>(ViewIds.recyclerView)
            // Adds the decoration only once, so rebuilding the adapter does not stack the spacing.
            if (rv.getItemDecorationCount() == 0) rv.addItemDecoration(decoration)

            rv.setLayoutManager(layoutManager)
            rv.setAdapter(adapter)
            rv.scheduleLayoutAnimation()

            // Each adapter callback goes through startItemAction: convert-date passes id 1 and
            // view-month passes id 2 on to CalendarFragment, and car or bike details reach their
            // own screens.
            adapter?.listener = object : MenuAdapter.MenuItemListener {
                override fun onItemClick(itemObj: ItemCategory, position: Int) {
                    this@MenuFragment.startItemAction(itemObj, position, null, null, null)
                }

                override fun onConvertDateClick(itemObj: ItemCategory, position: Int) {
                    this@MenuFragment.startItemAction(itemObj, position, 1, null, null)
                }

                override fun onViewMonthClick(itemObj: ItemCategory, position: Int) {
                    this@MenuFragment.startItemAction(itemObj, position, 2, null, null)
                }

                override fun onCarDetailClick(itemObj: ItemCategory, itemDetail: ItemCarDetail, position: Int) {
                    this@MenuFragment.startItemAction(itemObj, position, null, itemDetail, null)
                }

                override fun onBikeDetailClick(itemObj: ItemCategory, itemDetail: ItemBikeDetail, position: Int) {
                    this@MenuFragment.startItemAction(itemObj, position, null, null, itemDetail)
                }
            }
        }
    }

    private fun showMessage(msg: String?) {
        // A null message is ignored, leaving the indicator and any earlier text as they are.
        if (msg == null) return
        val act = activity
        if (act != null) {
            act.runOnUiThread { showErrorText(msg) }
        }
    }

    private fun showErrorText(msg: String) {
        // requireView throws once the view is gone, which can happen before this posted code runs,
        // so failures are only printed.
        try {
            requireView().findViewById<TextView>(ViewIds.textNotify).text = msg
            requireView().findViewById<TextView>(ViewIds.textNotify).visibility = View.VISIBLE
            requireView().findViewById<LoadingIndicatorView>(ViewIds.progressBar).visibility = View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun resolveLocation() {
        // Starts from the stored app key, or "hanoi" if there is none. With no saved locations,
        // that key is saved as the first one; otherwise the first saved location's key wins,
        // falling back to the current value if it is null. For example, saved keys ["x", "y"] give
        // "x".
        this.location = WeatherLocationStore.getAppKey(requireContext()) ?: "hanoi"
        val item = ItemWeatherLocation(location, "")

        val locations = WeatherLocationStore.getLocations(requireContext())
        if (locations.isNullOrEmpty()) {
            WeatherLocationStore.addLocation(requireContext(), item)
        } else {
            this.location = locations.get(0).key ?: this.location
        }
    }

    private fun loadData() {
        // Skips a second request while one is outstanding, and any call after the fragment has
        // left its activity.
        if (loading) return
        if (this.isDetached || !isAdded) return

        val context = requireContext()
        val net = UiHelper.isNetworkConnected(context)
        // Offline, only the network message is shown and no request is made.
        if (!net) {
            loading = false
            showMessage(activity?.getString(StringRes.msg_network_error))
            return
        }

        val params = CovidRequestParams()
        // The same location value is sent under both "key" and "location".
        params.put("key", this.location)
        params.put("location", this.location)

        UtilityApi.fetchCategories(requireContext(), params, object : UtilityApi.CategoryListListener {
            // loading becomes true only when the API hands over its request here, not when
            // fetchCategories is called.
            override fun configure(request: ApiRequest) {
                loader = request
                loading = true
            }

            // The count reported by the API is not used.
            override fun onResult(success: Boolean, message: String?, count: Int?, list: ArrayList<ItemCategory>?) {
                onDataResult(success, message, list)
            }
        })
    }

    private fun onDataResult(success: Boolean, message: String?, list: ArrayList<ItemCategory>?) {
        if (this.isDetached) return
        // Cleared before the error branches so that retry and refresh can start a new load
        // afterwards.
        loading = false

        if (!success) {
            showMessage(message)
            return
        }

        // A null or empty list shows the empty-data message instead of an empty grid.
        if (list == null || list.isEmpty()) {
            showMessage(requireActivity().getString(StringRes.msg_empty_data))
            return
        }

        // Results are appended, not swapped in; reloadData empties items first, while the
        // error-retry path does not.
        this.items.addAll(list)

        try {
            setupRecycler()
            val act = activity
            if (act != null) {
                act.runOnUiThread {
                    try {
                        requireView().findViewById<LoadingIndicatorView>(ViewIds.progressBar).visibility = View.GONE
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun startItemAction(category: ItemCategory, position: Int, id: Int?, carDetail: ItemCarDetail?, bikeDetail: ItemBikeDetail?) {
        // The first tap sets the block and later taps return here until handleItemClick clears it.
        if (clickBlocked) return
        clickBlocked = true

        // The screen opens 200 ms after the tap.
        Handler(Looper.getMainLooper()).postDelayed({
            handleItemClick(category, this@MenuFragment, id, carDetail, bikeDetail, position)
        }, 200)
    }

    private fun handleItemClick(itemObj: ItemCategory, fragment: MenuFragment, id: Int?, carDetail: ItemCarDetail?, bikeDetail: ItemBikeDetail?, position: Int) {
        // Each known content type opens its screen through showBottomSheetDialog with false as the
        // last argument, passing the category name where the screen takes one. An unknown type
        // opens nothing, but the listener is still called and the block still released.
        when (itemObj.contentType) {
            "weather" -> fragment.showBottomSheetDialog(WeatherFragment.factory.newInstance(false))
            "qrcode" -> fragment.showBottomSheetDialog(QrCodeFragmentFactory.create(false))
            "exchangerate" -> fragment.showBottomSheetDialog(CurrencyConverterDialog.newInstance(itemObj.name, false))
            "calendar" -> fragment.showBottomSheetDialog(CalendarFragment.Companion.newInstance(id, false))
            "car_price" -> fragment.showBottomSheetDialog(CarBrandDialogFragment.newInstance(itemObj.name, false, carDetail))
            "bike_price" -> fragment.showBottomSheetDialog(BikeFragment.newInstance(itemObj.name, false, bikeDetail))
            "gold_price" -> fragment.showBottomSheetDialog(GoldFragment.newInstance(itemObj.name, false))
            "covid" -> fragment.showBottomSheetDialog(CovidVnFragment.Companion.newInstance(itemObj.name, false))
        }

        itemActionListener?.onItemAction(itemObj, position)

        // item clicks stay blocked for another second after the screen is opened
        Handler(Looper.getMainLooper()).postDelayed({
            // Until this runs, startItemAction drops every tap.
            clickBlocked = false
        }, 1000)
    }
}
