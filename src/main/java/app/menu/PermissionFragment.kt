/*
 * Asks for the camera permission plus the image permissions that match the platform level, and
 * tells resultListener once all are granted. checkPermissions is the entry point: it either
 * launches the system request or reports the grant at once. The answer comes back through
 * onPermissionResult, which either reports success or calls checkPermissions again. After two
 * requests, a missing permission leads to a dialog that either leaves the screen or opens the app
 * settings.
 */
package app.menu

import android.Manifest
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

open class PermissionFragment : Fragment() {
    private val views = mutableMapOf<Int, View>()
    /**
     * Set by platform level in init; addPermission can only grow it.
     */
    private var permissions = arrayOf<String>()
    private val permissionLauncher: ActivityResultLauncher<Array<String>>
    var resultListener: PermissionSheet.PermissionListener? = null
    /**
     * Counts passes through the request branch of checkPermissions and is never reset.
     */
    private var requestCount = 0

    init {
        // From level 33, READ_MEDIA_IMAGES is asked; below that, storage read and write are asked
        // instead.
        permissions = if (Build.VERSION.SDK_INT >= 33) {
            arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES,
            )
        } else {
            arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }

        // Registered while the fragment is constructed, before it is created, which the activity
        // result API requires; answers go to onPermissionResult.
        permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            onPermissionResult(it)
        }
    }

    private fun hasPermissions(permissions: Array<String>): Boolean {
        // all on an empty array is true, so an empty list counts as granted.
        return permissions.all {
            ContextCompat.checkSelfPermission(this.requireContext(), it) == PackageManager.PERMISSION_GRANTED
        }
    }

    private fun onPermissionResult(map: Map<String, Boolean>) {
        // Example: {CAMERA=true, READ_MEDIA_IMAGES=false} gives countAccept 1 against size 2, so
        // checkPermissions runs again.
        val countAccept = map.filter { it.value }.size
        // An interrupted request answers with no permissions: that is no grant
        if (map.isNotEmpty() && map.size == countAccept) {
            resultListener?.onGranted()
        } else {
            checkPermissions()
        }
    }

    private fun requestPermissions() {
        permissionLauncher.launch(permissions)
    }

    fun addPermission(permission: String) {
        // A permission already present returns early with no recheck.
        this.permissions.forEach {
            if (permission == it) {
                return
            }
        }
        // Builds a new array; the check that follows requests the whole set, not only the added
        // entry.
        this.permissions = permissions + permission
        checkPermissions()
    }

    fun checkPermissions() {
        // Trace: first call, count 0, requests and becomes 1; a denial calls back with 1, requests
        // again, becomes 2; a second denial meets 2 > 1 and shows the dialog.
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
                        // Close pops the activity's back stack to leave this screen.
                        activity?.supportFragmentManager?.popBackStack()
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
                // Everything is already granted, so no system prompt is shown.
                resultListener?.onGranted()
            }
        }
    }

    fun isPermissionGranted(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(
            requireContext(),
            permission,
        ) == PackageManager.PERMISSION_GRANTED
    }

    fun showBottomSheetDialog(fragment: Fragment, bundle: Bundle? = null) {
        // Any fragment that is not a bottom sheet dialog is ignored without notice.
        if (fragment !is BottomSheetDialogFragment) {
            return
        }
        // A zero-delay post on the main looper waits until the current message finishes before
        // showing.
        val handle = Handler(Looper.getMainLooper())
        handle.postDelayed({
            showFragment(bundle, fragment, this)
        }, 0)
    }

    private fun showFragment(bundle: Bundle?, fragment: BottomSheetDialogFragment, activity: PermissionFragment) {
        if (bundle != null) fragment.arguments = bundle
        fragment.show(activity.childFragmentManager, fragment.tag)
    }

    open fun clearViews() {
        views.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops held views once the view hierarchy is gone.
        clearViews()
    }
}
