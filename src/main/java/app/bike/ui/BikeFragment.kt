/*
 * A bottom sheet that fetches groups of bikes, shows each group as a page in a ViewPager2, and
 * lets the user jump between pages from a drop-down menu of group names. setupActionBar schedules
 * loadData 200 ms after the view is created. loadData checks the network and calls
 * UtilityApi.fetchBikes, whose result reaches handleResult, which fills itemList and calls
 * buildFragments to wire the pager. itemList, fragments and titles share one index per group.
 * selectedPosition is written both by the pager callback and by the menu, which keeps the two in
 * step. The menu is built on the first tap of the brand button.
 */
package app.bike.ui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.Gravity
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
import app.common.UiHelper
import app.forecast.adapter.CategoryPagerAdapter
import app.lifecycle.LifecycleHelper
import app.menu.PermissionSheet
import app.R.color as ColorRes
import app.R.dimen as DimenRes
import app.R.layout as LayoutRes
import app.R.string as StringRes
import app.resource.ViewIds
import app.utility.request.ApiRequest
import app.utility.request.UtilityApi
import vn.go.fenvibex.loadingIndicator.LoadingIndicatorView
import vn.go.fenvibex.model.ItemBike
import vn.go.fenvibex.model.ItemBikeDetail
import vn.go.fenvibex.util.HtmlTextHelper

class BikeFragment: PermissionSheet() {

    /**
     * This is the request handed over in configure. It is kept so onDetach can cancel it.
     */
    private var helper: ApiRequest? = null
    /**
     * Set true in configure and false in handleResult. While it is true, loadData returns at once,
     * which stops a second fetch from starting.
     */
    private var loading = false

    private var title: String? = null
    private var statusBarMargin: Boolean = false
    private var adapter: CategoryPagerAdapter? = null
    private var powerMenu: PowerMenu? = null
    private var selectedDetail: ItemBikeDetail? = null
    private var lifecycleHelper: LifecycleHelper? = null
    /**
     * The current page index, used for itemList, fragments, titles and the menu items alike.
     */
    private var selectedPosition = 0
    private var itemList = ArrayList<ItemBike>()
    private val fragments = ArrayList<Fragment>()
    private var titles = ArrayList<String>()

    companion object Factory {
        fun newInstance(
            title: String?,
            statusBarMargin: Boolean?,
            detail: ItemBikeDetail?
        ): BikeFragment {
            val fragment = BikeFragment()
            val bundle = Bundle()
            bundle.putString("TITLE", title)
            // A null flag is stored as false, so onCreate always reads a plain Boolean.
            bundle.putBoolean("STATUS_BAR_MARGIN", statusBarMargin ?: false)
            bundle.putParcelable("data_child", detail)

            fragment.arguments = bundle
            return fragment
        }
    }

    private fun buildFragments() {
        fragments.clear()
        titles.clear()

        // -1 means no page matching selectedDetail has been found yet. The check below stops the
        // search after the first match.
        var pagePosition = -1

        itemList.forEach { itemObj ->
            var fragment: BikeChildFragment? = null
            // Groups are searched only while no match has been found and a detail with a brand was
            // passed in.
            if (pagePosition == -1 && selectedDetail?.brand != null) {
                val brand = selectedDetail?.brand

                itemObj.data?.let { list ->
                    for (detail in list) {
                        // A match needs both brand and name to be equal. If groups 0 and 2 both
                        // hold a match, pagePosition stays 0, because later groups skip the
                        // search.
                        if (brand == detail.brand && selectedDetail!!.name == detail.name) {
                            // fragments.size read before the add is the index this fragment is
                            // about to receive.
                            pagePosition = fragments.size
                            // Only the matching page receives the detail. Every other page is
                            // created with the group alone.
                            fragment = BikeChildFragment.newInstance(itemObj, selectedDetail)
                            break
                        }
                    }
                }
            }

            if (fragment == null) {
                fragment = BikeChildFragment.newInstance(itemObj)
            }

            fragments.add(fragment!!)
            // A null name becomes "" so that titles keeps one entry per fragment and indices stay
            // aligned.
            titles.add(itemObj.name ?: "")
        }

        // With no match, or with no selectedDetail, the pager opens on the first page.
        if (pagePosition < 0) {
            pagePosition = 0
        }

        // View work is posted to the UI thread, since this method is reached from the fetch result
        // callback.
        requireActivity().runOnUiThread {
            requireView().findViewById<LinearLayout>(ViewIds.buttonSelectBrand).visibility =
                View.VISIBLE

            adapter = CategoryPagerAdapter(requireActivity(), fragments)
            // Keeps one page on each side of the current one alive.
            requireView().findViewById<ViewPager2>(ViewIds.viewPager).offscreenPageLimit = 1
            requireView().findViewById<ViewPager2>(ViewIds.viewPager).adapter = adapter
            // Passing false jumps straight to the starting page with no scroll animation.
            requireView().findViewById<ViewPager2>(ViewIds.viewPager)
                .setCurrentItem(pagePosition, false)
            // Swipes update selectedPosition and the header text, so the menu opens with the
            // current page marked.
            requireView().findViewById<ViewPager2>(ViewIds.viewPager).registerOnPageChangeCallback(object :
                ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    selectedPosition = position
                    updateBrandTitle(position)
                }
            })

