package vn.go.fenvibex.loadingIndicator

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/** The loading spinner the utility screens show while their data loads. */
class LoadingIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.progressBarStyle
) : ProgressBar(context, attrs, defStyleAttr) {
    init {
        isIndeterminate = true
    }
}
