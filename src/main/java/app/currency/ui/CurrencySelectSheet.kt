/*
 * Bottom sheet that lets the user pick one ItemCurrencyPrice from the list passed under "data",
 * leaving out every entry whose code equals that of the item passed under "TYPE". onCreate builds
 * allPrices from these arguments, and onViewCreated then creates the adapter over shownPrices and
 * wires the search field. The search refills shownPrices in place and notifies the adapter. Once
 * the dialog is shown, it is forced fully expanded. Tapping an item dismisses the sheet and then
 * hands the item to the listener from setListener; with no listener set, the choice is dropped.
 */
package app.currency.ui

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.UiHelper
import app.forecast.adapter.CurrencySelectAdapter
import app.R.layout as LayoutRes
import app.resource.ViewIds
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import vn.go.fenvibex.loadingIndicator.LoadingIndicatorView
import vn.go.fenvibex.model.ItemCurrencyPrice

class CurrencySelectSheet : BottomSheetDialogFragment() {

    /**
     * Receives the single item the user tapped.
     */
    interface OnPriceSelectedListener {
        fun onPriceSelected(price: ItemCurrencyPrice)
    }

    companion object {
        /**
         * The "TYPE" and "data" keys must match the ones onCreate reads; without them the !! there
         * throws.
         */
        fun newInstance(itemExclude: ItemCurrencyPrice, itemList: ArrayList<ItemCurrencyPrice>): CurrencySelectSheet {
            val b = Bundle()
            b.putParcelable("TYPE", itemExclude)
            b.putParcelableArrayList("data",itemList)
            val f = CurrencySelectSheet()
            f.arguments = b
            return f
        }
    }

    private lateinit var itemExclude: ItemCurrencyPrice
    /**
     * Every selectable price, filtered once in onCreate and not changed afterwards.
     */
    private val allPrices = ArrayList<ItemCurrencyPrice>()
    /**
     * The adapter is built on this same list object, so the search changes it in place and
     * notifies rather than swapping in a new list.
     */
    private val shownPrices = ArrayList<ItemCurrencyPrice>()
    private var adapter: CurrencySelectAdapter? = null
    private var behavior: BottomSheetBehavior<View>? = null
    /**
     * Kept only in this field and not in the arguments bundle, so it holds whatever setListener
     * last gave this instance.
     */
    private var listener: OnPriceSelectedListener? = null

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            itemExclude = it.getParcelable<ItemCurrencyPrice>("TYPE")!!
            val list = it.getParcelableArrayList<ItemCurrencyPrice>("data")!!
            allPrices.clear()
            for (item in list) {
                // Matching is by code only, and every entry with that code is left out. Example:
                // codes USD, EUR, JPY with EUR excluded give allPrices of USD and JPY.
                if (item.code != itemExclude.code) {
                    allPrices.add(item)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(LayoutRes.fragment_currency_select, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Setup is deferred to the show listener because the sheet's design_bottom_sheet container
        // is looked up inside the dialog there.
        dialog?.setOnShowListener {
            setupBottomSheet(it)
        }
        loadPrices()
        setupSearch()
    }

    fun setListener(listener: OnPriceSelectedListener?) {
        this.listener = listener
    }

    private fun dismissWithSelection(price: ItemCurrencyPrice) {
        // Dismisses first, so the listener runs while the dismissal is already under way.
        dismiss()
        listener?.onPriceSelected(price)
    }

    private fun setupSearch() {
        requireView().findViewById<ImageView>(ViewIds.buttonBack).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<EditText>(ViewIds.editSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Text typed before the adapter exists is ignored, and the list is not filtered
                // for it.
                if (adapter == null) return
                val keyword = requireView().findViewById<EditText>(ViewIds.editSearch).text.toString().trim()
                // A blank keyword, including one of only spaces once trimmed, restores the full
                // list.
                if (keyword.isEmpty()) {
                    shownPrices.clear()
                    shownPrices.addAll(allPrices)
                } else {
                    shownPrices.clear()
                    for (price in allPrices) {
                        // Case-insensitive substring match on code or name; for example "us"
                        // matches a code of "USD". A null code or name throws at the !!.
                        if (price.code!!.contains(keyword, ignoreCase = true)
                                || price.name!!.contains(keyword, ignoreCase = true)) {
                            shownPrices.add(price)
                        }
                    }
                }
                // Rebinds every row, because the filter can add and remove items anywhere in the
                // list.
                adapter!!.notifyDataSetChanged()
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // The four listed IME actions hide the keyboard and consume the event by returning true;
        // any other action returns false, leaving it to default handling.
        requireView().findViewById<EditText>(ViewIds.editSearch).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED
                    || actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_GO
                    || actionId == EditorInfo.IME_ACTION_SEARCH) {
                UiHelper.hideKeyboard(requireContext(), requireView().findViewById<EditText>(ViewIds.editSearch))
                true
            } else false
        }
    }

    private fun loadPrices() {
        initAdapter()
        // Posts the hiding of the progress indicator to the UI thread.
        activity?.runOnUiThread {
            hideProgress()
        }
    }

    private fun hideProgress() {
        // requireView() throws IllegalStateException once the view is gone; that and any other
        // exception here is only printed.
        try {
            requireView().findViewById<LoadingIndicatorView>(ViewIds.progressBar).visibility = View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setupBottomSheet(di: DialogInterface) {
        val bottomSheetDialog = di as BottomSheetDialog
        // If the container is not found, the method returns and behavior stays null.
        val bottomSheet = bottomSheetDialog.findViewById<View>(ViewIds.design_bottom_sheet) ?: return
        behavior = BottomSheetBehavior.from<View>(bottomSheet)
        // Opens fully expanded, and because collapsed is skipped, a downward drag hides the sheet
        // instead of stopping half-open.
        behavior!!.state = BottomSheetBehavior.STATE_EXPANDED
        behavior!!.skipCollapsed = true
        behavior!!.isDraggable = true
    }

    private fun initAdapter() {
        // On any later call, only a refresh of the existing adapter is posted, and the list is not
        // refilled.
        if (adapter != null) {
            activity?.runOnUiThread {
                notifyDataChanged()
            }
            return
        }
        // Fills the shown list once, on first setup, with every selectable price.
        shownPrices.addAll(allPrices)
        val layoutManager = GridLayoutManager(requireContext(), 1)
        // Unlike the price list in CurrencyChildFragment, this declares that content changes may
        // alter the RecyclerView's size.
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).setHasFixedSize(false)
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).itemAnimator =
                DefaultItemAnimator()
        // Activity.runOnUiThread runs the block at once when already on the UI thread, as in
        // onViewCreated, so the adapter exists before setupSearch registers its watcher.
        requireActivity().runOnUiThread {
            createAdapter(layoutManager)
        }
    }

    private fun notifyDataChanged() {
        adapter?.notifyDataSetChanged()
    }

    private fun createAdapter(layoutManager: GridLayoutManager) {
        adapter = CurrencySelectAdapter(requireContext(), shownPrices)
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).scheduleLayoutAnimation()
        // Every row tap goes through dismissWithSelection, so picking an item always closes the
        // sheet.
        adapter!!.listener = object : CurrencySelectAdapter.OnCurrencySelectClickListener {
            override fun onItemClick(itemObj: ItemCurrencyPrice, position: Int) {
                dismissWithSelection(itemObj)
            }
        }
    }

    /**
     * Has an empty body, so onDestroyView's call to it releases nothing.
     */
    fun clearViewCache() {}

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
