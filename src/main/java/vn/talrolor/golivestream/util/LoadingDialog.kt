/*
 * Keeps one shared loading dialog in the companion object so that repeated showLoading calls reuse
 * it instead of stacking dialogs. The resource and default-message overloads both lead into the
 * String overload, which either reconfigures the existing dialog or builds a new one from
 * layout_loading. dismissLoading hides the dialog but keeps it for reuse, and a cancel reports
 * true to the listener.
 */
package vn.talrolor.golivestream.util

import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.widget.TextView
import vn.talrolor.golivestream.R

class LoadingDialog {
    interface LoadingListener {
        fun onResult(result: Boolean)
    }

    companion object LoadingDialogHolder {
        /**
         * Stays set after dismissLoading; it is replaced only when showLoading is called with a
         * different context.
         */
        private var loadingDialog: Dialog? = null

        fun showLoading(
            context: Context, cancelable: Boolean, messageRes: Int,
            listener: LoadingListener?
        ) {
            showLoading(context, cancelable, context.getString(messageRes), listener)
        }

        fun showLoading(
            context: Context,
            cancelable: Boolean,
            message: String?,
            listener: LoadingListener?
        ) {
            // Dialog wraps the context it was given, so its baseContext is compared with the
            // caller's; a different context means the old dialog belongs to another screen, and it
            // is dismissed and dropped.
            if (loadingDialog != null &&
                (loadingDialog!!.context as? ContextWrapper)?.baseContext !== context
            ) {
                try {
                    loadingDialog!!.dismiss()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
                loadingDialog = null
            }
            if (loadingDialog != null) {
                loadingDialog!!.dismiss()
                // The listener is replaced on every call, so only the latest caller is told of a
                // cancel.
                loadingDialog!!.setOnCancelListener { dialog: DialogInterface? ->
                    onCancel(listener, dialog)
                }
                loadingDialog!!.setCancelable(cancelable)
                loadingDialog!!.setCanceledOnTouchOutside(false)
                val textView = loadingDialog!!.findViewById<TextView>(R.id.textMessage)
                // A null or empty message hides the text view entirely instead of leaving a blank
                // line.
                if (message.isNullOrEmpty()) {
                    textView.visibility = View.GONE
                } else {
                    textView.text = message
                    textView.visibility = View.VISIBLE
                }
                try {
                    loadingDialog!!.show()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
                return
            }

            // Reached on first use or after a context change; requestWindowFeature has to run
            // before setContentView.
            loadingDialog = Dialog(context)
            if (loadingDialog!!.window != null) {
                loadingDialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
            loadingDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            loadingDialog!!.setCancelable(cancelable)
            loadingDialog!!.setCanceledOnTouchOutside(false)
            loadingDialog!!.setContentView(R.layout.layout_loading)

            val textView = loadingDialog!!.findViewById<TextView>(R.id.textMessage)
            if (message.isNullOrEmpty()) {
                textView.visibility = View.GONE
            } else {
                textView.text = message
                textView.visibility = View.VISIBLE
            }

            loadingDialog!!.setOnCancelListener { dialog: DialogInterface? ->
                onCancel(listener, dialog)
            }
            loadingDialog!!.show()
        }

        fun showLoading(context: Context, cancelable: Boolean, listener: LoadingListener?) {
            showLoading(context, cancelable, R.string.please_waiting, listener)
        }

        private fun onCancel(listener: LoadingListener?, dialog: DialogInterface?) {
            // Fires only when the dialog is cancelled, not when dismissLoading closes it, and
            // always reports true.
            listener?.onResult(true)
        }

        fun dismissLoading() {
            loadingDialog?.dismiss()
        }
    }
}