            // The callback is registered after setCurrentItem, so the title for the starting page
            // is set here directly.
            updateBrandTitle(pagePosition)
        }
    }

    private fun createPowerMenu() {
        val menus = ArrayList<PowerMenuItem>()
        // Menu items are built from titles, so menu index n is pager page n.
        titles.forEach {
            menus.add(PowerMenuItem(it))
        }

        powerMenu = PowerMenu.Builder(requireContext())
            .addItemList(menus)
            .setSelected(selectedPosition)
            .setAnimation(MenuAnimation.DROP_DOWN)
            .setMenuRadius(10F)
            .setMenuShadow(10F)
            .setTextColor(ContextCompat.getColor(requireContext(), ColorRes.black))
            .setSelectedTextColor(ContextCompat.getColor(requireContext(), ColorRes.yellow2))
            .setMenuColor(Color.WHITE)
            .setAutoDismiss(true)
            .setTextSize(Gravity.CENTER_VERTICAL)
            .setFocusable(true)
            .setDividerHeight(1)
            .setDivider(
                ColorDrawable(
                    ContextCompat.getColor(
                        requireContext(),
                        ColorRes.gray_light
                    )
                )
            )
            .setOnMenuItemClickListener { position, item ->
                selectedPosition = position
                // A tap marks the item in the menu and moves the pager. The pager callback then
                // sets the brand title as well.
                powerMenu!!.setSelectedPosition(selectedPosition)
                // requireView throws once the view is gone. The exception is caught and printed
                // here.
                try {
                    requireView().findViewById<ViewPager2>(ViewIds.viewPager)
                        .setCurrentItem(selectedPosition, false)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            .build()

        powerMenu!!.setSelectedPosition(selectedPosition)
    }

    /**
     * An existing menu is reused, and its selection is first re-synced with selectedPosition,
     * which swipes may have changed since the menu was last shown.
     */
    private fun togglePowerMenu() {
        if (powerMenu != null) {
            powerMenu!!.setSelectedPosition(selectedPosition)
            powerMenu!!.setSelection(selectedPosition)
            powerMenu!!.showAsDropDown(requireView().findViewById(ViewIds.buttonSelectBrand))
            return
        }

        createPowerMenu()
        powerMenu!!.showAsDropDown(requireView().findViewById(ViewIds.buttonSelectBrand))
    }

    private fun updateBrandTitle(pagePosition: Int) {
        try {
            // An index outside itemList throws, and the catch below leaves the title unchanged.
            val bike = itemList[pagePosition]

            val title = requireView().findViewById<TextView>(ViewIds.textBrand)
            title.text = bike.name ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showError(msg: String?) {
        // With a null message nothing is shown and the progress indicator keeps spinning.
        if (msg == null) return

        // When getActivity() is null, nothing is posted.
        getActivity()?.runOnUiThread(Runnable {
            try {
                requireView().findViewById<TextView>(ViewIds.textNotify).text = msg
                requireView().findViewById<TextView>(ViewIds.textNotify).visibility = View.VISIBLE
                requireView().findViewById<LoadingIndicatorView>(ViewIds.progressBar).visibility =
                    View.GONE
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })
    }

    private fun loadData() {
        // Returns if a fetch is already running or the fragment is detached.
        if (loading || isDetached) return

        if (!UiHelper.isNetworkConnected(requireContext())) {
            loading = false
            // The offline message is shown without any request being made.
            showError(activity?.getString(StringRes.msg_network_error))
            return
        }

        UtilityApi.fetchBikes(
            requireContext(),
            null,
            object : UtilityApi.BikeListListener {
                override fun configure(request: ApiRequest) {
                    helper = request
                    // loading becomes true only once the request exists, alongside storing it for
                    // cancellation.
                    loading = true
                }

                override fun onResult(
                    success: Boolean,
                    e: String?,
                    apiErrorCode: Int?,
                    list: ArrayList<ItemBike>?
                ) {
                    handleResult(success, e, list)
                }
            })
    }

    private fun handleResult(success: Boolean, e: String?, list: ArrayList<ItemBike>?) {
        // A detached fragment ignores the result, so loading stays as it was.
        if (isDetached) return

        // loading is cleared before the outcome is checked, so failure, empty and success all
        // reset it.
        loading = false

        if (!success) {
            showError(e)
            return
        }

        // Null and empty lists both show msg_empty_data.
        if (list.isNullOrEmpty()) {
            showError(requireActivity().getString(StringRes.msg_empty_data))
            return
        }

        // New results replace itemList rather than extend it.
        itemList.clear()
        itemList.addAll(list)

        try {
            buildFragments()

            // This is posted after buildFragments' own UI post, so the spinner hides once the
            // pager is set.
            getActivity()?.runOnUiThread {
                try {
                    requireView().findViewById<LoadingIndicatorView>(ViewIds.progressBar).visibility =
                        View.GONE
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Each lifecycle override forwards to lifecycleHelper, when one is set, before calling
        // super.
        lifecycleHelper?.onCreate()
        super.onCreate(savedInstanceState)

        arguments?.let {
            title = it.getString("TITLE")
            statusBarMargin = it.getBoolean("STATUS_BAR_MARGIN")
            selectedDetail = it.getParcelable<Parcelable>("data_child") as ItemBikeDetail?
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(LayoutRes.fragment_bike, container, false)
    }

    override fun onStart() {
        lifecycleHelper?.onStart()
        super.onStart()
    }

    override fun onResume() {
        lifecycleHelper?.onResume()
        super.onResume()
    }

    override fun onStop() {
        lifecycleHelper?.onStop()
        super.onStop()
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
        // Cancels the request stored in configure before the fragment detaches.
        helper?.cancel()
        lifecycleHelper?.onDetach()
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        lifecycleHelper?.onViewCreated()

        super.onViewCreated(view, savedInstanceState)

        // On show, the sheet is fully expanded, skips the collapsed state and cannot be dragged,
        // so it closes through dismiss.
        dialog?.setOnShowListener { dialog ->
            val dia = dialog as BottomSheetDialog
            val bottomSheetInternal: View? = dia.findViewById(ViewIds.design_bottom_sheet)
            // If the internal sheet view is not found, the default behaviour is left in place.
            if (bottomSheetInternal == null) return@setOnShowListener
            val behavior: BottomSheetBehavior<*> = BottomSheetBehavior.from(bottomSheetInternal)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            behavior.skipCollapsed = true
            behavior.isDraggable = false
        }

        setupActionBar()
        bindClicks()
    }

    private fun bindClicks() {
        requireView().findViewById<ImageView>(ViewIds.buttonBack).setOnClickListener {
            dismiss()
        }

        // Select brand
        requireView().findViewById<LinearLayout>(ViewIds.buttonSelectBrand)
            .setOnClickListener {
                togglePowerMenu()
            }
    }

    private fun setupActionBar() {
        val activity = requireActivity()

        UiHelper.setTransparentStatusBar(
            activity,
            if (statusBarMargin) requireView().findViewById<RelativeLayout>(ViewIds.layoutActionbar) else null
        )
        UiHelper.setStatusBarStyle(activity, true, null)

        HtmlTextHelper.setHtmlText(title, requireView().findViewById<TextView>(ViewIds.textTitle))
        UiHelper.applyRoundedCorners(
            requireContext(),
            requireView().findViewById(ViewIds.buttonSelectBrand),
            DimenRes.dimen_30
        )
        // The fetch runs 200 ms later on the main looper. The isAdded check skips it if the
        // fragment was removed in the meantime.
        Handler(Looper.getMainLooper()).postDelayed({
            if (isAdded) loadData()
        }, 200)
    }
}
