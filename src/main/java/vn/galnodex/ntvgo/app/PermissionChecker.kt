package vn.galnodex.ntvgo.app

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.b_2

object PermissionChecker {
    fun hasPermission(context: Context, permission: String): Boolean {
        val granted = b_2.a(context, permission) == PackageManager.PERMISSION_GRANTED
        return granted
    }
}
