/*
 * Bottom-sheet container for the QR scanner. It inflates a layout with a back button and a frame,
 * shows the sheet fully expanded and not draggable, styles the status bar, and asks
 * PermissionSheet to check permissions. A QrScanFragment is placed in the frame through the child
 * fragment manager only after the permission listener reports a grant. The stored resultFragment
 * reference limits this to once per instance. The statusBarMargin flag goes from create through
 * the arguments into both the status bar setup and the scan fragment.
 */
package app.qrcode.result

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import app.R.layout as LayoutRes
import app.resource.ViewIds
import app.common.UiHelper
import app.menu.PermissionSheet
import app.lifecycle.LifecycleHelper

class QrCodeFragmentFactory : PermissionSheet() {
    companion object Factory {
        /**
         * A null flag is stored as false, which matches what onCreate reads back.
         */
        fun create(statusBarMargin: Boolean?): QrCodeFragmentFactory {
            val args = Bundle()
            args.putBoolean("STATUS_BAR_MARGIN", statusBarMargin ?: false)
            val resultFragment = QrCodeFragmentFactory()
            resultFragment.arguments = args
            return resultFragment
        }
    }

    private var statusBarMargin: Boolean = false
    /**
     * Non-null once the scan fragment has been added, and onGranted then returns without adding
     * another.
     */
    private var resultFragment: QrScanFragment? = null
    private var lifecycleListener: LifecycleHelper? = null
    private val fragments = mutableListOf<Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        lifecycleListener?.onCreate()
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            statusBarMargin = args.getBoolean("STATUS_BAR_MARGIN")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(LayoutRes.fragment_qr_code, container, false)
        return view
    }

    override fun onDestroy() {
        lifecycleListener?.onDestroy()
        super.onDestroy()
    }

    override fun onDestroyView() {
        lifecycleListener?.onDestroyView()
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        lifecycleListener?.onDetach()
    }

    override fun onPause() {
        lifecycleListener?.onPause()
        super.onPause()
    }

    override fun onResume() {
        lifecycleListener?.onResume()
        super.onResume()
    }

    override fun onStart() {
        lifecycleListener?.onStart()
        super.onStart()
    }

    override fun onStop() {
        lifecycleListener?.onStop()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        lifecycleListener?.onViewCreated()
        super.onViewCreated(view, savedInstanceState)
        val dialog = dialog
        if (dialog != null) {
            // Show the sheet fully expanded and keep it from being dragged
            dialog.setOnShowListener{ d ->
                val bottomSheetDialog = d as BottomSheetDialog
                // If the sheet container is not found, the listener returns and the sheet keeps
                // its default behavior.
                val bottomSheet = bottomSheetDialog.findViewById<View>(ViewIds.design_bottom_sheet) ?: return@setOnShowListener
                val behavior = BottomSheetBehavior.from(bottomSheet)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                // Because the state is expanded and skipCollapsed is set, the sheet goes straight
                // from expanded to hidden and never rests in the collapsed state.
                behavior.skipCollapsed = true
                behavior.isDraggable = false
            }
        }
        setupStatusBar()
        bindButtons()
        // The listener is registered before checkPermissions runs, so a grant reported by that
        // check can reach it.
        setResultListener(object : PermissionSheet.PermissionListener {
            override fun onGranted() {
                // Stops repeated grants from adding a second scan fragment on top of the first.
                if (resultFragment == null) resultFragment = childFragmentManager.findFragmentById(ViewIds.frameLayout) as? QrScanFragment
                if (resultFragment != null) return
                showScanFragment()
            }

        })
        checkPermissions()

    }

    private fun bindButtons() {
        // The back button dismisses the whole sheet, including the scanner inside it.
        requireView().findViewById<ImageView>(ViewIds.buttonBack).setOnClickListener {
            dismiss()
        }
    }

    private fun showScanFragment() {
        // Passes the same status bar flag on to the scanner.
        val resultFragment = QrScanFragment.create(statusBarMargin)
        this.resultFragment = resultFragment
        val transaction = childFragmentManager.beginTransaction()
        transaction.add(ViewIds.frameLayout, resultFragment)
        transaction.commit()
    }

    private fun setupStatusBar() {
        val activity = requireActivity()
        // The action bar is handed to UiHelper as the top view only when statusBarMargin is true;
        // otherwise null is passed.
        val topView = if (this.statusBarMargin) {
            requireView().findViewById<RelativeLayout?>(ViewIds.layoutActionbar)
        } else {
            null
        }
        UiHelper.setTransparentStatusBar(activity, topView)
        UiHelper.setStatusBarStyle(activity, true, null)
    }


}
