/*
 * Shows a bottom sheet that loads a list of cars from the network and shows one CarItemFragment
 * page per car in a ViewPager2, with a drop-down PowerMenu of car names for jumping between pages.
 * newInstance packs the title, status-bar flag and a selected ItemCarDetail into arguments, and
 * onCreate reads them back. onViewCreated sets up the views and posts loadCars 200 ms later; the
 * result goes through handleCarsResult into buildPages and then setupViewPager on the UI thread.
 * The pager callback and the menu both read and write selectedPosition, which keeps the visible
 * page, the brand label and the menu highlight in step. View lookups go through viewCache, which
 * is emptied when the view is destroyed.
 */
package car.brand.ui

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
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
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.skydoves.powermenu.MenuAnimation
import com.skydoves.powermenu.PowerMenu
import com.skydoves.powermenu.PowerMenuItem
import app.R
import app.forecast.adapter.CategoryPagerAdapter
import app.common.UiHelper
import app.menu.PermissionSheet
import app.utility.request.ApiRequest
import app.utility.request.UtilityApi
import app.lifecycle.LifecycleHelper
import vn.go.fenvibex.loadingIndicator.LoadingIndicatorView
import vn.go.fenvibex.model.ItemCar
import vn.go.fenvibex.model.ItemCarDetail
import vn.go.fenvibex.util.HtmlTextHelper

/**
 * clearViews overrides a member of PermissionSheet and is called from onDestroyView.
 */
class CarBrandDialogFragment : PermissionSheet() {

    // ==================== FIELDS ====================

    private var itemList: ArrayList<ItemCar> = ArrayList()
    /**
     * Set from arguments in onCreate; all three stay at their defaults if no arguments were
     * supplied.
     */
    private var title: String? = null
    private var statusBarMargin: Boolean = false
    private var selectedDetail: ItemCarDetail? = null

    /**
     * fragments and brandNames are rebuilt together in buildPages, so index i in each refers to
     * itemList[i]; page index and menu index are therefore the same number.
     */
    private val fragments = ArrayList<Fragment>()
    private val brandNames = ArrayList<String>()
    private var powerMenu: PowerMenu? = null
    /**
     * Index of the current page, written by both the pager callback and the menu listener.
     */
    private var selectedPosition: Int = 0
    private var adapter: CategoryPagerAdapter? = null

    /**
     * True only between the request's configure callback and its result, so a second loadCars call
     * during that window returns early; cleared again in handleCarsResult so a later call can
     * reload.
     */
    private var dataLoaded: Boolean = false
    /**
     * Kept so onDetach can cancel a request still running when the fragment leaves its host.
     */
    private var pendingRequest: ApiRequest? = null
    private var lifecycleDelegate: LifecycleHelper? = null

    /**
     * Keyed by view id. Kotlin's getOrPut treats a stored null as missing, so an id not found is
     * looked up again on the next call rather than cached as absent.
     */
    private val viewCache = mutableMapOf<Int, View?>()

