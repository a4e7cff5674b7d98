/*
 * Hosts the result of one scan in a bottom sheet. newInstance stores the decoded text and an
 * optional image reference in arguments, onCreate copies them into data and bitmap, and
 * onViewCreated picks a type-specific child fragment by the text's prefix and adds it to the
 * content frame. Children read data and bitmap back through parentFragment, so both are set before
 * any child exists. Views found by id are cached until the view is destroyed, and an optional
 * listener hears when the sheet detaches.
 */
package app.qrcode.result

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import app.R.layout as LayoutRes
import app.resource.ViewIds
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class QrCodeResultFragment : BottomSheetDialogFragment() {
    /**
     * Set through setListener and called from onDetach before the superclass runs.
     */
    private var listener: DetachListener? = null

    var data: String = ""
        private set

    var bitmap: String? = null
        private set

    private var behavior: BottomSheetBehavior<View>? = null

    private fun showResultFragment() {
        val fragment = when {
            data.startsWith("smsto:", ignoreCase = true) -> QrCodeSmsFragment()

            data.startsWith("tel:", ignoreCase = true) -> QrCodePhoneFragment()

            data.startsWith("http", ignoreCase = true) -> WebLinkResultFragment()

            data.startsWith("wifi:", ignoreCase = true) -> WifiResultFragment()

            data.startsWith("mailto:", ignoreCase = true) ||
            data.startsWith("matmsg:", ignoreCase = true) -> EmailResultFragment()

            data.startsWith("begin:vevent", ignoreCase = true) ||
            data.startsWith("begin:vcalendar", ignoreCase = true) -> QrCodeEventFragment()

            data.startsWith("geo:", ignoreCase = true) -> QrCodeGeoFragment()

            data.startsWith("begin:vcard", ignoreCase = true) ||
                    data.startsWith("mecard:", ignoreCase = true) -> VcardResultFragment()

            else -> QrCodeTextFragment()
        }

        // Adding through the child manager makes this fragment the child's parentFragment, which
        // is how the child finds data and bitmap.
        with (childFragmentManager.beginTransaction()) {
            add(ViewIds.frameLayoutContent, fragment)
            commit()
        }
    }

    private fun setupBackButton() {
        (getCachedView(ViewIds.buttonBack) as ImageView).setOnClickListener {
            dismiss()
        }
    }

    private fun setupViews() {
        showResultFragment()

        (getCachedView(ViewIds.progressBar) as ProgressBar?)?.visibility = View.GONE
    }

    companion object Factory {
        fun newInstance(result: String, bitmap: String?): QrCodeResultFragment {
            val fragment = QrCodeResultFragment()

            with (Bundle()) {
                putString("data", result)
                putString("bitmap", bitmap)

                fragment.arguments = this
            }

            return fragment
        }
    }

    interface DetachListener {
        fun onDetach()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // A missing data key yields an empty string, which matches no prefix and so shows the
            // text screen.
            data = it.getString("data", "")
            bitmap = it.getString("bitmap")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(LayoutRes.fragment_qr_code_result, container, false)
    }

    override fun onDetach() {
        listener?.onDetach()

        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The sheet view only exists once the dialog is shown, so expansion is set in the show
        // listener. skipCollapsed makes a downward drag hide the sheet instead of stopping at the
        // collapsed height.
        dialog?.setOnShowListener { dialog ->
            (dialog as BottomSheetDialog)
                .findViewById<View>(ViewIds.design_bottom_sheet)
                ?.let {
                    behavior = BottomSheetBehavior.from(it)

                    behavior?.run {
                        state = BottomSheetBehavior.STATE_EXPANDED

                        skipCollapsed = true

                        isDraggable = true
                    }
                }
        }

        setupViews()
        setupBackButton()
    }

    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    open fun clearViews() {
        viewCache.clear()
    }

    open fun getCachedView(id: Int): View? {
        // Looks up a view once and then reuses it. It returns null without caching when there is
        // no view or the id is not found.
        var cached = viewCache[id]
        if (cached == null) {
            cached = view?.findViewById<View>(id) ?: return null
            viewCache[id] = cached
        }
        return cached
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Drops the cached views so that a recreated view hierarchy is looked up afresh.
        clearViews()
    }

    fun setListener(listener: DetachListener?) {
        this.listener = listener
    }


}
