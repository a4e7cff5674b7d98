/*
 * Converts HTML strings into styled Spanned text for TextViews, picking the Html.fromHtml overload
 * by Android version.
 */
package vn.talrolor.golivestream.util

import android.os.Build
import android.text.Html
import android.text.Spanned
import android.widget.TextView

object HtmlHelper {
    fun toSpanned(html: String?): Spanned {
        var newText = html
        // Null input is treated as an empty string, so the result is empty text.
        if (newText == null) {
            newText = ""
        }
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(newText, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(newText)
        }
    }

    fun setHtmlText(text: String, view: TextView?) {
        if (view != null) {
            val spanned = toSpanned(text)
            view.text = spanned
        }
    }
}
