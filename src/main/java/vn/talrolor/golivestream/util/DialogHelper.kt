/*
 * Alert dialogs of the livestream screens: a plain message, an info message, a confirmation with
 * two buttons (left cancels, right confirms) and a message whose OK button confirms. A title or
 * message resource of 0 is left out.
 */
package vn.talrolor.golivestream.util

import android.app.Activity
import androidx.appcompat.app.AlertDialog

class DialogHelper {
    interface DialogAction {
        fun onConfirm()
        fun onCancel()
    }

    companion object DialogHelperHolder {
        fun showMessage(activity: Activity, message: String) {
            if (activity.isFinishing) return
            AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }

        fun showInfo(activity: Activity, message: String?) {
            if (message.isNullOrEmpty()) return
            showMessage(activity, message)
        }

        fun showConfirm(
            activity: Activity, cancelable: Boolean, titleRes: Int, messageRes: Int,
            leftRes: Int, rightRes: Int, action: DialogAction?
        ) {
            if (activity.isFinishing) return
            val builder = AlertDialog.Builder(activity).setCancelable(cancelable)
            if (titleRes != 0) builder.setTitle(titleRes)
            if (messageRes != 0) builder.setMessage(messageRes)
            builder.setNegativeButton(leftRes) { _, _ -> action?.onCancel() }
            builder.setPositiveButton(rightRes) { _, _ -> action?.onConfirm() }
            builder.show()
        }

        fun show(activity: Activity, cancelable: Boolean, message: String, action: DialogAction?) {
            if (activity.isFinishing) return
            AlertDialog.Builder(activity)
                .setCancelable(cancelable)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok) { _, _ -> action?.onConfirm() }
                .show()
        }
    }
}
