/*
 * Turns HTML strings into styled text for TextViews, treating null as empty and using the legacy
 * mode on Android N and later.
 */
package vn.go.fenvibex.util

import android.os.Build
import android.text.Html
import android.text.Spanned
import android.widget.TextView

object HtmlTextHelper {
    @Suppress("DEPRECATION")
    fun parseHtml(string: String?): Spanned {
        var text = string
        if (text == null) text = ""
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(
            text,
            Html.FROM_HTML_MODE_LEGACY
        ) else Html.fromHtml(text)
    }

    fun setHtmlText(str: String?, textView: TextView?) {
        if (textView == null) return
        // Null or empty input clears the view without parsing.
        if (str == null || str.isEmpty()) {
            textView.text = ""
            return
        }

        textView.text = parseHtml(str)
    }
}
