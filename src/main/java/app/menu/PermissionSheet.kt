/*
 * Acts as a bottom sheet that asks for the camera permission and the platform-specific image
 * permissions, then tells a listener set through setResultListener once all are granted.
 * checkPermissions counts each attempt and either launches the system request or reports the
 * grant. onPermissionResult receives the answer and either reports success or loops back into
 * checkPermissions. When a permission is still missing after two requests, a dialog offers to
 * close the sheet or open the app settings. Dialog creation and dismissal are forwarded to a
 * SheetCallback.
 */
package app.menu

import android.Manifest
import android.app.Dialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.R.string as StringRes
import app.common.UiHelper
import app.dialog.DialogActionListener
import app.listener.SheetCallback

open class PermissionSheet : BottomSheetDialogFragment() {
    private val views = mutableMapOf<Int, View>()
    /**
     * Chosen by platform level in init and not changed afterwards here.
     */
    private var permissions = arrayOf<String>()
    private val permissionLauncher: ActivityResultLauncher<Array<String>>
    private var resultListener: PermissionListener? = null
    private var callback: SheetCallback? = null
    /**
     * Incremented on every request-branch pass of checkPermissions and never reset, so once it
     * passes 1 any missing permission leads to the dialog.
     */
    private var requestCount = 0

    init {
        // On level 33 and above READ_MEDIA_IMAGES replaces the two storage permissions.
        permissions = if (Build.VERSION.SDK_INT >= 33) {
            arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES,
            )
        } else {
            arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
            )
        }

        // The launcher has to be registered before the sheet is created, so this happens at
        // construction; the granted map goes to onPermissionResult.
        permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            onPermissionResult(it)
        }
    }

    private fun hasPermissions(permissions: Array<String>): Boolean {
        // Returns true for an empty array, because all has nothing to reject.
        return permissions.all {
            ContextCompat.checkSelfPermission(this.requireContext(), it) == PackageManager.PERMISSION_GRANTED
        }
    }

    private fun onPermissionResult(map: Map<String, Boolean>) {
        // Example: three permissions answered with two true gives countAccept 2 against size 3, so
        // the request path is taken again.
        val countAccept = map.filter { it.value }.size
        // An interrupted request answers with no permissions: that is no grant
        if (map.isNotEmpty() && map.size == countAccept) {
            resultListener?.onGranted()
        } else {
            // A denial re-enters checkPermissions, which either asks again or shows the dialog,
            // depending on requestCount.
            checkPermissions()
        }
    }

    private fun requestPermissions() {
        permissionLauncher.launch(permissions)
    }

    fun checkPermissions() {
        // Trace: the first call requests with count 0 and raises it to 1; the first denial
        // requests again and raises it to 2; the second denial finds 2 > 1 with a permission
        // missing and shows the dialog.
        if (requestCount > 1 && !hasPermissions(permissions)) {
            // After repeated requests, offer to open the app settings instead
            val ctx = requireContext()
            UiHelper.showDialogRes(
                ctx,
                false,
                StringRes.notification,
                StringRes.msg_accept_permission,
                StringRes.close,
                StringRes.yes,
                listener = object : DialogActionListener {
                    override fun onLeftClick() {
                        // Close dismisses this sheet, which also triggers onDismiss and its
                        // callback.
                        dismiss()
                    }

                    override fun onRightClick() {
                        UiHelper.openAppSettings(requireActivity())
                    }
                },
            )
        } else {
            requestCount++
            if (!hasPermissions(permissions)) {
                requestPermissions()
            } else {
                // Nothing is missing, so the listener hears of the grant without a prompt.
                resultListener?.onGranted()
            }
        }
    }

    interface PermissionListener {
        fun onGranted()
    }

    fun setResultListener(listener: PermissionListener?) {
        // Replaces any earlier listener; null stops the grant notice.
        this.resultListener = listener
    }

    fun showBottomSheetDialog(fragment: Fragment, bundle: Bundle? = null) {
        // Only bottom sheet dialogs can be shown; other fragments return silently.
        if (fragment !is BottomSheetDialogFragment) {
            return
        }
        // A zero-delay post defers showing until the current main-thread message has finished.
        val handle = Handler(Looper.getMainLooper())
        handle.postDelayed({
            showFragment(bundle, fragment, this)
        }, 0)
    }

    private fun showFragment(bundle: Bundle?, fragment: BottomSheetDialogFragment, activity: PermissionSheet) {
        if (bundle != null) fragment.arguments = bundle
        // Uses this sheet's child manager and the sheet's own tag, which may be null.
        fragment.show(activity.childFragmentManager, fragment.tag)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return (super.onCreateDialog(savedInstanceState)).apply {
            // Runs once the base dialog is built, before it is returned to the framework.
            this@PermissionSheet.callback?.onDialogCreated()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The callback hears of the dismissal after the base class has handled it.
        this.callback?.onDismiss()
    }

    open fun clearViews() {
        views.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the view map once the sheet's view hierarchy is destroyed.
        clearViews()
    }
}
