/*
 * Base fragment with shared helpers: a connectivity check, Glide image loading into an ImageView,
 * showing a bottom sheet after a short delay, and short toasts. Every helper calls requireActivity
 * or requireContext, so each must be called only while the fragment is attached.
 */
package vn.talrolor.golivestream.livestream

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.io.File

open class BaseFragment : Fragment() {

    fun isNetworkAvailable(): Boolean {
        // On Android Q and later it checks the transports of the active network. Older versions
        // fall back to the connected flag of the deprecated NetworkInfo.
        val connectivityManager = requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            connectivityManager.run {
                // With no active network it returns false. Missing capabilities, or a transport
                // that is none of cellular, Wi-Fi or Ethernet, falls through to false at the end.
                connectivityManager.activeNetwork?.run {
                    connectivityManager.getNetworkCapabilities(this)?.run {
                        if (hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                            return true

                        } else if (hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                            return true

                        } else if (hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                            return true

                        }
                    }
                } ?: return false


            }
        else {
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            return activeNetworkInfo != null && activeNetworkInfo.isConnected
        }
        return false
    }

    fun loadImage(img: ImageView?, file: File?, circle: Boolean) {
        var requestOptions = RequestOptions().apply {
            priority(Priority.IMMEDIATE)
        }
        if (circle) {
            // CircleCrop is added only when circle is true; IMMEDIATE priority is kept either way.
            requestOptions = requestOptions.transform(CircleCrop())
        }
        // A null img throws because of the non-null assertion, while the file is passed to Glide
        // as given.
        Glide.with(requireContext())
                .load(file)
                .apply(requestOptions)
                .into(img!!)

    }

    fun showSheetDelayed(bottomSheetDialogFragment: Fragment, bundle: Bundle?) {
        // Anything that is not a BottomSheetDialogFragment is ignored without notice.
        if (bottomSheetDialogFragment !is BottomSheetDialogFragment) return
        // Posted to the main looper with a 150 ms delay. Arguments are replaced only when a bundle
        // is given, and the sheet is shown through this fragment's child fragment manager.
        Handler(Looper.getMainLooper()).postDelayed({
            if (bundle != null) bottomSheetDialogFragment.arguments = bundle
            bottomSheetDialogFragment.show(childFragmentManager, bottomSheetDialogFragment.tag)
        }, 150)
    }

    fun showToastRes(resId: Int) {
        Toast.makeText(requireActivity(), resId, Toast.LENGTH_SHORT).show()
    }

    fun showToast(text: String) {
        Toast.makeText(requireActivity(), text, Toast.LENGTH_SHORT).show()
    }

    // Looks a view up in this fragment's view; subclasses may cache the lookups
    open fun getViewById(resId: Int): View? {
        return view?.findViewById(resId)
    }

    // Drops the cached view lookups
    open fun clearViews() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
