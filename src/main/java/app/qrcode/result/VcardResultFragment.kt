/*
 * Shows a scanned contact code inside a parent result screen. Once the view exists, it takes the
 * decoded text and a barcode value from a QrCodeResultFragment parent and shows them as raw data.
 * It then fills labelled text fields by parsing either a line-based vCard or a semicolon-separated
 * MECARD payload. Both parsers write straight into views fetched through getCachedView, which
 * stores findViewById lookups in viewCache5 until the view is destroyed. Because views are looked
 * up under the fragment's root view, parsing can only run after onCreateView, so it starts from
 * onViewCreated.
 */
package app.qrcode.result

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.R.layout as LayoutRes
import app.resource.ViewIds
import java.util.Scanner

class VcardResultFragment : BaseQrCodeResultFragment() {
    /**
     * Set only when the parent is a QrCodeResultFragment, and parseMeCard rewrites it with the
     * prefix removed. Reading it before it is set throws, because it is lateinit.
     */
    lateinit var result: String
    private var barcodeText: String? = null
    /**
     * Maps a view id to the view found under the current root view. It is emptied in
     * onDestroyView, so a recreated view hierarchy never receives views from the old one.
     */
    private val viewCache5 = mutableMapOf<Int, View>()

    private fun initArgs() {}
    private fun initListeners() {}
    /**
     * Runs from onViewCreated. The parent's data is loaded before listeners are attached, and both
     * init methods have empty bodies.
     */
    private fun setupHook() {
        initArgs()
        loadParentResult()
        initListeners()
    }
    /**
     * When there is no parent, or the parent is of another type, nothing is shown and result stays
     * uninitialised.
     */
    private fun loadParentResult() {
        if (parentFragment != null && parentFragment is QrCodeResultFragment) {
            result = (parentFragment as QrCodeResultFragment).data
            barcodeText = (parentFragment as QrCodeResultFragment).bitmap
            showResult()
        }
    }
    /**
     * The prefix test ignores case, so "BEGIN:VCARD" and "MECARD:" both match. Any other payload
     * gets only the raw-data display.
     */
    private fun showResult() {
        val context = requireContext()
        showRawData(context, barcodeText, result)
        when {
            result.startsWith("begin:vcard", true) -> {
                parseVCard()
            }
            result.startsWith("mecard:", true) -> {
                parseMeCard()
            }
        }
    }
    /**
     * The payload is split into fields on ";", and each field is split at its first ":". The value
     * is the trimmed part after the first colon. For "MECARD:N:Doe;TEL:123;;" the prefix is
     * removed case-insensitively, giving "N:Doe", "TEL:123" and two empty fields, which the size
     * check skips.
     */
    private fun parseMeCard() {
        result = result.replace("mecard:", "", true)
        val lines = result.split(";")
        if (lines.isEmpty()) {
            return
        }
        for (line in lines) {
            val item = line.split(":", limit = 2)
            if (item.size < 2) {
                continue
            }
            val content = item[1].trim()
            // Keys are matched case-insensitively, and every matched branch ends the iteration, so
            // one field feeds at most one view.
            if (item[0].equals("FN", true)) {
                (getCachedView(ViewIds.textName) as TextView).text = content
                continue
            }
            // N fills the name only while it is empty, so FN wins whatever order the two arrive
            // in. FN overwrites an earlier N, and a later N finds the name already set.
            if (item[0].equals("N", true)) {
                if ((getCachedView(ViewIds.textName) as TextView).text.toString().isEmpty()) {
                    (getCachedView(ViewIds.textName) as TextView).text = content
                }
                continue
            }
            if (item[0].equals("NICKNAME", true)) {
                (getCachedView(ViewIds.textNickName) as TextView).text = content
                continue
            }
            if (item[0].equals("BDAY", true)) {
                (getCachedView(ViewIds.textBirthday) as TextView).text = formatDate(content)
                continue
            }
            if (item[0].equals("TEL", true)) {
                (getCachedView(ViewIds.textMobile) as TextView).text = content
                setUnderlinedText(content, getCachedView(ViewIds.textMobile) as TextView)
                continue
            }
            if (item[0].equals("WORK", true)) {
                (getCachedView(ViewIds.textPhoneWork) as TextView).text = content
                setUnderlinedText(content, getCachedView(ViewIds.textPhoneWork) as TextView)
                continue
            }
            if (item[0].equals("FAX", true)) {
                (getCachedView(ViewIds.textFax) as TextView).text = content
                setUnderlinedText(content, getCachedView(ViewIds.textFax) as TextView)
                continue
            }
            if (item[0].equals("EMAIL", true)) {
                (getCachedView(ViewIds.textEmail) as TextView).text = content
                continue
            }
            if (item[0].equals("ADR", true)) {
                (getCachedView(ViewIds.textAddress) as TextView).text = content
                continue
            }
            // Unlike the other fields, the website view is filled only through setUnderlinedText,
            // and enableLinks is then applied to it.
            if (item[0].equals("URL", true)) {
                setUnderlinedText(content, getCachedView(ViewIds.textWebsite) as TextView)
                enableLinks(getCachedView(ViewIds.textWebsite) as TextView)
                continue
            }
            if (item[0].equals("ORG", true)) {
                (getCachedView(ViewIds.textCompany) as TextView).text = content
                continue
            }
            if (item[0].equals("TITLE", true)) {
                (getCachedView(ViewIds.textJob) as TextView).text = content
                continue
            }
            if (item[0].equals("NOTE", true)) {
                (getCachedView(ViewIds.textNote) as TextView).text = content
            }
        }
    }
    /**
     * Reads one line at a time and matches property prefixes case-insensitively. Fixed-name
     * properties take everything after the prefix as the value, so "TITLE:Engineer" gives
     * substring(6) = "Engineer". Lines that match nothing, such as BEGIN, VERSION and END, are
     * passed over.
     */
    private fun parseVCard() {
        val scanner = Scanner(result)
        while (scanner.hasNextLine()) {
            var curLine = scanner.nextLine()

            if (curLine.startsWith("FN:", true)) {
                (getCachedView(ViewIds.textName) as TextView).text = curLine.substring(3, curLine.length)
                continue
            }

            // Follows the same rule as parseMeCard: FN always overwrites, and N fills only an
            // empty name. "FN:" and "NICKNAME:" lines never reach this test, because their
            // branches come first or do not start with "N:".
            if (curLine.startsWith("N:", true)) {
                if ((getCachedView(ViewIds.textName) as TextView).text.toString().isEmpty()) {
                    (getCachedView(ViewIds.textName) as TextView).text = curLine.substring(2, curLine.length)
                }
                continue
            }

            if (curLine.startsWith("NICKNAME:", true)) {
                (getCachedView(ViewIds.textNickName) as TextView).text = curLine.substring(9, curLine.length)
                continue
            }

            if (curLine.startsWith("BDAY:", true)) {
                curLine = curLine.substring(5, curLine.length)
                (getCachedView(ViewIds.textBirthday) as TextView).text = formatDate(curLine)
                continue
            }

            // Any line starting with TEL counts, with or without parameters. For
            // "TEL;TYPE=WORK,VOICE:+1 555", curWords[0] is "TEL;TYPE=WORK,VOICE", so the number is
            // everything after the first colon, "+1 555". The line contains WORK, so the number
            // goes to the work field. A later line of the same type overwrites an earlier one.
            if (curLine.startsWith("TEL", true)) {
                val curWords = curLine.split(":")
                if (curWords.size < 2) {
                    continue
                }
                val phone = curLine.substring(curWords[0].length + 1, curLine.length)
                if (phone.isEmpty()) {
                    continue
                }
                // The phone type is read from the whole line, not from the number
                when {
                    // WORK is tested before FAX, so a line carrying both types lands in the work
                    // field.
                    curLine.contains("WORK", true) -> {
                        (getCachedView(ViewIds.textPhoneWork) as TextView).text = phone
                        setUnderlinedText(phone, getCachedView(ViewIds.textPhoneWork) as TextView)
                    }
                    curLine.contains("FAX", true) -> {
                        (getCachedView(ViewIds.textFax) as TextView).text = phone
                        setUnderlinedText(phone, getCachedView(ViewIds.textFax) as TextView)
                    }
                    else -> {
                        (getCachedView(ViewIds.textMobile) as TextView).text = phone
                        setUnderlinedText(phone, getCachedView(ViewIds.textMobile) as TextView)
                    }
                }
                continue
            }

            // Only the first non-blank e-mail is kept. Later EMAIL lines are skipped once the
            // field has text.
            if (curLine.startsWith("EMAIL", true)) {
                if ((getCachedView(ViewIds.textEmail) as TextView).text.trim().isNotEmpty()) {
                    continue
                }
                val curWords = curLine.split(":")
                if (curWords.size < 2) {
                    continue
                }
                // Everything after the first colon becomes the value, so parameters such as
                // ";TYPE=INTERNET" are dropped.
                curLine = curLine.substring(curWords[0].length + 1, curLine.length)
                if (curLine.isEmpty()) {
                    continue
                }
                (getCachedView(ViewIds.textEmail) as TextView).text = curLine
                continue
            }

            // A plain ADR line always replaces the address, while the home-typed form below fills
            // only an empty field. The last plain ADR therefore wins.
            if (curLine.startsWith("ADR:", true)) {
                (getCachedView(ViewIds.textAddress) as TextView).text = curLine.substring(4, curLine.length)
                continue
            }

            // The 16-character prefix includes the empty post-office-box and extended-address
            // parts. The rest of the line is shown with its separators as commas, so
            // "ADR;TYPE=HOME:;;1 Main St;Town" shows "1 Main St, Town".
            if (curLine.startsWith("ADR;TYPE=HOME:;;", true)) {
                if ((getCachedView(ViewIds.textAddress) as TextView).text.trim().isNotEmpty()) {
                    continue
                }
                (getCachedView(ViewIds.textAddress) as TextView).text = curLine
                    .substring(16, curLine.length)
                    .replace(";;", ", ")
                    .replace(";", ", ")
                continue
            }

            // The first URL wins, in the same way as EMAIL.
            if (curLine.startsWith("URL:", true)) {
                if ((getCachedView(ViewIds.textWebsite) as TextView).text.trim().isNotEmpty()) {
                    continue
                }
                curLine = curLine.substring(4, curLine.length)
                setUnderlinedText(curLine, getCachedView(ViewIds.textWebsite) as TextView)
                enableLinks(getCachedView(ViewIds.textWebsite) as TextView)
                continue
            }

            if (curLine.startsWith("ORG:", true)) {
                (getCachedView(ViewIds.textCompany) as TextView).text = curLine.substring(4, curLine.length)
                continue
            }

            if (curLine.startsWith("TITLE:", true)) {
                (getCachedView(ViewIds.textJob) as TextView).text = curLine.substring(6, curLine.length)
                continue
            }

            if (curLine.startsWith("NOTE:", true)) {
                (getCachedView(ViewIds.textNote) as TextView).text = curLine.substring(5, curLine.length)
            }
        }
    }
    /**
     * The layout is inflated without being attached, and the container supplies only layout
     * parameters.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(LayoutRes.fragment_qr_code_result_vcard, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupHook()
    }
    override fun clearViews() {
        viewCache5.clear()
    }
    /**
     * Cached views belong to the hierarchy being destroyed, so they are dropped here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }
    /**
     * Returns the cached view if present. Otherwise it searches the current root view and caches a
     * non-null hit. It returns null when no view exists or the id is absent, and the callers'
     * casts then throw.
     */
    override fun getCachedView(viewId: Int): View? {
        return viewCache5[viewId] ?: view?.findViewById<View?>(viewId)?.also { viewCache5[viewId] = it }
    }
}
