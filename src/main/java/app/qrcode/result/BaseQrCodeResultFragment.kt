/*
 * Supplies the shared behavior of the scan result screens. showRawData fills the raw text, shows
 * the scanned image when one is given, and wires the copy-to-clipboard and share buttons to that
 * text. Other helpers underline text, make links clickable and turn calendar-style timestamps into
 * readable dates. View lookups go through a per-fragment cache that is cleared when the view is
 * destroyed.
 */
package app.qrcode.result

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.text.method.KeyListener
import android.text.method.LinkMovementMethod
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.common.UiHelper
import app.menu.PermissionFragment
import app.resource.ViewIds
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

open class BaseQrCodeResultFragment : PermissionFragment() {

    private fun bindActions(content: String) {
        (getCachedView(ViewIds.buttonCopy) as TextView).setOnClickListener {
            val manager = requireActivity().getSystemService(
                Context.CLIPBOARD_SERVICE
            ) as ClipboardManager

            // Copies the raw text as plain text, with the clipboard label QrCode.
            val data = ClipData.newPlainText("QrCode", content)

            manager.setPrimaryClip(data)
        }

        (getCachedView(ViewIds.buttonShare) as TextView).setOnClickListener {
            UiHelper.shareText(requireContext(), content)
        }
    }

    private fun loadImage(context: Context, bitmap: String?) {
        // With no image reference, the image view keeps the visibility set in its layout.
        if (bitmap.isNullOrEmpty()) {
            return
        }

        UiHelper.loadImageWithPriority(context, getCachedView(ViewIds.imageResult) as ImageView, bitmap, true)

        (getCachedView(ViewIds.imageResult) as ImageView).visibility = View.VISIBLE
    }

    fun setUnderlinedText(content: String, textView: TextView) {
        SpannableString(content).apply {
            setSpan(UnderlineSpan(), 0, length, 0)
            textView.text = this
        }
    }

    @Suppress("SpellCheckingInspection")
    fun formatDate(dateStr: String): String {
        var string = dateStr.trim().uppercase(Locale.getDefault())

        // Drop a single trailing UTC marker
        if (string.endsWith("Z", true)) {
            string = string.substring(0, string.length - 1)
        }

        string.split("T").run {
            // Only the part after T matters. Four digits, as in T0930, select hour and minute; six
            // digits add seconds; any other length gives a date-only pattern.
            val format1 = when (this.getOrNull(1)?.length) {
                4 -> "HHmm"
                6 -> "HHmmss"
                else -> ""
            }

            val format0 = when (format1.isEmpty()) {
                true -> "yyyyMMdd"
                else -> "yyyyMMdd" + "'T'" + format1
            }

            try {
                val dateFormat = SimpleDateFormat(format0, Locale.getDefault())

                val formatDate = SimpleDateFormat(
                    when (format1.isEmpty()) {
                        true -> "dd/MM/yyyy"
                        else -> "dd/MM/yyyy HH:mm"
                    }, Locale.getDefault()
                )

                // Input with a time part is read as GMT and printed in the device's time zone; a
                // date-only value is read in the device's time zone so its calendar day is kept.
                dateFormat.timeZone = if (format1.isEmpty()) TimeZone.getDefault() else TimeZone.getTimeZone("GMT")

                formatDate.timeZone = TimeZone.getDefault()

                // parse(String) reads from the start and ignores leftover text, so a date-only
                // pattern still reads the leading eight digits when the time part has an odd
                // length. Unparseable input falls through to an empty string.
                dateFormat.parse(string)?.let {
                    return formatDate.format(it)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return ""
        }
    }

    fun showRawData(context: Context, bitmap: String?, rawData: String) {
        loadImage(context, bitmap)

        (getCachedView(ViewIds.textRawData) as TextView).text = rawData

        bindActions(rawData)
    }

    fun enableLinks(textView: TextView) {
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun setupHook() {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupHook()
    }

    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    override fun clearViews() {
        viewCache.clear()
    }

    open fun getCachedView(id: Int): View? {
        var cached = viewCache[id]
        if (cached == null) {
            // A view is found once and then reused. A missing view or id returns null without
            // storing anything.
            cached = view?.findViewById<View>(id) ?: return null
            viewCache[id] = cached
        }
        return cached
    }

    override fun onDestroyView() {
        super.onDestroyView()

        clearViews()
    }

    private val keyListeners = hashMapOf<Int, KeyListener>()
}
