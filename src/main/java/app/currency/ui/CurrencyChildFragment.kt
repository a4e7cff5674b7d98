/*
 * Shows the currency prices of one ItemCurrency, which newInstance stores in the arguments under
 * "data" and onCreate reads back into itemObj. Once the view exists, showPriceList either fills a
 * single-column RecyclerView through CurrencyPriceAdapter or, when the item's data list is null or
 * empty, shows a notice in place of the header row and the list. bindClickListeners then wires the
 * four column headers so each shows its own fixed tooltip through UiHelper.
 */
package app.currency.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.UiHelper
import app.forecast.adapter.CurrencyPriceAdapter
import app.menu.PermissionFragment
import app.R.dimen as DimenRes
import app.R.layout as LayoutRes
import app.resource.ViewIds
import it.sephiroth.android.library.xtooltip.Tooltip
import vn.go.fenvibex.model.ItemCurrency

class CurrencyChildFragment : PermissionFragment() {

    companion object {
        /**
         * The "data" key must match the one onCreate reads; a fragment made without these
         * arguments leaves itemObj uninitialised, and showPriceList then throws
         * UninitializedPropertyAccessException.
         */
        fun newInstance(itemGold: ItemCurrency): CurrencyChildFragment {
            val b = Bundle()
            b.putParcelable("data", itemGold)
            val f = CurrencyChildFragment()
            f.arguments = b
            return f
        }
    }

    /**
     * Assigned only in onCreate, and only when arguments are present.
     */
    private lateinit var itemObj: ItemCurrency

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The !! throws a NullPointerException if the bundle has no parcelable under "data".
            itemObj = it.getParcelable("data")!!
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(LayoutRes.fragment_currency_child, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both calls use requireView(), so they can only run here, after onCreateView has returned
        // the inflated layout.
        showPriceList()
        bindClickListeners()
    }

    /**
     * Has an empty body, so onDestroyView's call to it releases nothing.
     */
    override fun clearViews() {}

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    private fun bindClickListeners() {
        // Each header gets its own tooltip placement: the currency-name column uses RIGHT, the
        // cash and transfer columns use TOP and the sell column uses LEFT.
        requireView().findViewById<TextView>(ViewIds.textCurrencyNameTitle).setOnClickListener {
            showCurrencyTypeTooltip(it)
        }
        requireView().findViewById<TextView>(ViewIds.textMoneyTitle).setOnClickListener {
            showCashBuyTooltip(it)
        }
        requireView().findViewById<TextView>(ViewIds.textTransferTitle).setOnClickListener {
            showTransferBuyTooltip(it)
        }
        requireView().findViewById<TextView>(ViewIds.textSellTitle).setOnClickListener {
            showSellPriceTooltip(it)
        }
    }

    private fun showCurrencyTypeTooltip(text: View) {
        val ct = requireContext()
        UiHelper.showTooltip(ct, text, "Loại ngoại tệ", Tooltip.Gravity.RIGHT)
    }

    private fun showCashBuyTooltip(text: View) {
        val ct = requireContext()
        UiHelper.showTooltip(ct, text, "Mua tiền mặt (VNĐ)", Tooltip.Gravity.TOP)
    }

    private fun showTransferBuyTooltip(text: View) {
        val ct = requireContext()
        UiHelper.showTooltip(ct, text, "Mua chuyển khoản (VNĐ)", Tooltip.Gravity.TOP)
    }

    private fun showSellPriceTooltip(text: View) {
        val ct = requireContext()
        UiHelper.showTooltip(ct, text, "Giá bán (VNĐ)", Tooltip.Gravity.LEFT)
    }

    private fun showPriceList() {
        val ct = requireContext()
        val root = requireView().findViewById<RelativeLayout>(ViewIds.layoutRoot)
        // Rounds the corners of the root layout, taking the radius from the dimen_5 resource.
        UiHelper.applyRoundedCorners(ct, root, DimenRes.dimen_5)

        val list = itemObj.data
        // Empty case: the early return also skips setting the update time and attaching an
        // adapter, so the RecyclerView stays without one.
        if (list.isNullOrEmpty()) {
            requireView().findViewById<TextView>(ViewIds.textNotify).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(ViewIds.layoutName).visibility = View.GONE
            requireView().findViewById<RecyclerView>(ViewIds.recyclerView).visibility = View.GONE
            return
        }
        // Visibility is set in both branches, so the shown state never depends on what the layout
        // XML declares.
        requireView().findViewById<TextView>(ViewIds.textNotify).visibility = View.GONE
        requireView().findViewById<LinearLayout>(ViewIds.layoutName).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).visibility = View.VISIBLE

        // A null updateTime shows as empty text rather than the string "null".
        requireView().findViewById<TextView>(ViewIds.textUpdateTime).text = itemObj.updateTime ?: ""
        // A span count of 1 makes the grid lay out rows like a plain vertical list.
        val layoutManager = GridLayoutManager(requireContext(), 1)
        // Declares that adapter changes will not alter the RecyclerView's own size, letting it
        // skip re-measuring itself on those changes.
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).itemAnimator =
                DefaultItemAnimator()
        val adapter = CurrencyPriceAdapter(requireContext(), list)
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter
        // Runs the RecyclerView's layout animation on its next layout pass.
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).scheduleLayoutAnimation()
    }
}
