/*
 * Shows one car group's models as a single-column list and opens a bottom sheet with a model's
 * specs when one is tapped. newInstance packs the group and an optional preselected model into the
 * arguments, onCreate unpacks them into itemObj and childDetail, and onViewCreated builds the list
 * through setupList. setupList wires each row's click to showDetailSheet and, when a preselected
 * model was passed, also schedules its sheet to open. Prices on the sheet go through formatPrice,
 * which picks a unit suffix by whether the value holds a dot.
 */
package car.brand.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.UiHelper
import app.forecast.adapter.CarAdapter
import app.menu.PermissionFragment
import app.R.dimen as DimenRes
import app.R.layout as LayoutRes
import app.R.style as StyleRes
import app.resource.ViewIds
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import vn.go.fenvibex.model.ItemCar
import vn.go.fenvibex.model.ItemCarDetail
import vn.go.fenvibex.util.GridSpacingItemDecoration

class CarItemFragment : PermissionFragment() {

    /**
     * Set only in onCreate from the "data" argument; because it is lateinit, reading it before
     * then throws.
     */
    private lateinit var itemObj: ItemCar
    /**
     * Model whose sheet opens on its own once the list is built; null when newInstance got no
     * child.
     */
    private var childDetail: ItemCarDetail? = null
    private val childHandler = Handler(Looper.getMainLooper())
    private val showChildRunnable = Runnable {
        childDetail?.let { item ->
            childDetail = null
            showDetailSheet(item)
        }
    }
    private fun setupList() {
        val list = itemObj.data
        // With null or empty data only the notice text shows and the list is hidden, so no adapter
        // or click listener is set.
        if (list.isNullOrEmpty()) {
            requireView().findViewById<TextView>(ViewIds.textNotify).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(ViewIds.recyclerView).visibility = View.GONE
            return
        } else {
            requireView().findViewById<TextView>(ViewIds.textNotify).visibility = View.GONE
            requireView().findViewById<RecyclerView>(ViewIds.recyclerView).visibility = View.VISIBLE
        }

        val space = resources.getDimensionPixelSize(DimenRes.space_item)
        // Spacing for a one-column grid, matching the span count of 1 given to the
        // GridLayoutManager below.
        val itemDecoration = GridSpacingItemDecoration(space, 1)
        val layoutManager = GridLayoutManager(requireContext(), 1)
        val adapter = CarAdapter(requireContext(), list)

        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).itemAnimator =
            DefaultItemAnimator()

