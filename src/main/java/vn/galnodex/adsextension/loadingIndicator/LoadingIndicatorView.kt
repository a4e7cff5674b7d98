/*
 * The spinning loading indicator shown over the ad player while it buffers.
 */
package vn.galnodex.adsextension.loadingIndicator

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

class LoadingIndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ProgressBar(context, attrs, android.R.attr.progressBarStyle) {
    init {
        isIndeterminate = true
    }
}
