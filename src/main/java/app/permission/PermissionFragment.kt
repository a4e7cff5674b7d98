/*
 * Base of the media picker screens: inflates the screen's layout, says whether it shows photos
 * and/or videos, and passes the permission outcome (see PermissionKt) to the gallery callback.
 */
package app.permission

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import gallery.Gallery
import vn.talrolor.golivestream.ViewIds

abstract class PermissionFragment : Fragment() {

    abstract fun layoutId(): Int

    open fun showsPhotos(): Boolean = true

    open fun showsVideos(): Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutId(), container, false)
    }

    open fun initViews() {
    }

    fun showToolbar(show: Boolean) {
        view?.findViewById<View>(ViewIds.baseToolbar)?.visibility = if (show) View.VISIBLE else View.GONE
    }

    open fun onPermissionsGranted() {
        Gallery.galleryConfig.callback.onGalleryOpened()
    }

    open fun onNeverAskAgain() {
        Gallery.galleryConfig.callback.onPermissionPermanentlyDenied()
    }

    open fun onPermissionDenied() {
        Gallery.galleryConfig.callback.onPermissionDenied()
    }
}
