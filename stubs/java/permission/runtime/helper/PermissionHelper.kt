// Stand-in for the runtime-permission helper library (not served): asks for permissions through ActivityCompat and reports to a PermissionListener.
package permission.runtime.helper

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

interface PermissionListener {
    fun onPermissionsGranted(permissions: List<String>)
    fun onPermissionsDenied(permissions: List<String>)
    fun onPermissionsChecked(permissions: List<String>)
}

class PermissionHelper private constructor(private val activity: Activity, private val listener: PermissionListener?) {
    private var asked: List<String>? = null

    class Builder {
        private var activity: Activity? = null
        private var listener: PermissionListener? = null

        fun withActivity(activity: Activity) = apply { this.activity = activity }
        fun withListener(listener: PermissionListener) = apply { this.listener = listener }
        fun build() = PermissionHelper(activity!!, listener)
    }

    fun hasPermissions(vararg permissions: String): Boolean = permissions.all {
        ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
    }

    /** Asks for the permissions not yet granted; when all are granted already, reports them as checked. */
    fun requestPermissions(vararg permissions: String) {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            listener?.onPermissionsChecked(permissions.toList())
            return
        }
        asked = missing
        ActivityCompat.requestPermissions(activity, missing.toTypedArray(), REQUEST_CODE)
    }

    fun onRequestPermissionsResult(permissions: Array<out String>, grantResults: IntArray) {
        // Only the answer to this helper's own request is reported
        if (permissions.toList() != asked) return
        asked = null
        val granted = ArrayList<String>()
        val denied = ArrayList<String>()
        permissions.forEachIndexed { i, permission ->
            if (i < grantResults.size && grantResults[i] == PackageManager.PERMISSION_GRANTED) granted.add(permission)
            else denied.add(permission)
        }
        if (denied.isNotEmpty()) listener?.onPermissionsDenied(denied)
        else listener?.onPermissionsGranted(granted)
    }

    companion object {
        const val REQUEST_CODE = 1010
    }
}
