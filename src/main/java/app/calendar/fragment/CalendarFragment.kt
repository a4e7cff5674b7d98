/*
 * Presents the calendar as a full-height bottom sheet with two pager tabs, a date page and a month
 * page, each a CalendarChildFragment. Arguments from newInstance choose an opening action: type 1
 * opens SolarLunarDialog on top, and type 2 starts on the second tab. onViewCreated fixes the
 * sheet's behaviour. Then setupView styles the status bar, applies the type and builds the pager,
 * whose tab labels turn bold for the selected page. Each lifecycle override calls listener first
 * when one is set.
 */
package app.calendar.fragment

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.common.UiHelper
import app.forecast.adapter.CategoryPagerAdapter
import app.lifecycle.LifecycleHelper
import app.menu.PermissionSheet
import app.R.dimen as DimenRes
import app.R.layout as LayoutRes
import app.R.string as StringRes
import app.resource.ViewIds
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class CalendarFragment : PermissionSheet() {

    /**
     * Lifecycle hook that each override below calls before its super call; while null, nothing is
     * forwarded.
     */
    private var listener: LifecycleHelper? = null
    /**
     * Read from the "TYPE" argument. It is -1 when the bundle lacks that key, which matches no
     * case in setupView.
     */
    private var calendarType: Int? = null
    /**
     * Index of the page shown first and of the tab drawn bold by updateTabTextStyles; 0 is the
     * date page.
     */
    private var selectedTab = 0
    private var showStatusBarMargin = false

    private val pageFragments = ArrayList<Fragment>()
    private var pagerAdapter: CategoryPagerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        listener?.onCreate()
        super.onCreate(savedInstanceState)
        arguments?.let {
            calendarType = it.getInt("TYPE", -1)
            showStatusBarMargin = it.getBoolean("STATUS_BAR_MARGIN")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(LayoutRes.fragment_calendar, container, false)

    override fun onStart() { listener?.onStart(); super.onStart() }
    override fun onResume() { listener?.onResume(); super.onResume() }
    override fun onPause() { listener?.onPause(); super.onPause() }
    override fun onStop() { listener?.onStop(); super.onStop() }
    override fun onDestroyView() { listener?.onDestroyView(); super.onDestroyView() }
    override fun onDestroy() { listener?.onDestroy(); super.onDestroy() }
    override fun onDetach() { listener?.onDetach(); super.onDetach() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        listener?.onViewCreated()
        super.onViewCreated(view, savedInstanceState)

        // The sheet is forced fully open, skips the collapsed state and ignores drags, so the back
        // button's dismiss call closes it instead of a swipe.
        dialog?.setOnShowListener { dialogInterface ->
            val bottomSheet = (dialogInterface as BottomSheetDialog).findViewById<View>(ViewIds.design_bottom_sheet) ?: return@setOnShowListener
            BottomSheetBehavior.from(bottomSheet).apply {
                state = BottomSheetBehavior.STATE_EXPANDED
                skipCollapsed = true
                isDraggable = false
            }
        }

        setupView()
        bindClickListeners()
    }

    // ===== BINDING =====
    private fun bindClickListeners() {
        requireView().findViewById<ImageView>(ViewIds.buttonBack).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<ImageView>(ViewIds.buttonConvertDate).setOnClickListener {
            showBottomSheetDialog(SolarLunarDialog())
        }
    }

    // ===== INIT =====
    private fun setupView() {
        // The action bar layout is passed only when STATUS_BAR_MARGIN was true; otherwise null is
        // passed.
        UiHelper.setTransparentStatusBar(
                requireActivity(), if (showStatusBarMargin) requireView().findViewById<RelativeLayout>(
                ViewIds.layoutActionbar
        ) else null
        )
        UiHelper.setStatusBarStyle(requireActivity(), true,  null)

        // This runs before setupViewPager so that type 2's selectedTab = 1 is in place when
        // setCurrentItem and updateTabTextStyles read it. Type 1 opens SolarLunarDialog and leaves
        // the pager on page 0.
        calendarType?.let {
            when (it) {
                1 -> showBottomSheetDialog(SolarLunarDialog())
                2 -> selectedTab = 1
            }
        }

        onSetupComplete()
        setupViewPager()
    }

    private fun setupViewPager() {
        // Cleared first so a rebuilt view does not append a second pair of pages to the list the
        // adapter receives.
        pageFragments.clear()

        val tabTitleList = ArrayList<String>()
        // Page order and title order must match, because the mediator labels tab N with
        // tabTitleList[N].
        pageFragments.add(CalendarChildFragment.newInstance("date"))
        pageFragments.add(CalendarChildFragment.newInstance("month"))

        tabTitleList.add(getString(StringRes.tab_date))
        tabTitleList.add(getString(StringRes.tab_month))

        pagerAdapter = CategoryPagerAdapter(requireActivity(), pageFragments)

        requireView().findViewById<ViewPager2>(ViewIds.viewPager).apply {
            // With two pages, a limit of 1 keeps the page next to the current one, so both pages
            // stay created.
            offscreenPageLimit = 1
            adapter = pagerAdapter
            // Jumps to selectedTab without animation, for example to page 1 when TYPE was 2.
            setCurrentItem(selectedTab, false)
            orientation = ViewPager2.ORIENTATION_HORIZONTAL
        }

        UiHelper.applyRoundedCorners(
            requireContext(),
            requireView().findViewById<TabLayout>(ViewIds.tabLayout),
            DimenRes.dimen_20
        )

        TabLayoutMediator(
                requireView().findViewById<TabLayout>(ViewIds.tabLayout),
                requireView().findViewById<ViewPager2>(ViewIds.viewPager)
        ) { tab, position ->
            tab.text = tabTitleList[position]
        }.attach()

        requireView().findViewById<TabLayout>(ViewIds.tabLayout).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The tab strip is the TabLayout's first child and holds one view per tab. The
                // second child of a tab view, when it is a TextView, is treated as that tab's
                // label.
                val container = requireView().findViewById<TabLayout>(ViewIds.tabLayout).getChildAt(0) as ViewGroup
                val linearLayout = container.getChildAt(tab!!.position) as LinearLayout
                val content = linearLayout.getChildAt(1) ?: return
                if (content is TextView) {
                    content.setTypeface(null, Typeface.BOLD)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                val container = requireView().findViewById<TabLayout>(ViewIds.tabLayout).getChildAt(0) as ViewGroup
                val linearLayout = container.getChildAt(tab!!.position) as LinearLayout
                val content = linearLayout.getChildAt(1) ?: return
                if (content is TextView) {
                    content.setTypeface(null, Typeface.NORMAL)
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })

        updateTabTextStyles()
    }

    private fun updateTabTextStyles() {
        // The selection listener only reacts to later changes, so the initial bold or normal state
        // is applied here from selectedTab. A tab with no second child ends the loop, which leaves
        // later tabs unchanged.
        val tabCount = requireView().findViewById<TabLayout>(ViewIds.tabLayout).tabCount
        for (i in 0 until tabCount) {
            val container = requireView().findViewById<TabLayout>(ViewIds.tabLayout).getChildAt(0) as ViewGroup
            val tab = container.getChildAt(i) as LinearLayout
            val childView = tab.getChildAt(1) ?: return
            if (childView is TextView) {
                childView.setTypeface(null, if (i == selectedTab) Typeface.BOLD else Typeface.NORMAL)
            }
        }
    }

    private fun onSetupComplete() {}

    // ===== FACTORIES =====
    companion object {
        /**
         * A null calendarType writes no "TYPE" key, so onCreate reads -1; a null
         * showStatusBarMargin is stored as false.
         */
        fun newInstance(calendarType: Int?, showStatusBarMargin: Boolean?): CalendarFragment {
            return CalendarFragment().apply {
                arguments = Bundle().apply {
                    calendarType?.let { putInt("TYPE", it) }
                    putBoolean("STATUS_BAR_MARGIN", showStatusBarMargin ?: false)
                }
            }
        }
    }
}
