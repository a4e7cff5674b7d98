/*
 * Asks for camera and video or storage permissions from a PermissionFragment and sends the outcome
 * to its granted, denied or never-ask-again callbacks. requestPermissions starts the request, and
 * handlePermissionResult matches the answer by the shared REQUEST_CODE.
 */
package app.permission

import permissions.dispatcher.PermissionUtils

/** 请求全部权限 */
fun PermissionFragment.requestPermissions() {
    /* 动态请求权限(如果已有全部权限, 则不用请求, 直接进入操作即可) */
    val activity = requireActivity()
    if (PermissionUtils.hasSelfPermissions(activity, *PERMISSIONS)) {
        onPermissionsGranted()
    } else {
        requestPermissions(PERMISSIONS, REQUEST_CODE)
    }
}


fun PermissionFragment.handlePermissionResult(requestCode: Int, grantResults: IntArray) {
    // Results that carry any other request code are ignored.
    if (requestCode == REQUEST_CODE) { /* 权限申请回调 */
        if (PermissionUtils.verifyPermissions(*grantResults)) { /* 条件满足执行操作 */
            onPermissionsGranted()
        } else {
            // After a denial, a false rationale flag means the user chose not to be asked again,
            // so this goes to onNeverAskAgain rather than onPermissionDenied.
            if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSIONS)) { /* 条件不满足，且不再询问 */
                onNeverAskAgain()
            } else {
                onPermissionDenied()
            }
        }
    }
}


/** 权限请求码 */
private const val REQUEST_CODE = 0

/** 权限常量 */
// from Android 13 on, the storage permissions are no longer granted: videos are read with READ_MEDIA_VIDEO
private val PERMISSIONS = if (android.os.Build.VERSION.SDK_INT >= 33) arrayOf(
    android.Manifest.permission.CAMERA,
    android.Manifest.permission.READ_MEDIA_VIDEO
) else arrayOf(
    android.Manifest.permission.CAMERA,
    android.Manifest.permission.READ_EXTERNAL_STORAGE,
    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
)
