/*
 * Shows the price rows of one ItemGold as a page of the gold sheet. newInstance puts the item into
 * the arguments bundle, onCreate reads it back into itemObj, and onViewCreated calls showContent,
 * which needs both the item and the inflated view. A null or empty data list switches the page to
 * a notice state. Otherwise the update time is filled in and the rows are bound to a single-column
 * RecyclerView through GoldPriceAdapter.
 */
package app.gold.ui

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

import app.R.dimen as DimenRes
import app.R.layout as LayoutRes
import app.resource.ViewIds

import app.common.UiHelper
import app.forecast.adapter.GoldPriceAdapter
import app.menu.PermissionFragment

import vn.go.fenvibex.model.ItemGold

class GoldChildFragment : PermissionFragment() {

    companion object Factory {
        /**
         * Passing the item through arguments rather than a constructor lets the framework recreate
         * the fragment with the same data. The "data" key must match the one read in onCreate.
         */
        fun newInstance(itemGold: ItemGold): GoldChildFragment {
            val fragment = GoldChildFragment()
            val args = Bundle()
            args.putParcelable("data", itemGold)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Set only in onCreate from the "data" argument, so the fragment has to be built through
     * newInstance before showContent reads it.
     */
    private lateinit var itemObj: ItemGold

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The !! throws if the bundle holds no parcelable under "data".
            itemObj = it.getParcelable("data")!!
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(LayoutRes.fragment_gold_child, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showContent()
        setupViews()
    }

    private fun showContent() {
        val context = requireContext()
        val layoutRoot = requireView().findViewById<RelativeLayout>(ViewIds.layoutRoot)
        UiHelper.applyRoundedCorners(context, layoutRoot, DimenRes.dimen_5)

        val itemList = itemObj.data

        // Covers both a null list and an empty one. In that case only the notice is visible, and
        // the header row and list stay gone.
        if (itemList.isNullOrEmpty()) {
            requireView().findViewById<TextView>(ViewIds.textNotify).setVisibility(View.VISIBLE)
            requireView().findViewById<LinearLayout>(ViewIds.layoutName).setVisibility(View.GONE)
            requireView().findViewById<RecyclerView>(ViewIds.recyclerView).setVisibility(View.GONE)

        } else {
            requireView().findViewById<TextView>(ViewIds.textNotify).setVisibility(View.GONE)
            requireView().findViewById<LinearLayout>(ViewIds.layoutName).setVisibility(View.VISIBLE)
            requireView().findViewById<RecyclerView>(ViewIds.recyclerView).setVisibility(View.VISIBLE)

            val textUpdateTime = requireView().findViewById<TextView>(ViewIds.textUpdateTime)
            // A missing update time shows as blank text rather than "null".
            textUpdateTime.text = itemObj.updateTime ?: ""

            // A span count of 1 lays the rows out in a single column, like a plain vertical list.
            val layoutManager = GridLayoutManager(requireContext(), 1)
            requireView().findViewById<RecyclerView>(ViewIds.recyclerView).setHasFixedSize(true)
            requireView().findViewById<RecyclerView>(ViewIds.recyclerView).itemAnimator = DefaultItemAnimator()
            val adapter = GoldPriceAdapter(requireContext(), itemList)
            requireView().findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = layoutManager
            requireView().findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter
            // Starts the RecyclerView's layout animation on its next layout pass, after the
            // adapter has been attached.
            requireView().findViewById<RecyclerView>(ViewIds.recyclerView).scheduleLayoutAnimation()
        }
    }

    private fun setupViews() {

    }
}
