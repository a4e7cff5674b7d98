/*
 * Shows a full-height bottom sheet that pages through the saved weather locations, one child page
 * per location, with a title that follows the current page. When the view is created it loads the
 * list from WeatherLocationStore, adding one default entry when the store is empty. It then builds
 * a WeatherChildFragment for each entry and connects a ViewPager2 to a custom-shaped page
 * indicator. Child pages report resolved names back through a callback, and the settings sheet
 * adds, removes or jumps to locations through a listener. The locations and fragments lists stay
 * index-aligned, and the list is written back to the store on detach.
 */
package app.weather.sheet

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.common.Logger
import app.common.UiHelper
import app.forecast.adapter.CategoryPagerAdapter
import app.lifecycle.LifecycleHelper
import app.listener.LocationSelectionListener
import app.menu.PermissionSheet
import app.R.color as ColorRes
import app.R.dimen as DimenRes
import app.R.layout as LayoutRes
import app.resource.ViewIds
import com.asksira.loopingviewpager.indicator.CustomShapePagerIndicator
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import vn.go.fenvibex.model.ItemWeatherLocation
import vn.go.fenvibex.util.WeatherLocationStore

/**
 * Relies on the inherited dialog, dismiss and showBottomSheetDialog from PermissionSheet to behave
 * as a bottom-sheet dialog.
 */
class WeatherFragment : PermissionSheet() {

    /**
     * Set from the arguments in onCreate; when true, setupActionBar passes the action bar layout
     * to UiHelper.setTransparentStatusBar, otherwise it passes null.
     */
    private var statusBarMargin = false;
    /**
     * Stays null until loadLocations runs; entry i corresponds to fragments[i] and to pager page
     * i.
     */
    private var locations: ArrayList<ItemWeatherLocation>? = null;
    private var lifecycleDelegate: LifecycleHelper? = null;
    /**
     * Created only in setupViewPager, so the later notifyDataSetChanged calls go through ?. and do
     * nothing if no pager was built.
     */
    private var adapter: CategoryPagerAdapter? = null;
    /**
     * The same list instance is handed to the adapter, so adding or removing here and then
     * notifying the adapter changes the pages shown.
     */
    private val fragments: ArrayList<Fragment> = ArrayList();

    class Factory {

        /**
         * A null flag is stored as false, so the sheet behaves the same whether the caller passes
         * null or false.
         */
        fun newInstance(statusBarMargin: Boolean?): WeatherFragment {
            val fragment = WeatherFragment();
            val bundle = Bundle();
            bundle.putBoolean("STATUS_BAR_MARGIN", statusBarMargin ?: false);
            fragment.arguments = bundle;
            return fragment;
        }

    }

    /**
     * The guard drops name callbacks that arrive after the host is detached or has lost its view,
     * because updateLocationName calls requireView.
     */
    private fun newPage(item: ItemWeatherLocation): WeatherChildFragment {
        val fragment = WeatherChildFragment.newInstance(item);
        fragment.setListener(object: WeatherChildFragment.WeatherCallback {

            override fun onLocationLoaded(key: String, name: String) {
                if (this@WeatherFragment.isDetached || this@WeatherFragment.view == null) return;
                this@WeatherFragment.updateLocationName(key, name);
            }

        })
        return fragment;
    }

