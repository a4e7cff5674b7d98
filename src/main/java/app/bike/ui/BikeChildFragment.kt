/*
 * Shows one group of bike entries as a single-column list, or a notice view when the group has no
 * entries. newInstance packs the group and an optional detail into the arguments bundle, and
 * onCreate unpacks them. onViewCreated rounds the list's corners and then calls setupList, which
 * picks between the notice and the list and attaches a BikeAdapter. itemObj is lateinit and set
 * only in onCreate, so the view steps depend on onCreate having run first.
 */
package app.bike.ui

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.UiHelper
import app.forecast.adapter.BikeAdapter
import app.menu.PermissionFragment
import app.R.dimen as DimenRes
import app.R.layout as LayoutRes
import app.resource.ViewIds
import vn.go.fenvibex.model.ItemBike
import vn.go.fenvibex.model.ItemBikeDetail

class BikeChildFragment: PermissionFragment() {

    private lateinit var itemObj: ItemBike
    private var detail: ItemBikeDetail? = null

    companion object Factory {
        /**
         * The group goes under "data" and the optional detail under "data_child". onCreate reads
         * the same two keys, so renaming one means renaming the other.
         */
        fun newInstance(itemBike: ItemBike, detail: ItemBikeDetail? = null): BikeChildFragment {
            val fragment = BikeChildFragment()
            val bundle = Bundle()
            bundle.putParcelable("data", itemBike)
            bundle.putParcelable("data_child", detail)

            fragment.arguments = bundle
            return fragment
        }
    }

    private fun setupList() {
        val list = itemObj.data
        // Null and empty data are handled alike: the notice shows, the list hides, and the method
        // returns before any adapter or layout manager is built.
        if (list.isNullOrEmpty()) {
            requireView().findViewById<TextView>(ViewIds.textNotify).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(ViewIds.recyclerView).visibility = View.GONE
            return
        }

        requireView().findViewById<TextView>(ViewIds.textNotify).visibility = View.GONE
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).visibility = View.VISIBLE

        val spacing = resources.getDimensionPixelSize(DimenRes.space_item)
        // A span count of 1 makes the grid a single column, so entries stack like a vertical list.
        val layoutManager = GridLayoutManager(requireContext(), 1)

        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).itemAnimator = DefaultItemAnimator()
        val adapter = BikeAdapter(requireContext(), list)
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).scheduleLayoutAnimation()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Get args
        arguments?.let {
            // The !! throws a NullPointerException when the arguments hold no "data" entry, so the
            // fragment has to be created through newInstance.
            itemObj = it.getParcelable<Parcelable>("data")!! as ItemBike
            // The nullable cast leaves detail null when no detail was passed, which is the
            // newInstance default.
            detail = it.getParcelable<Parcelable>("data_child") as ItemBikeDetail?
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? = inflater.inflate(LayoutRes.fragment_bike_child, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        UiHelper.applyRoundedCorners(
            requireContext(),
            requireView().findViewById(ViewIds.recyclerView),
            DimenRes.dimen_10
        )

        // setupList goes through requireView, so it can only run here, after the view exists.
        setupList()
        setupEmpty()
    }

    private fun setupEmpty() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
