/*
 * Shows a bottom sheet that loads gold price categories and presents each one as a tab.
 * setupActionBar posts loadData 200 ms after the view is created. loadData checks the network and
 * calls UtilityApi.fetchGold, whose listener hands the result to onDataLoaded. On success,
 * onDataLoaded replaces itemList, fills the header from the first category's first entry, and
 * builds one GoldChildFragment per category into a ViewPager2 linked to a TabLayout. View updates
 * on this path go through runOnUiThread, so they reach the main thread whichever thread delivers
 * the result. isLoading blocks overlapping requests, and apiRequest is kept so onDetach can cancel
 * the call.
 */
package app.gold.ui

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

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import app.R.dimen as DimenRes
import app.R.layout as LayoutRes
import app.R.string as StringRes
import app.resource.ViewIds

import app.common.UiHelper
import app.forecast.adapter.CategoryPagerAdapter
import app.lifecycle.LifecycleHelper
import app.menu.PermissionSheet
import app.utility.request.ApiRequest
import app.utility.request.UtilityApi

import vn.go.fenvibex.loadingIndicator.LoadingIndicatorView
import vn.go.fenvibex.model.ItemGold
import vn.go.fenvibex.util.HtmlTextHelper

class GoldFragment : PermissionSheet() {
    companion object Factory {
        fun newInstance(title: String?, statusBarMargin: Boolean?): GoldFragment {
            val fragment = GoldFragment()
            val args = Bundle()
            args.putString("TITLE", title)
            args.putBoolean("STATUS_BAR_MARGIN", statusBarMargin ?: false)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Rendered as HTML into textTitle by setupActionBar.
     */
    private var title: String? = null
    /**
     * When true, the action bar layout is passed to setTransparentStatusBar; when false, null is
     * passed instead.
     */
    private var statusBarMargin: Boolean = false
    private var pagerAdapter: CategoryPagerAdapter? = null
    /**
     * Cleared and refilled on each successful load. Element 0 supplies the header values.
     */
    private var itemList = ArrayList<ItemGold>()
    /**
     * One child page per category, in the same order as itemList and the tab labels.
     */
    private val fragments = ArrayList<Fragment>()

    /**
     * Received in the listener's configure callback and cancelled in onDetach.
     */
    private var apiRequest: ApiRequest? = null
    /**
     * Set true in configure and false once a result arrives. While it is true, loadData returns
     * without starting another request.
     */
    private var isLoading = false

    /**
     * Every lifecycle override forwards to this helper through a safe call, before calling super.
     */
    private var lifecycleHelper: LifecycleHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        lifecycleHelper?.beforeCreate()
        super.onCreate(savedInstanceState)

        arguments?.let {
            title = it.getString("TITLE")
            // getBoolean yields false when the key is absent.
            statusBarMargin = it.getBoolean("STATUS_BAR_MARGIN")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(LayoutRes.fragment_gold, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        lifecycleHelper?.beforeViewCreated()
        super.onViewCreated(view, savedInstanceState)
        // Open the sheet fully expanded and keep it from being dragged
        this.dialog?.setOnShowListener { dialog ->
            val bottomDialog = dialog as BottomSheetDialog
            // If the sheet container is not found, the sheet is shown without these behavior
            // changes.
            val bottomSheet = bottomDialog.findViewById<View>(ViewIds.design_bottom_sheet) ?: return@setOnShowListener
            val sheetBehavior = BottomSheetBehavior.from(bottomSheet)
            sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            // With skipCollapsed, hiding goes straight from expanded to hidden and never stops at
            // the peek height.
            sheetBehavior.skipCollapsed = true
            sheetBehavior.isDraggable = false
        }

        // setupActionBar also schedules the first load, so it runs only after the view exists.
        setupActionBar()
        setupBackButton()
    }

    private fun buildTabs() {
        // Clearing first keeps a repeated load from appending duplicate pages.
        fragments.clear()

        val categoryNames = ArrayList<String>()

        // Builds two parallel lists, so page i and categoryNames[i] both come from itemList[i].
        // The tab callback relies on this, since it indexes labels by position. A null name gives
        // an empty label.
        for (item in itemList) {
            val fragment = GoldChildFragment.newInstance(item)
            fragments.add(fragment)

            val name = item.name ?: ""
            categoryNames.add(name)
        }

        requireActivity().runOnUiThread {
            pagerAdapter = CategoryPagerAdapter(requireActivity(), fragments)

            // A limit of 1 keeps one page on each side of the current page created.
            requireView().findViewById<ViewPager2>(ViewIds.viewPager).offscreenPageLimit = 1
            requireView().findViewById<ViewPager2>(ViewIds.viewPager).adapter = pagerAdapter

            // TabLayoutMediator.attach requires the ViewPager2 to already have an adapter, which
            // is why the adapter is set first.
            TabLayoutMediator(requireView().findViewById(ViewIds.tabLayout), requireView().findViewById(ViewIds.viewPager)) { tab, position ->
                tab.text = categoryNames[position]
            }.attach()

            // Runs after attach because the tab views exist only once the mediator has created the
            // tabs.
            adjustTabMargins()
        }
    }

    private fun adjustTabMargins() {
        val tabLayout = requireView().findViewById<TabLayout>(ViewIds.tabLayout)
        // Takes the TabLayout's first child as the container of the tab views. Each child's params
        // are then treated as LinearLayout params, so their end margin can be set.
        val tabStrip = tabLayout.getChildAt(0) as ViewGroup

        for (i in 0 until tabStrip.childCount) {
            val tabView = tabStrip.getChildAt(i)
            val layoutParams = tabView.layoutParams as LinearLayout.LayoutParams
            layoutParams.marginEnd = resources.getDimensionPixelSize(DimenRes.dimen_2)
            requireView().findViewById<TabLayout>(ViewIds.tabLayout).requestLayout()
        }
    }

    private fun showError(message: String?) {
        // A null message shows nothing and leaves the progress bar as it is.
        message?: return

        activity?.runOnUiThread {
            // Catches failures such as requireView throwing when the view is already gone by the
            // time the block runs.
            try {
                requireView().findViewById<TextView>(ViewIds.textNotify).text = message
                requireView().findViewById<TextView>(ViewIds.textNotify).visibility = View.VISIBLE

                requireView().findViewById<LoadingIndicatorView>(ViewIds.progressBar).visibility = View.GONE

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun loadData() {
        if (isLoading || isDetached) return

        // When offline, a network error is shown and no request is made.
        if (!UiHelper.isNetworkConnected(requireContext())) {
            isLoading = false
            showError(activity?.getString(StringRes.msg_network_error))
            return
        }

        UtilityApi.fetchGold(requireContext(), null, object : UtilityApi.GoldListListener {
            override fun configure(request: ApiRequest) {
                apiRequest = request
                isLoading = true
            }

            override fun onResult(success: Boolean, message: String?, type: Int?, result: ArrayList<ItemGold>?) {
                // The type value is not used.
                onDataLoaded(success, message, result)
            }
        })
    }

    private fun onDataLoaded(success: Boolean, message: String?, result: ArrayList<ItemGold>?) {
        // A detached fragment drops the result, and isLoading is left unchanged.
        if (isDetached) return

        isLoading = false

        if (!success) {
            showError(message)
            return
        }

        // A successful response with no categories is shown as the empty-data message.
        if (result.isNullOrEmpty()) {
            showError(requireActivity().getString(StringRes.msg_empty_data))
            return
        }

        itemList.clear()
        itemList.addAll(result)

        // If showHeader or buildTabs throws, the exception is printed and the progress bar is not
        // hidden.
        try {
            showHeader()

            buildTabs()

            activity?.runOnUiThread {
                try {
                    requireView().findViewById<LoadingIndicatorView>(ViewIds.progressBar).visibility = View.GONE

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setupBackButton() {
        requireView().findViewById<ImageView>(ViewIds.buttonBack).setOnClickListener { dismiss() }
    }

    private fun setupActionBar() {
        val activity = requireActivity()

        UiHelper.setTransparentStatusBar(activity,
            if (statusBarMargin) requireView().findViewById<RelativeLayout>(ViewIds.layoutActionbar) else null)

        UiHelper.setStatusBarStyle(activity, true, null)

        // The title may contain HTML markup.
        HtmlTextHelper.setHtmlText(title, requireView().findViewById(ViewIds.textTitle))

        UiHelper.applyRoundedCorners(requireContext(), requireView().findViewById<RelativeLayout>(ViewIds.layoutHeaderContent))

        // The 200 ms delay lets the sheet show before loading begins. The isAdded check skips the
        // load if the fragment was removed in the meantime.
        Handler(Looper.getMainLooper()).postDelayed({
            if (isAdded) loadData()
        }, 200)
    }

    private fun showHeader() {
        // itemList is non-empty here, because onDataLoaded returns earlier on an empty result.
        val gold = itemList[0]
        val data = gold.data

        // The header stays hidden when the first category has no entries.
        if (data.isNullOrEmpty()) return

        requireActivity().runOnUiThread {
            requireView().findViewById<RelativeLayout>(ViewIds.layoutHeaderContent).visibility = View.VISIBLE

            // Only the first entry's name, buy and sell values appear in the header.
            requireView().findViewById<TextView>(ViewIds.textName).text = data[0].name ?: ""
            requireView().findViewById<TextView>(ViewIds.textBuy).text = data[0].buy ?: ""
            requireView().findViewById<TextView>(ViewIds.textSell).text = data[0].sell ?:""

            val updateTime = gold.updateTime ?: ""
            requireView().findViewById<TextView>(ViewIds.textUpdateTime).text = updateTime
        }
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

    override fun onDetach() {
        // Cancels any pending fetch before detaching, so its callback is not left holding this
        // fragment.
        apiRequest?.cancel()
        lifecycleHelper?.onDetach()
        super.onDetach()
    }

    override fun onDestroyView() {
        lifecycleHelper?.onDestroyView()
        super.onDestroyView()
    }

    override fun onDestroy() {
        lifecycleHelper?.onDestroy()
        super.onDestroy()
    }
}
