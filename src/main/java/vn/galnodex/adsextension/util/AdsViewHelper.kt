/*
 * Static helpers for ad views: fragment transactions in a parent fragment's child manager, Glide
 * image loading into a view or a callback, rounded clipping, and opening links with a toast on
 * failure. Each method is independent and keeps no state between calls. Both fragment methods
 * commit with state loss allowed, so they can run after the host has saved its state.
 */
package vn.galnodex.adsextension.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Outline
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.request.target.CustomTarget
import app.resource.AnimRes
import vn.galnodex.adsextension.R.dimen as DimenRes
import vn.galnodex.adsextension.DrawableRes

object AdsViewHelper {
    /**
     * Adds the fragment to the given container of the child manager; a null or false
     * addToBackStack means no animations and no back stack entry, true means both.
     */
    fun addFragment(
        currentFragment: Fragment,
        containerId: Int,
        fragment: Fragment,
        addToBackStack: Boolean?
    ) {
        val transaction = currentFragment.childFragmentManager.beginTransaction()
        if (addToBackStack == true) {
            transaction.setCustomAnimations(
                AnimRes.fragment_right_to_left_util,
                AnimRes.fragment_left_to_right_util,
                AnimRes.fragment_left_to_right_util,
                AnimRes.fragment_left_to_right_util
            )
            transaction.addToBackStack(null)
        }
        transaction.add(containerId, fragment)
        transaction.commitAllowingStateLoss()
    }

    /**
     * Commits a removal of the given fragment from the child manager. Animations are set only when
     * addToBackStack is true, and no back stack entry is ever added.
     */
    fun replaceFragment(
        currentFragment: Fragment,
        fragment: Fragment,
        addToBackStack: Boolean? = false
    ) {
        val transaction = currentFragment.childFragmentManager.beginTransaction()
        if (addToBackStack == true) {
            transaction.setCustomAnimations(
                AnimRes.fragment_right_to_left_util,
                AnimRes.fragment_left_to_right_util,
                AnimRes.fragment_left_to_right_util,
                AnimRes.fragment_left_to_right_util
            )
        }
        transaction.remove(fragment)
        transaction.commitAllowingStateLoss()
    }

    /**
     * Returns without loading when the view is null or the URL is null or empty; otherwise the
     * same loading drawable shows while loading and on error.
     */
    fun loadImage(context: Context, imageView: ImageView?, url: String?) {
        if (imageView == null || url.isNullOrEmpty()) {
            return
        }
        val options = RequestOptions()
            .priority(Priority.IMMEDIATE)
            .placeholder(DrawableRes.img_loading_util)
            .error(DrawableRes.img_loading_util)
        Glide.with(context)
            .load(url)
            .apply(options)
            .into(imageView)
    }

    /**
     * Reports through the callback exactly as Glide finishes: the drawable on success, null on
     * failure or clear. A null callback still runs the load.
     */
    fun loadDrawable(context: Context, url: String, callback: DrawableCallback?) {
        val options = RequestOptions().priority(Priority.HIGH)
        Glide.with(context)
            .load(url)
            .apply(options)
            .into(object : CustomTarget<Drawable>() {
                // Glide calls this when the target is cleared, so a callback that gets null should
                // stop using any drawable it got before.
                override fun onLoadCleared(placeholder: Drawable?) {
                    callback?.onDrawableLoaded(null)
                }

                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    callback?.onDrawableLoaded(resource)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    callback?.onDrawableLoaded(null)
                }
            })
    }

    fun setRoundedCorners(context: Context, view: View, radiusDimenRes: Int?) {
        // A null resource id falls back to DimenRes.dimen_7; the pixel radius is read once here,
        // not on each outline pass.
        val radius = context.resources.getDimensionPixelSize(radiusDimenRes ?: DimenRes.dimen_7)

        view.outlineProvider = object : ViewOutlineProvider() {
            // Uses the view's size at each outline pass, so the corners stay correct after the
            // view is resized.
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, radius.toFloat() * 1)
            }
        }
        view.clipToOutline = true
    }

    /**
     * A null or empty link returns at once; otherwise any failure to start the view intent is
     * logged and shown as the same short toast.
     */
    fun openLink(context: Context, link: String?) {
        if (link.isNullOrEmpty()) {
            return
        }
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            showToast(context, "Không tìm thấy ứng dụng hỗ trợ")
        } catch (e: Exception) {
            e.printStackTrace()
            showToast(context, "Không tìm thấy ứng dụng hỗ trợ")
        }
    }

    fun showToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Drawable callback used by AdsViewHelper.
     */
    interface DrawableCallback {
        fun onDrawableLoaded(drawable: Drawable?)
    }
}
