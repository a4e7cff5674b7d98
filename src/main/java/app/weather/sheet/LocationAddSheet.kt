/*
 * Shows a full-height bottom sheet that downloads the list of weather locations, lets the user
 * narrow it with an accent-insensitive search box, and hands the tapped location to a
 * LocationSelectionListener. onViewCreated starts the load and wires the controls. The request's
 * result flows through handleLoadResult into two lists: allLocations keeps every item, while
 * filteredLocations is what the adapter shows and what the search filter rewrites. Errors replace
 * the progress indicator with a notice text that also acts as a retry button. The loading flag and
 * the stored request handle tie the async fetch to the fragment's lifetime.
 */
package app.weather.sheet

import java.text.Normalizer
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.UiHelper
import app.forecast.adapter.LocationAddAdapter
import app.listener.LocationSelectionListener
import app.R.layout as LayoutRes
import app.R.string as StringRes
import app.resource.ViewIds
import app.utility.request.ApiRequest
import app.utility.request.UtilityApi
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import vn.go.fenvibex.loadingIndicator.LoadingIndicatorView
import vn.go.fenvibex.model.ItemWeatherLocation

/********************************************************************************************************
 * Selection sheet for weather locations
 * */
class LocationAddSheet : BottomSheetDialogFragment() {

    //Properties
    private var type: String? = null
    /**
     * Guards against overlapping requests: set to true in the request's configure callback, and
     * set back to false in handleLoadResult or on the offline path.
     */
    private var loading = false
    /**
     * Request handle received through configure, kept so onDetach can cancel a fetch still in
     * flight.
     */
    private var loader: ApiRequest? = null
    private var adapter: LocationAddAdapter? = null

    //Data
    private val filteredLocations = ArrayList<ItemWeatherLocation>()
    /**
     * Holds every fetched item so the search can rebuild filteredLocations from it. Both lists are
     * appended together in handleLoadResult.
     */
    private val allLocations = ArrayList<ItemWeatherLocation>()
    private var listener: LocationSelectionListener? = null
    private var behavior: BottomSheetBehavior<View>? = null

