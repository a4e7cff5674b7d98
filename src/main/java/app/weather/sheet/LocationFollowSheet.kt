/*
 * Shows a full-height bottom sheet listing the locations saved in WeatherLocationStore. The user
 * can pick one, delete entries in an edit mode, or open LocationAddSheet to add more. populate
 * fills the local list from the store and builds the adapter; every later add or delete updates
 * the store, the list and the adapter together. The outer listener is told about each selection,
 * addition and removal. The Change button is visible only while more than one location is saved,
 * and its text doubles as the edit-mode state.
 */
package app.weather.sheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.UiHelper
import app.forecast.adapter.LocationFollowAdapter
import app.listener.LocationSelectionListener
import app.menu.PermissionSheet
import app.R.dimen as DimenRes
import app.R.layout as LayoutRes
import app.R.string as StringRes
import app.resource.ViewIds
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import vn.go.fenvibex.loadingIndicator.LoadingIndicatorView
import vn.go.fenvibex.model.ItemWeatherLocation
import vn.go.fenvibex.util.GridSpacingItemDecoration
import vn.go.fenvibex.util.WeatherLocationStore

/********************************************************************************************************
 * Selection sheet for weather locations
 * */
class LocationFollowSheet : PermissionSheet() {

    //Properties
    private var type: String? = null
    /**
     * Created once in setupRecyclerView. setEditing and the add flow reach it through safe calls.
     */
    private var adapter: LocationFollowAdapter? = null

    //Data
    var listener: LocationSelectionListener? = null
    /**
     * The list handed to the adapter. Adds and deletes mutate it in place and then refresh the
     * adapter.
     */
    private val locations = ArrayList<ItemWeatherLocation>()
    private var behavior: BottomSheetBehavior<View>? = null

