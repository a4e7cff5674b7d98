/*
 * Saves a bitmap through AppUtils. If the fragment is still attached and a non-empty path came
 * back, it then adds that file to the gallery in the background.
 */
package vn.talrolor.golivestream.livestream

import android.graphics.Bitmap
import vn.talrolor.golivestream.util.AppUtils

suspend fun LiveStreamFragment.saveTakenPhoto(bitmap: Bitmap) {
    val savedPath = AppUtils.saveBitmap(requireActivity(), bitmap)

    if (isAdded && !savedPath.isNullOrEmpty()) {
        AppUtils.addToGalleryRunBackground(requireActivity(), savedPath, AppUtils.storageFolderName)
    }
}
