/*
 * Base fragment that holds views keyed by id and empties that map in onDestroyView, so no views
 * outlive the fragment's view.
 */
package vn.galnodex.adsextension

import android.view.View
import androidx.fragment.app.Fragment

open class BaseAdsFragment : Fragment() {

    val views: MutableMap<Int, View> = mutableMapOf()
    open fun clearViews() {
        views.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }
}
