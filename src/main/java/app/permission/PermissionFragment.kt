package app.permission

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * A page that shows its layout and asks for the camera and storage permissions (requestPermissions in
 * PermissionKt); the outcome arrives in onPermissionsGranted, onPermissionDenied or onNeverAskAgain.
 */
abstract class PermissionFragment : TitledFragment() {
    abstract fun layoutId(): Int

    open fun onPermissionsGranted() {}

    open fun onPermissionDenied() {}

    open fun onNeverAskAgain() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutId(), container, false)
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        handlePermissionResult(requestCode, grantResults)
    }
}
