/*
 * Timer task for the recording sheet. On each tick it adds one second to the counter it was given
 * and posts the formatted value to the duration label on the UI thread.
 */
package vn.talrolor.golivestream.livestream

import android.widget.TextView
import java.util.TimerTask
import kotlin.jvm.internal.Ref
import vn.talrolor.golivestream.ViewIds
import vn.talrolor.golivestream.util.AppUtils

class RecordAudioDurationTask(private val duration: Ref.LongRef, private val fragment: RecordAudioFragment) : TimerTask() {
    override fun run() {
        duration.element++
        if (fragment.isDetached) {
            // Once the fragment is detached, it cancels its own timer instead of touching views.
            fragment.cancelRecordTimer()
            return
        }
        fragment.activity?.runOnUiThread { fragment.requireView().findViewById<TextView>(ViewIds.textDuration).text = AppUtils.formatDuration(duration.element) }
    }

}