    /**********************************************************************************************
     * Lifecycle
     */
    companion object Factory {
        /**
         * The optional type goes into the arguments under "TYPE" and is read back in onCreate.
         */
        fun newInstance(type: String? = null): LocationFollowSheet {
            val instance = LocationFollowSheet()
            val args = Bundle()
            args.putString("TYPE", type)
            instance.arguments = args
            return instance
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { bundle ->
            type = bundle.getString("TYPE")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(LayoutRes.fragment_weather_location_follow, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //Make sheet full height
        dialog?.setOnShowListener { dialogInterface ->
            val bottomSheet = (dialogInterface as BottomSheetDialog)
                .findViewById<View?>(ViewIds.design_bottom_sheet) ?: return@setOnShowListener

            //Run show animation & skip half height
            behavior = BottomSheetBehavior.from(bottomSheet).apply {
                // Set once the dialog shows, because the sheet view is found through the shown
                // dialog. If that view is missing, nothing changes.
                state = BottomSheetBehavior.STATE_EXPANDED
                skipCollapsed = true
                isDraggable = true
            }
        }

        //Load content
        populate()

        //Control events
        setupListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**********************************************************************************************
     * Logic
     */
    private fun populate() {
        //Round the corners of the add button
        val context = requireContext()

        // Rounds the Add button's corners using the dimen_20 resource as the radius.
        UiHelper.applyRoundedCorners(
            context = context,
            view = requireView().findViewById<TextView>(ViewIds.buttonAdd),
            cornerRadius = DimenRes.dimen_20
        )

        //Load saved locations
        val cachedLocations = WeatherLocationStore.getLocations(context = requireContext())
        // A null or empty store result leaves the list empty. The adapter is still created, so
        // later additions have somewhere to appear.
        if (!cachedLocations.isNullOrEmpty()) {
            locations.addAll(cachedLocations)
        }
        setupRecyclerView()

        //Hide progress
        requireView().findViewById<LoadingIndicatorView>(ViewIds.progressBar).visibility = View.GONE

        //Update button after render
        updateChangeButton()
    }

    /**
     * Returns true and shows the Change button only when more than one location exists. With zero
     * or one it hides the button and returns false. The click handler relies on this return value.
     */
    private fun updateChangeButton(): Boolean {
        return if (locations.size > 1) {
            requireView().findViewById<TextView>(ViewIds.buttonChange)
                .visibility = View.VISIBLE

            true

        } else {
            requireView().findViewById<TextView>(ViewIds.buttonChange)
                .visibility = View.GONE

            false
        }
    }

    /**
     * Toggles the adapter's delete buttons and sets the Change button label. That label is later
     * compared with the "change" string to decide which way the next tap toggles.
     */
    private fun setEditing(flag: Boolean) {
        if (flag) {
            adapter?.showDeleteButton = true
            adapter?.notifyDataSetChanged()

            requireView().findViewById<TextView>(ViewIds.buttonChange).text =
                getString(StringRes.done)
        } else {
            adapter?.showDeleteButton = false
            adapter?.notifyDataSetChanged()

            requireView().findViewById<TextView>(ViewIds.buttonChange).text =
                getString(StringRes.change)
        }
    }

    private fun setupRecyclerView() {
        //Config adapter

        //Setup grid adapter
        val spacing = resources.getDimensionPixelSize(
            DimenRes.space_item
        )
        // One span, so the grid behaves as a vertical list and the spacing decoration uses one
        // column.
        val spanCount = 1 // Single column
        val itemDecoration = GridSpacingItemDecoration(spacing, spanCount)

        val layoutManager = GridLayoutManager(requireContext(), 1)
        val recyclerView = requireView().findViewById<RecyclerView>(ViewIds.recyclerView)
        recyclerView.setHasFixedSize(false)
        recyclerView.itemAnimator = DefaultItemAnimator() // default animation

        //Show data
        requireActivity().runOnUiThread {
            adapter = LocationFollowAdapter(requireContext(), locations).apply {
                //Add decoration once
                if (recyclerView.itemDecorationCount == 0) {
                    // Adds the decoration only when none exists, so spacing is not stacked if the
                    // list is set up again.
                    recyclerView.addItemDecoration(itemDecoration)
                }
                //Custom layout
                recyclerView.layoutManager = layoutManager
                recyclerView.adapter = this
                recyclerView.scheduleLayoutAnimation()

                // Row callbacks: a tap selects and closes; a delete updates the store, the outer
                // listener and the local list in that order.
                this.listener = object : LocationFollowAdapter.LocationActionListener {

                    // The selection is reported before the sheet is dismissed.
                    override fun onItemClick(itemObj: ItemWeatherLocation, position: Int) {
                        this@LocationFollowSheet.listener?.onLocationSelected(itemObj)
                        dismiss()
                    }

                    override fun onItemDelete(itemObj: ItemWeatherLocation, position: Int) {
                        super.onItemClick(itemObj, position)
                        WeatherLocationStore.removeLocation(requireContext(), itemObj)
                        this@LocationFollowSheet.listener?.onLocationRemoved(itemObj)
                        locations.remove(itemObj)

                        // With 3 items, deleting one leaves 2, so edit mode stays and the rows
                        // refresh. Deleting another leaves 1, so setEditing(false) refreshes the
                        // rows and exits edit mode, and the Change button is then hidden.
                        if (locations.size > 1) {
                            adapter?.notifyDataSetChanged()
                        } else {
                            setEditing(false)
                        }
                        //Update edit button
                        updateChangeButton()
                    }

                }
            }
        }

    }

    /**********************************************************************************************
     * Control events
     */

    private fun setupListeners() {

        //Go back
        requireView().findViewById<ImageView>(ViewIds.buttonBack).setOnClickListener {
            dismiss()
        }

        //Edit
        requireView().findViewById<TextView>(ViewIds.buttonChange).setOnClickListener {
            //Check if have many Locations
            if (updateChangeButton()) {
                //Toggle delete mode
                val isStartEditing =
                    requireView().findViewById<TextView>(ViewIds.buttonChange).text.toString() == getString(
                        StringRes.change
                    )
                // Edit mode starts when the label still reads "change"; any other label ends it.
                if (isStartEditing) {
                    setEditing(true)
                } else {
                    setEditing(false)
                }
            }
        }

        //Add
        requireView().findViewById<TextView>(ViewIds.buttonAdd).setOnClickListener {
            //Show sheet
            val locationAddSheet = LocationAddSheet.newInstance()
            // The add sheet's result is stored first. The local list, adapter and outer listener
            // change only if addLocation returns true.
            locationAddSheet.setListener(object : LocationSelectionListener {

                override fun onLocationAdded(itemObj: ItemWeatherLocation) {

                    // When addLocation returns false, nothing else happens: no list change and no
                    // callback.
                    if (WeatherLocationStore.addLocation(requireContext(), itemObj)) {
                        locations.add(itemObj)
                        adapter?.notifyDataSetChanged()
                        listener?.onLocationAdded(itemObj)

                        //Update edit button
                        updateChangeButton()
                    }
                }
            })

            // The add sheet is opened through the base class's showBottomSheetDialog.
            showBottomSheetDialog(locationAddSheet)
        }
    }
}
