/*
 * Timer task for the live stream screen. Each tick adds one to the seconds counter it was given
 * and shows the formatted value in the duration label on the UI thread.
 */
package vn.talrolor.golivestream.livestream

import android.widget.TextView
import java.util.TimerTask
import kotlin.jvm.internal.Ref
import vn.talrolor.golivestream.ViewIds
import vn.talrolor.golivestream.util.AppUtils

class GoLivestreamDurationTask(private val duration: Ref.LongRef, private val fragment: LiveStreamFragment) : TimerTask() {
    override fun run() {
        // Incremented on the timer thread; only the label write is moved to the UI thread.
        duration.element++
        if (fragment.isDetached) {
            //exit to cancel
            fragment.stopDurationTimer()
            return
        }
        fragment.activity?.runOnUiThread { fragment.requireView().findViewById<TextView>(ViewIds.textDuration).text = AppUtils.formatDuration(duration.element) }
    }

}
