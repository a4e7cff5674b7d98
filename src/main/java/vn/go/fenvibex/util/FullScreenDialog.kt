/*
 * Shows a dialog that keeps the host activity's full-screen state. The window is made
 * non-focusable while it is shown, the activity's system-bar state is copied onto it, and then it
 * is made focusable again. The context must be an Activity, because show casts it.
 */
package vn.go.fenvibex.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Build
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager

class FullScreenDialog(context: Context) : Dialog(context) {
    private var activityContext: Context
    init {
        activityContext = context
    }

    override fun show() {
        window!!.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        super.show()

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            window!!.decorView.systemUiVisibility =
                (activityContext as Activity).window.decorView.systemUiVisibility
        } else {
            val insetsController = window!!.insetsController
            insetsController?.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_SWIPE
            // Bars are hidden only when the activity's status bar is reported hidden; if its
            // insets are null, the comparison fails and the bars are left as they are.
            if ((activityContext as Activity).window.decorView.rootWindowInsets?.isVisible(WindowInsets.Type.statusBars()) == false) {
                insetsController?.hide(WindowInsets.Type.systemBars())
            }
        }

        window!!.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }
}