    /**********************************************************************************************
     * Lifecycle
     */
    companion object Factory {
        /**
         * The optional type is stored in the fragment arguments under "TYPE", which onCreate reads
         * back.
         */
        fun newInstance(type: String? = null): LocationAddSheet {
            val instance = LocationAddSheet()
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
        return inflater.inflate(LayoutRes.fragment_weather_location_add, container, false)
    }

    /**
     * Cancels the pending request before detaching so its result is not delivered to a detached
     * sheet.
     */
    override fun onDetach() {
        this.loader?.cancel()
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //Make sheet full height
        dialog?.setOnShowListener { dialogInterface ->
            val bottomSheet = (dialogInterface as BottomSheetDialog)
                .findViewById<View?>(ViewIds.design_bottom_sheet) ?: return@setOnShowListener

            //Run show animation & skip half height
            behavior = BottomSheetBehavior.from(bottomSheet).apply {
                // Applied only once the dialog is shown, because the sheet view is looked up from
                // the shown dialog. If that view is missing, the listener returns and the default
                // behaviour stays.
                state = BottomSheetBehavior.STATE_EXPANDED
                skipCollapsed = true
                isDraggable = true
            }
        }

        //Load content
        reload()

        //Control events
        setupListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**********************************************************************************************
     * UI configuration
     */
    fun setListener(listener: LocationSelectionListener) {
        this.listener = listener
    }

    private fun reload() {
        //Refresh content
        this.loadLocations()
    }

    /**********************************************************************************************
     * Logic
     */

    private fun showList() {
        // Later calls reuse the existing adapter and only refresh it. The RecyclerView is
        // configured once, on the first successful load.
        if (this.adapter != null) {
            activity?.runOnUiThread { adapter?.notifyDataSetChanged() }
            return
        }

        //Config adapter
        val layoutManager = GridLayoutManager(requireContext(), 1)
        val recyclerView = requireView().findViewById<RecyclerView>(ViewIds.recyclerView)
        recyclerView.setHasFixedSize(false)
        recyclerView.itemAnimator = DefaultItemAnimator() // default animation

        //Show data
        requireActivity().runOnUiThread {
            // The adapter is given filteredLocations, the same list the search watcher clears and
            // refills before notifying the adapter.
            adapter = LocationAddAdapter(requireContext(), filteredLocations).apply {
                recyclerView.layoutManager = layoutManager
                recyclerView.adapter = this
                recyclerView.scheduleLayoutAnimation()

                // A tap on any row closes the sheet and reports that row's item through
                // finishWithLocation.
                listener = object : LocationAddAdapter.OnLocationClickListener {
                    override fun onLocationClick(itemObj: ItemWeatherLocation, position: Int) {
                        finishWithLocation(itemObj)
                    }
                }
            }
        }
    }

    /**
     * A null message returns with nothing shown, so the progress indicator stays visible.
     * Otherwise the notice text replaces the indicator, and tapping that text retries the load.
     */
    private fun showError(message: String?) {
        //Show error

        if (message == null) {
            return
        }

        //Update views on UI thread
        activity?.runOnUiThread {
            // Runs later on the UI thread, when the view may already be destroyed. requireView
            // then throws IllegalStateException, which the catch absorbs.
            try {
                val loadingView = requireView().findViewById<TextView>(ViewIds.textNotify)
                loadingView.text = message
                loadingView.visibility = View.VISIBLE

                requireView().findViewById<LoadingIndicatorView>(ViewIds.progressBar)
                    .visibility = View.GONE
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    private fun loadLocations() {
        // Skips the call while a request is pending or the fragment is detached, so a double tap
        // on retry starts only one fetch.
        if (loading || isDetached) {
            return
        }
        val context = requireContext()
        val hasNetworkConnection = UiHelper.isNetworkConnected(context)
        // Offline case: no request is made and the network error message is shown, leaving the
        // retry text available.
        if (!hasNetworkConnection) {
            //Show error
            loading = false
            showError(activity?.getString(StringRes.msg_network_error))
            return
        }

        //Request location list
        UtilityApi.fetchWeatherLocations(
            context,
            null,
            object : UtilityApi.WeatherLocationListListener {
                // The loading flag is raised here rather than before the call, so it turns on only
                // once the API has handed over a request object.
                override fun configure(request: ApiRequest) {
                    loader = request
                    loading = true
                }

                override fun onResult(
                    requested: Boolean,
                    message: String?,
                    count: Int?,
                    items: ArrayList<ItemWeatherLocation>?
                ) {
                    // Only the success flag, message and items are used. The count argument is
                    // ignored.
                    handleLoadResult(requested, message, items)
                }
            }
        )
    }

    /**
     * Collects the fetch result. A failed request shows the server message. A successful one with
     * a null or empty list shows the empty-data message. Any other result fills both lists and
     * shows them.
     */
    private fun handleLoadResult(
        requested: Boolean,
        message: String?,
        items: ArrayList<ItemWeatherLocation>?
    ) {
        // A result arriving after detach is dropped before any view or resource access.
        if (isDetached) return

        //Stop loading
        loading = false

        if (!requested) {
            //Show error
            showError(message)
            return
        }

        if (items.isNullOrEmpty()) {
            showError(requireActivity().getString(StringRes.msg_empty_data))
            return
        }

        // Appended, not replaced. The retry path is only reachable after an error, when no items
        // were added.
        this.filteredLocations.addAll(items)
        this.allLocations.addAll(items)

        // Wrapped because showList calls requireView and requireContext, which throw if the
        // fragment has lost its view by the time the result arrives.
        try {
            this.showList()

            //Hide progress
            activity?.runOnUiThread {
                try {
                    requireView().findViewById<LoadingIndicatorView>(ViewIds.progressBar)
                        .visibility = View.GONE
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * The sheet is dismissed first; the listener then receives the chosen item after the close has
     * been requested.
     */
    private fun finishWithLocation(location: ItemWeatherLocation) {
        dismiss()
        listener?.onLocationAdded(location)
    }

    /**********************************************************************************************
     * Control events
     */

    private fun setupListeners() {
        //Go back
        requireView().findViewById<ImageView>(ViewIds.buttonBack).setOnClickListener {
            dismiss()
        }

        //Retry
        requireView().findViewById<TextView>(ViewIds.textNotify).setOnClickListener {
            // Retry swaps the notice back to the progress indicator before loading again.
            // loadLocations itself still ignores the tap if a request is pending.
            requireView().findViewById<TextView>(ViewIds.textNotify)
                .visibility = View.GONE

            requireView().findViewById<LoadingIndicatorView>(ViewIds.progressBar)
                .visibility = View.VISIBLE

            loadLocations()
        }

        //Search text
        val editText = requireView().findViewById<EditText>(ViewIds.editSearch)
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // No adapter means no data has loaded yet, so typing is ignored and
                // filteredLocations stays empty.
                if (adapter == null) return

                //Find data
                // Compared without accents, as notAccent holds the name
                val keyword = Normalizer.normalize(editText.text.toString().trim(), Normalizer.Form.NFD)
                    .replace(Regex("\\p{Mn}+"), "").replace('đ', 'd').replace('Đ', 'D')
                // The typed text is trimmed, NFD-normalised with combining marks removed, and đ/Đ
                // mapped to d/D. For example, "Đà" becomes "Da". An empty keyword restores the
                // full list.
                if (keyword.isEmpty()) {
                    filteredLocations.clear()
                    filteredLocations.addAll(allLocations)
                } else {
                    filteredLocations.clear()
                    for (location in allLocations) {
                        // Matches the keyword against notAccent, case-insensitively. Items with a
                        // null notAccent never match a non-empty keyword.
                        if (location.notAccent?.contains(keyword, ignoreCase = true) == true) {
                            filteredLocations.add(location)
                        }
                    }
                }
                // A single full refresh after the list is rebuilt, since rows may be both removed
                // and added.
                adapter?.notifyDataSetChanged()
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        //Search done
        editText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Unspecified, done, go and search actions only hide the keyboard and return true
                // to consume the action. Other actions return false, leaving default handling in
                // place.
                return when (actionId) {
                    EditorInfo.IME_ACTION_UNSPECIFIED,
                    EditorInfo.IME_ACTION_DONE,
                    EditorInfo.IME_ACTION_GO,
                    EditorInfo.IME_ACTION_SEARCH -> {
                        UiHelper.hideKeyboard(requireContext(), editText)
                        true
                    }

                    else -> {
                        false
                    }
                }
            }
        })
    }
}
