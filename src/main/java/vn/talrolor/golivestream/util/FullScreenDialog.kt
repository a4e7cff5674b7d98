/*
 * Dialog that keeps the host activity's full-screen state: show() displays it while non-focusable,
 * copies the host's system-bar state onto its own window, then makes it focusable again.
 * hostContext must be an Activity, or the casts throw.
 */
package vn.talrolor.golivestream.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Build
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager

class FullScreenDialog(private var hostContext: Context) : Dialog(hostContext) {
    override fun show() {
        // The window is shown while it cannot take focus, so the system bars do not reappear
        // before the host's bar state has been copied.
        window!!.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        super.show()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            window!!.decorView.systemUiVisibility =
                (hostContext as Activity).window.decorView.systemUiVisibility
        } else {
            val insetsController =
                window!!.insetsController
            insetsController?.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_SWIPE
            // Bars are hidden only when the host's status bar is currently hidden; a null insets
            // answer leaves them as they are.
            if ((hostContext as Activity).window.decorView.rootWindowInsets?.isVisible(WindowInsets.Type.statusBars()) == false) {
                insetsController?.hide(WindowInsets.Type.systemBars())
            }
        }
        window!!.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }
}