        // Adding only when none exists keeps spacing from stacking if setupList runs again on the
        // same RecyclerView.
        if (requireView().findViewById<RecyclerView>(ViewIds.recyclerView).itemDecorationCount == 0)
            requireView().findViewById<RecyclerView>(ViewIds.recyclerView).addItemDecoration(itemDecoration)

        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).scheduleLayoutAnimation()

        adapter.listener = object : CarAdapter.OnCarClickListener {
            override fun onCarClick(itemObj: ItemCarDetail, i: Int) {
                showDetailSheet(itemObj)
            }
        }

        // The child's sheet is posted to the main looper with a 1000 ms delay, so it opens after
        // setup returns rather than during view creation.
        if (childDetail != null) {
            childHandler.removeCallbacks(showChildRunnable)
            childHandler.postDelayed(showChildRunnable, 1000)
        }
    }

    private fun showDetailSheet(item: ItemCarDetail) {

        // Inflated with no parent; setContentView then places it inside the dialog's bottom-sheet
        // container, which the margin code below relies on.
        val sheetView = layoutInflater.inflate(LayoutRes.layout_car_detail, null)
        val dialog = BottomSheetDialog(requireContext(), StyleRes.BottomSheetDialog)
        dialog.setContentView(sheetView)

        // The sheet container is looked up only after setContentView; the !! throws if the id is
        // absent.
        val bottomSheet = dialog.findViewById<View>(ViewIds.design_bottom_sheet)!!

        val behavior = BottomSheetBehavior.from(bottomSheet)
        // Opening expanded with skipCollapsed set makes the sheet start at full height and hide
        // directly when dragged down instead of stopping at a peek height.
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        behavior.skipCollapsed = true
        behavior.isDraggable = true

        // The content's parent is the sheet inside a CoordinatorLayout, so its params are cast to
        // CoordinatorLayout.LayoutParams to give it dimen_10 margins on the left and right only.
        val marginParent = (sheetView?.parent as View).layoutParams as
                CoordinatorLayout.LayoutParams

        marginParent.setMargins(
            resources.getDimensionPixelSize(DimenRes.dimen_10),
            0, resources.getDimensionPixelSize(DimenRes.dimen_10),
            0
        )

        // Null text values fall back to an empty string; each lookup below uses !! and throws if
        // the sheet layout lacks that id.
        UiHelper.loadImage(requireContext(), dialog.findViewById<ImageView>(ViewIds.imageIcon), item.image)
        dialog.findViewById<TextView>(ViewIds.textName)!!.text = item.name.orEmpty()
        dialog.findViewById<TextView>(ViewIds.textType)!!.text = item.type.orEmpty()
        dialog.findViewById<TextView>(ViewIds.textBrand)!!.text = item.brand.orEmpty()
        dialog.findViewById<TextView>(ViewIds.textOrigin)!!.text = item.origin.orEmpty()
        dialog.findViewById<TextView>(ViewIds.textPrice)!!.text = formatPrice(item.price)
        dialog.findViewById<TextView>(ViewIds.textPriceSell)!!.text = formatPrice(item.priceSell)
        dialog.findViewById<TextView>(ViewIds.textEngine)!!.text = item.engine.orEmpty()
        dialog.findViewById<TextView>(ViewIds.textGear)!!.text = item.gear.orEmpty()
        dialog.findViewById<TextView>(ViewIds.textPower)!!.text = item.power.orEmpty()
        dialog.findViewById<TextView>(ViewIds.textMoment)!!.text = item.moment.orEmpty()
        dialog.findViewById<TextView>(ViewIds.textSize)!!.text = item.size.orEmpty()
        dialog.findViewById<TextView>(ViewIds.textTankCapacity)!!.text = item.tankCapacity.orEmpty()
        dialog.findViewById<TextView>(ViewIds.textGroundClearance)!!.text = item.groundClearance.orEmpty()

        dialog.findViewById<ImageView>(ViewIds.buttonClose)!!.setOnClickListener {
            dialog.dismiss()
        }

        // Only allow dragging the sheet while the content is scrolled to the top
        dialog.findViewById<NestedScrollView>(ViewIds.scrollView)!!.viewTreeObserver.addOnScrollChangedListener {
            // Runs on every scroll change in the view tree: scrollY 120 turns dragging off, and
            // scrolling back to 0 turns it on again.
            behavior.isDraggable = dialog.findViewById<NestedScrollView>(ViewIds.scrollView)!!.scrollY == 0
        }

        dialog.show()
    }

    companion object {
        /**
         * child defaults to null, which is stored under "data_child" and read back as null in
         * onCreate.
         */
        fun newInstance(data: ItemCar, child: ItemCarDetail? = null): CarItemFragment {
            val fragment = CarItemFragment()
            val args = Bundle()
            args.putParcelable("data", data)
            args.putParcelable("data_child", child)
            fragment.arguments = args
            return fragment
        }

        /**
         * A non-empty value with a dot gets the first suffix and any other non-empty value the
         * second; "1.2" takes the first, "850" the second, and null or "" returns an empty string.
         */
        fun formatPrice(price: String?): String {
            return if (!price.isNullOrEmpty()) if (price.contains(".")) "$price tỷ" else "$price triệu" else ""
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // itemObj is set only here, so the fragment needs the arguments from newInstance; a
        // missing "data" entry throws at the !!.
        arguments?.let { args ->
            itemObj = args.getParcelable("data")!!
            childDetail = args.getParcelable("data_child")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(LayoutRes.fragment_car_child, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setupList reaches its views through requireView, which works only once the view exists,
        // so it runs here rather than in onCreate.
        setupList()
        onListReady()
    }


    private fun onListReady() {

    }

    override fun onDestroyView() {
        childHandler.removeCallbacks(showChildRunnable)
        super.onDestroyView()
    }
}