    /**
     * ============================================
     * 1️⃣ COMPANION OBJECT - Factory method
     * ============================================
     */
    companion object {
        // The argument keys used here must match the ones read in onCreate; a null statusBarMargin
        // is stored as false.
        fun newInstance(
            title: String?,
            statusBarMargin: Boolean?,
            child: ItemCarDetail?
        ): CarBrandDialogFragment {
            return CarBrandDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("TITLE", title)
                    putBoolean("STATUS_BAR_MARGIN", statusBarMargin ?: false)
                    putParcelable("data_child", child)
                }
            }
        }
    }

    /**
     * ============================================
     * 2️⃣ LIFECYCLE METHODS
     * ============================================
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        lifecycleDelegate?.onCreate()
        super.onCreate(savedInstanceState)

        arguments?.let {
            title = it.getString("TITLE")
            statusBarMargin = it.getBoolean("STATUS_BAR_MARGIN")
            selectedDetail = it.getParcelable("data_child")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_car, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        lifecycleDelegate?.onViewCreated()
        super.onViewCreated(view, savedInstanceState)

        // Expansion is deferred to the show listener because the bottom sheet container view is
        // only there once the dialog is shown.
        dialog?.setOnShowListener { dialogInterface ->
            expandBottomSheet(dialogInterface)
        }

        setupViews()
        setupClickListeners()
    }

    override fun onStart() {
        lifecycleDelegate?.onStart()
        super.onStart()
    }

    override fun onResume() {
        lifecycleDelegate?.onResume()
        super.onResume()
    }

    override fun onPause() {
        lifecycleDelegate?.onPause()
        super.onPause()
    }

    override fun onStop() {
        lifecycleDelegate?.onStop()
        super.onStop()
    }

    override fun onDestroyView() {
        lifecycleDelegate?.onDestroyView()
        super.onDestroyView()
        clearViews()
    }

    override fun onDestroy() {
        lifecycleDelegate?.onDestroy()
        super.onDestroy()
    }

    override fun onDetach() {
        pendingRequest?.cancel()
        lifecycleDelegate?.onDetach()
        super.onDetach()
    }

    /**
     * Returns without change if the dialog has no design_bottom_sheet view. With skipCollapsed set
     * and dragging off, the sheet stays fully open and can only be closed through dismiss, such as
     * the back button handler.
     */
    private fun expandBottomSheet(dialogInterface: DialogInterface) {
        val bottomSheet = (dialogInterface as BottomSheetDialog)
            .findViewById<View>(R.id.design_bottom_sheet) ?: return
        val behavior = BottomSheetBehavior.from(bottomSheet)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        behavior.skipCollapsed = true
        behavior.isDraggable = false
    }

    /**
     * ============================================
     * 3️⃣ VIEW MANAGEMENT - Tối ưu findViewById
     * ============================================
     */
    private fun findViewCached(viewId: Int): View? {
        // Reads the fragment's current view; before onCreateView or after onDestroyView that is
        // null, so nothing is cached then.
        return viewCache.getOrPut(viewId) {
            view?.findViewById(viewId)
        }
    }

    /**
     * Runs after super.onDestroyView, so a recreated view gets fresh lookups instead of references
     * to the destroyed one.
     */
    override fun clearViews() {
        viewCache.clear()
    }

    /**
     * ============================================
     * 4️⃣ SETUP METHODS
     * ============================================
     */
    private fun setupViews() {
        // The action bar layout is passed only when the status bar margin flag is set; otherwise
        // null is passed.
        UiHelper.setTransparentStatusBar(requireActivity(), if(statusBarMargin) findViewCached(R.id.layoutActionbar) as RelativeLayout? else null)
        UiHelper.setStatusBarStyle(requireActivity(),true, null)
        HtmlTextHelper.setHtmlText(title, findViewCached(R.id.textTitle) as TextView)

        UiHelper.applyRoundedCorners(requireContext(), findViewCached(R.id.buttonSelectBrand) as LinearLayout, R.dimen.dimen_30)

        // Load the cars shortly after the view is set up
        Handler(Looper.getMainLooper()).postDelayed({
            // Runs 200 ms after setup; loadCars itself returns if the fragment is no longer added
            // by then.
            loadCarsDelayed()
        }, 200)
    }

    private fun setupClickListeners() {
        (findViewCached(R.id.buttonBack) as ImageView).setOnClickListener { onBackClick(it) }
        (findViewCached(R.id.buttonSelectBrand) as LinearLayout).setOnClickListener { onBrandButtonClick(it) }
    }

    private fun onBrandButtonClick(view: View) {
        showBrandMenu()
    }

    private fun onBackClick(view: View) {
        dismiss()
    }

    /**
     * ============================================
     * 5️⃣ DATA LOADING & PROCESSING
     * ============================================
     */
    private fun loadCarsDelayed() {
        loadCars()
    }

    /**
     * Without a connection, an error message is shown and dataLoaded stays false, so a later call
     * can try again.
     */
    private fun loadCars() {
        // Early returns
        if (dataLoaded || !isAdded) return

        // Kiểm tra mạng
        if (!UiHelper.isNetworkConnected(requireContext())) {
            dataLoaded = false
            showMessage(activity?.getString(R.string.msg_network_error))
            return
        }

        UtilityApi.fetchCars(requireContext(), null,
            object : UtilityApi.CarListListener {
                // Called with the created request before any result, which marks the load as in
                // flight and keeps a handle for cancelling.
                override fun configure(request: ApiRequest) {
                    pendingRequest = request
                    dataLoaded = true
                }

                override fun onResult(
                    success: Boolean,
                    message: String?,
                    code: Int?,
                    items: ArrayList<ItemCar>?
                ) {
                    handleCarsResult(success, message, items)
                }
            })
    }

    /**
     * Ignores the result once the fragment is detached. On failure the server message is shown; on
     * success with no items the empty-data string is shown; otherwise itemList is replaced and the
     * pages are rebuilt.
     */
    private fun handleCarsResult(
        success: Boolean,
        message: String?,
        items: ArrayList<ItemCar>?
    ) {

        // Early return nếu fragment đã detach
        if (!isAdded) return

        // Cập nhật state
        dataLoaded = false

        // Xử lý lỗi API
        if (!success) {
            // showMessage drops a null message, so a failure without a message leaves the progress
            // indicator visible.
            showMessage(message)
            return
        }

        // Xử lý dữ liệu rỗng
        if (items.isNullOrEmpty()) {
            showMessage(requireActivity().getString(R.string.msg_empty_data))
            return
        }

        itemList.clear()
        itemList.addAll(items as Collection<ItemCar>)

        try {
            // An exception from building the pages is only printed, and then the progress
            // indicator is left showing.
            buildPages()
            activity?.runOnUiThread { hideProgressOnUi() }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Called through runOnUiThread because the result callback is not assumed to run on the main
     * thread.
     */
    private fun hideProgressOnUi() {
        try {
            (findViewCached(R.id.progressBar) as LoadingIndicatorView).visibility = View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showMessage(message: String?) {
        if (message == null) return
        activity?.runOnUiThread { showMessageOnUi(message) }
    }

    private fun showMessageOnUi(message: String) {
        try {
            (findViewCached(R.id.textNotify) as TextView).text = message
            (findViewCached(R.id.textNotify) as TextView).visibility = View.VISIBLE
            (findViewCached(R.id.progressBar) as LoadingIndicatorView).visibility = View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // BUILD PAGES
    private fun buildPages() {
        // Only the first car whose data holds a detail matching the selected detail's name and
        // brand gets it passed on. Example: cars A, B, C with the match inside B gives
        // pagePosition 1, so B is built with newInstance(car, selectedDetail), A and C without it,
        // and the pager opens at 1. With no match, or no selected name, it opens at 0.
        fragments.clear()
        brandNames.clear()

        // Page of the first car containing the selected detail, -1 while not found
        var pagePosition = -1
        for (car in itemList) {
            var page: Fragment? = null
            if (pagePosition == -1) {
                val selectedName = selectedDetail?.name
                if (selectedName != null) {
                    val details = car.data
                    if (details != null) {
                        for (detail in details) {
                            if (selectedName == detail!!.name && selectedDetail!!.brand == detail.brand) {
                                pagePosition = fragments.size
                                page = CarItemFragment.newInstance(car, selectedDetail)
                                break
                            }
                        }
                    }
                }
            }
            if (page == null) {
                page = CarItemFragment.newInstance(car)
            }
            fragments.add(page)
            // A car with no name adds an empty string rather than being skipped, so menu indices
            // keep matching page indices.
            brandNames.add(car.name ?: "")
        }

        val position = if (pagePosition < 0) 0 else pagePosition
        requireActivity().runOnUiThread {
            setupViewPager(position)
        }
    }

    /**
     * ============================================
     * 6️⃣ VIEWPAGER & ADAPTER
     * ============================================
     */
    private fun setupViewPager(position: Int) {
        (findViewCached(R.id.buttonSelectBrand) as LinearLayout).visibility = View.VISIBLE

        // Page switches are made without animation; the registered callback updates the brand
        // label and selectedPosition on every later page change.
        adapter = CategoryPagerAdapter(requireActivity(), fragments)
        (findViewCached(R.id.viewPager) as ViewPager2).offscreenPageLimit = 1
        (findViewCached(R.id.viewPager) as ViewPager2).adapter = adapter
        (findViewCached(R.id.viewPager) as ViewPager2).setCurrentItem(position, false)

        (findViewCached(R.id.viewPager) as ViewPager2).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                updateBrandTitle(position)
            }
        })
        // Sets the label for the starting page directly rather than relying on the callback for
        // it.
        updateBrandTitle(position)
    }

    /**
     * A position outside itemList throws inside the try and is only printed, with selectedPosition
     * already updated.
     */
    private fun updateBrandTitle(position: Int) {
        selectedPosition = position
        try {
            val name = itemList[position].name
            (findViewCached(R.id.textBrand) as TextView).text = name ?: ""
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * ============================================
     * 7️⃣ POWER MENU
     * ============================================
     */
    private fun createPowerMenu() {
        // Items follow brandNames order, so a clicked menu index can be passed straight to the
        // pager as a page index.
        val items = ArrayList<PowerMenuItem>()
        for (name in brandNames) {
            items.add(PowerMenuItem(name))
        }

        powerMenu = PowerMenu.Builder(requireContext())
            .addItemList(items)
            .setSelected(selectedPosition)
            .setAnimation(MenuAnimation.DROP_DOWN)
            .setMenuRadius(10f)
            .setMenuShadow(10f)
            .setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
            .setSelectedTextColor(ContextCompat.getColor(requireContext(), R.color.yellow2))
            .setMenuColor(Color.WHITE)
            .setAutoDismiss(true)
            .setTextSize(16)
            .setFocusable(true)
            .setDividerHeight(1)
            .setDivider(ColorDrawable(ContextCompat.getColor(requireContext(), R.color.gray_light)))
            .setOnMenuItemClickListener { pos, item -> onPowerMenuItemSelected(pos, item) }
            .build()

        powerMenu!!.setSelectedPosition(selectedPosition)
    }

    /**
     * The menu is built on first click from the brandNames present at that moment and reused
     * afterwards; each reopen re-applies selectedPosition because swiping may have changed the
     * page since it was last shown.
     */
    private fun showBrandMenu() {
        if (powerMenu != null) {
            powerMenu!!.setSelectedPosition(selectedPosition)
            powerMenu!!.setSelection(selectedPosition)
            powerMenu!!.showAsDropDown(findViewCached(R.id.buttonSelectBrand) as LinearLayout)
            return
        }
        createPowerMenu()
        powerMenu!!.showAsDropDown(findViewCached(R.id.buttonSelectBrand) as LinearLayout)
    }

    /**
     * Moving the pager triggers onPageSelected, which sets the brand label; the menu itself closes
     * through setAutoDismiss.
     */
    private fun onPowerMenuItemSelected(position: Int, item: PowerMenuItem) {
        selectedPosition = position
        powerMenu!!.setSelectedPosition(selectedPosition)
        try {
            (findViewCached(R.id.viewPager) as ViewPager2).setCurrentItem(position, false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