    private fun setupViewPager() {
        // With a null or empty list the pager gets no adapter; loadLocations normally leaves at
        // least one entry.
        if (this.locations.isNullOrEmpty()) return;

        // Clearing first prevents duplicate pages if this runs again.
        this.fragments.clear();
        for (item in locations!!) {
            fragments.add(newPage(item));
        }

        // The pager opens on page 0, so the title starts with the first location.
        setTitle(locations!![0].name);

        adapter = CategoryPagerAdapter(requireActivity(), fragments);
        val viewPager = requireView().findViewById<ViewPager2>(ViewIds.viewPager);
        val indicator = requireView().findViewById<CustomShapePagerIndicator>(ViewIds.indicator);
        // Keeps one page on each side of the current page alive, so neighbouring locations load
        // before they are swiped to.
        viewPager.offscreenPageLimit = 1;
        viewPager.adapter = adapter;
        // The indicator is not bound to the pager, so scroll and selection events are forwarded to
        // it by hand; the title uses the same position as an index into locations.
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {

            override fun onPageScrolled(position: Int,
                                        positionOffset: Float, positionOffsetPixels: Int) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                indicator.onPageScrolled(position, positionOffset)
            }

            override fun onPageSelected(position: Int) {
                Logger.log("onPageSelected", "pos = ${position}");
                setTitle(locations!![position].name)
                indicator.onPageSelected(position)
            }
        })
        // The highlighter and the unselected marks are the same white bar size; unselected marks
        // are drawn at 40% alpha.
        indicator.setHighlighterViewDelegate {
            val view: View = View(requireContext())
            view.layoutParams = FrameLayout.LayoutParams(getDimensionSize(DimenRes.dimen_13),
                getDimensionSize(DimenRes.dimen_3))
            view.setBackgroundColor(ContextCompat.getColor(requireContext(), ColorRes.white))
            view
        }
        indicator.setUnselectedViewDelegate {
            val view: View = View(requireContext());
            view.layoutParams = LinearLayout.LayoutParams(getDimensionSize(DimenRes.dimen_13),
                getDimensionSize(DimenRes.dimen_3))
            view.setBackgroundColor(ContextCompat.getColor(requireContext(), ColorRes.white))
            view.alpha = .4f;
            view;
        }
        indicator.updateIndicatorCounts(this.fragments.size)
        // A single page hides the indicator; two or more pages show it.
        indicator.visibility = if (this.fragments.size < 2) View.GONE else View.VISIBLE
    }

    /**
     * Called from the dialog's show listener. It opens the sheet fully, skips the collapsed state
     * and disables dragging, so the sheet cannot be pulled down. If the sheet view is not found,
     * nothing changes.
     */
    private fun expandBottomSheet(di: DialogInterface) {
        val dialog: BottomSheetDialog = di as BottomSheetDialog
        val bottomSheet = dialog.findViewById<View?>(ViewIds.design_bottom_sheet) ?: return
        val behavior: BottomSheetBehavior<View> = BottomSheetBehavior.from(bottomSheet);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        behavior.skipCollapsed = true
        behavior.isDraggable = false
    }

    /**
     * Only the first entry with a matching key is updated. A first-time name is saved at once;
     * later renames stay in memory until onDetach saves them. The title is refreshed for the
     * current page, not for the matched one. For example, if index 2 resolves while page 0 is
     * showing, the title is reset to page 0's name.
     */
    private fun updateLocationName(key: String, name: String) {
        for (location in locations!!) {
            if (location.key != key) continue;

            if (location.name.isNullOrEmpty()) {
                location.name = name;

                // Persist the list when the name is set for the first time;
                WeatherLocationStore.saveLocations(requireContext(), locations);
            } else {
                location.name = name;
            }

            val position = requireView().findViewById<ViewPager2>(ViewIds.viewPager).currentItem;
            // Posting keeps the view access on the UI thread, whichever thread delivers the
            // callback.
            requireActivity().runOnUiThread {
                refreshTitleAt(position)
            }

            break;
        }
    }

    /**
     * The index must be within locations; callers pass the pager's current item.
     */
    private fun refreshTitleAt(index: Int) {
        val item = locations!![index]

        setTitle(item.name);
    }

    /**
     * When the store returns null or empty, one default entry is both saved through addLocation
     * and added in memory, so the pager always has at least one page.
     */
    private fun loadLocations() {
        locations = WeatherLocationStore.getLocations(requireContext());
        if (locations.isNullOrEmpty()) {
            locations = ArrayList();

            val item = ItemWeatherLocation("hanoi", "Hà Nội");
            WeatherLocationStore.addLocation(requireContext(), item);

            locations!!.add(item);
        }
    }

    private fun getDimensionSize(i: Int): Int {
        return this.resources.getDimensionPixelSize(i)
    }

    // Events;
    private fun setupClickListeners() {
        val buttonBack = requireView().findViewById<ImageView>(ViewIds.buttonBack);
        buttonBack.setOnClickListener {
            this.onBackClicked(it);
        }

        val buttonSetting = requireView().findViewById<ImageView>(ViewIds.buttonSetting);
        buttonSetting.setOnClickListener {
            this.onSettingClicked(it);
        }
    }

    private fun onBackClicked(view: View) {
        this.dismiss();
    }

    /**
     * Opens LocationFollowSheet with a listener that applies its changes to locations, fragments,
     * the adapter and the indicator.
     */
    private fun onSettingClicked(view: View) {
        val fragment = LocationFollowSheet.newInstance();
        fragment.listener = object : LocationSelectionListener {

            override fun onLocationSelected(itemObj: ItemWeatherLocation) {
                if (this@WeatherFragment.locations.isNullOrEmpty()) return;

                // Jumps without animation to the page whose key matches the selected item.
                for (i in 0..<locations!!.size) {
                    if (itemObj.key == locations!![i].key) {
                        Logger.log("WeatherFrg", "onSelected");
                        requireView().findViewById<ViewPager2>(ViewIds.viewPager).setCurrentItem(i, false);
                        requireView().findViewById<CustomShapePagerIndicator>(ViewIds.indicator).updateIndicatorCounts(fragments.size);

                        break;
                    }
                }
            }

            // Appends to both lists so their indices stay aligned; the new page appears last after
            // notifyDataSetChanged, and the indicator becomes visible once there are two pages.
            override fun onLocationAdded(itemObj: ItemWeatherLocation) {
                this@WeatherFragment.locations?.add(itemObj);
                this@WeatherFragment.fragments.add(newPage(itemObj))
                requireView().findViewById<CustomShapePagerIndicator>(ViewIds.indicator).updateIndicatorCounts(fragments.size)
                adapter?.notifyDataSetChanged()
                requireView().findViewById<CustomShapePagerIndicator>(ViewIds.indicator).visibility = if (fragments.size < 2) View.GONE else View.VISIBLE
            }

            override fun onLocationRemoved(itemObj: ItemWeatherLocation) {
                if (this@WeatherFragment.locations.isNullOrEmpty()) return;

                // The first key match is removed from both lists at the same index i, and the loop
                // stops right after. For example, keys [a, b, c] with b removed drop index 1 from
                // each list, leaving [a, c].
                for (i in 0..<locations!!.size) {
                    val location = locations!!.get(i);
                    Logger.log("onRemove for_${i}", "item = ${location.name}");
                    if (location.key != itemObj.key) continue;

                    locations!!.remove(location)
                    fragments.removeAt(i)
                    requireView().findViewById<CustomShapePagerIndicator>(ViewIds.indicator).updateIndicatorCounts(fragments.size)
                    adapter?.notifyDataSetChanged()
                    requireView().findViewById<CustomShapePagerIndicator>(ViewIds.indicator).visibility = if (fragments.size < 2) View.GONE else View.VISIBLE

                    break;
                }
            }

        }
        showBottomSheetDialog(fragment);
    }

    /**
     * The order matters: styling first, then loadLocations, then setupViewPager, which reads the
     * loaded list.
     */
    private fun setupActionBar() {
        val activity = requireActivity();
        UiHelper.setTransparentStatusBar(activity,
            if (statusBarMargin) requireView().findViewById<RelativeLayout>(ViewIds.layoutActionbar) else null);
        UiHelper.setStatusBarStyle(requireActivity(), true, null);

        this.loadLocations();

        this.setupViewPager();
    }

    /**
     * A null title shows as empty text.
     */
    fun setTitle(title: String?) {
        val textTitle = requireView().findViewById<TextView>(ViewIds.textTitle);
        textTitle.text = title ?: "";
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        lifecycleDelegate?.onCreate();
        super.onCreate(savedInstanceState)

        val bundle = this.arguments;
        // Without arguments the flag keeps its default of false.
        if (bundle != null) this.statusBarMargin = bundle.getBoolean("STATUS_BAR_MARGIN")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(LayoutRes.fragment_weather, container, false);
    }

    override fun onDestroy() {
        lifecycleDelegate?.onDestroy();
        super.onDestroy()
    }

    override fun onDestroyView() {
        lifecycleDelegate?.onDestroyView();
        super.onDestroyView()
    }

    override fun onDetach() {
        val context = requireContext();
        // Persists the in-memory list, including names resolved and locations added or removed
        // during this session.
        WeatherLocationStore.saveLocations(context, locations);

        lifecycleDelegate?.onDetach();
        super.onDetach()
    }

    override fun onPause() {
        lifecycleDelegate?.onPause();
        super.onPause()
    }

    override fun onResume() {
        lifecycleDelegate?.onResume();
        super.onResume()
    }

    override fun onStart() {
        lifecycleDelegate?.onStart();
        super.onStart()
    }

    override fun onStop() {
        lifecycleDelegate?.onStop();
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        lifecycleDelegate?.onViewCreated();
        super.onViewCreated(view, savedInstanceState)

        val dialog = this.dialog;
        // The sheet's internal view exists only once the dialog is shown, so expansion is deferred
        // to the show listener.
        dialog?.setOnShowListener {
            this.expandBottomSheet(it)
        }

        // Both setup calls look up views, so they run here, after the layout is inflated.
        this.setupActionBar();

        this.setupClickListeners();
    }

    companion object {

        val factory = Factory();

    }

}
