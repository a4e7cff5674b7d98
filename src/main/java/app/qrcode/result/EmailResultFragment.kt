/*
 * Shows an email QR result as recipient, subject and body fields and sends it with an
 * ACTION_SENDTO mailto intent. When the view is created, it takes the decoded text and image path
 * from a QrCodeResultFragment parent, shows the raw data, and fills the fields by parsing either
 * the mailto: form or the matmsg: form, with the prefix matched ignoring case. The send button
 * reads the fields at click time, so whatever they hold then is what gets sent.
 */
package app.qrcode.result

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.R.layout as LayoutRes
import app.resource.ViewIds

class EmailResultFragment : BaseQrCodeResultFragment() {

    private var imagePath: String? = null
    /**
     * Assigned only when the parent is a QrCodeResultFragment. Otherwise it stays unassigned, and
     * parseResult is not reached.
     */
    lateinit var result: String

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(LayoutRes.fragment_qr_code_result_email, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupHook()
    }

    private fun setupHook() {
        initNothing()
        loadFromParent()
        bindConfirmButton()
    }


    private fun bindConfirmButton() {
        requireView().findViewById<TextView>(ViewIds.buttonConfirm).setOnClickListener {
            sendEmail()
        }
    }

    private fun loadFromParent() {
        val parent = parentFragment
        if (parent is QrCodeResultFragment) {
            result = parent.data
            imagePath = parent.bitmap
            parseResult()
        }
    }

    private fun sendEmail() {
        // All three values are read when the button is clicked, not when the fields were first
        // filled.
        val receiver = requireView().findViewById<TextView>(ViewIds.textEmail).text.toString()
        val sub = requireView().findViewById<TextView>(ViewIds.textSubject).text.toString()
        val body = requireView().findViewById<TextView>(ViewIds.textContent).text.toString()
        val addresses = arrayOf(receiver)

        val intent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("mailto:") // Only email apps should handle this
            putExtra(Intent.EXTRA_EMAIL, addresses)
            putExtra(Intent.EXTRA_SUBJECT, sub)
            putExtra(Intent.EXTRA_TEXT, body)
        }

        // The intent is started only when some activity resolves it; otherwise the click does
        // nothing.
        if (intent.resolveActivity(requireActivity().packageManager) != null) {
            startActivity(intent)
        }
    }

    private fun parseResult() {

        showRawData(requireContext(), imagePath, result)

        // The prefixes are compared ignoring case. Text that matches neither only gets the raw
        // data display.
        if (result.startsWith("mailto:", true)) {
            parseMailto()
        } else if (result.startsWith("matmsg:", true)) {
            parseMatmsg()
        }
    }

    /**
     * Parses a result of the form:
     * mailto:<address>?subject=<subject>&body=<body>
     * */
    private fun parseMailto() {
        // The replace ignores case and removes every occurrence of the prefix, not only the
        // leading one.
        result = result.replace("mailto:", "", true)
        val elements = result.split("?")
        if (elements.isEmpty()) return
        requireView().findViewById<TextView>(ViewIds.textEmail).text = elements[0].trim()
        if (elements.size < 2) return
        elements[1].split("&").forEach {
            if (it.startsWith("subject=", true)) {
                // 8 and 5 are the lengths of "subject=" and "body=", so "subject=Hi" gives "Hi".
                // The value is shown exactly as written.
                requireView().findViewById<TextView>(ViewIds.textSubject).text = it.substring(8, it.length)
            } else if (it.startsWith("body=", true)) {
                requireView().findViewById<TextView>(ViewIds.textContent).text = it.substring(5, it.length)
            }
        }
    }

    /**
     * Parses a result of the form:
     * matmsg:TO:<address>;SUB:<subject>;BODY:<body>;;
     * */
    private fun parseMatmsg() {
        result = result.replace("matmsg:", "", true)
        val elements = result.split(";")
        if (elements.isEmpty()) return
        for (element in elements) {
            // Split on the first colon only, so a value keeps any later colons.
            val item = element.split(":", limit = 2)
            if (item.size < 2) continue
            val type = item[0]
            // Field names match ignoring case, and when a name repeats, a later entry overwrites
            // an earlier one.
            if (type.equals("TO", true)) {
                requireView().findViewById<TextView>(ViewIds.textEmail).text = item[1].trim()
            } else if (type.equals("SUB", true)) {
                requireView().findViewById<TextView>(ViewIds.textSubject).text = item[1].trim()
            } else if (type.equals("BODY", true)) {
                requireView().findViewById<TextView>(ViewIds.textContent).text = item[1].trim()
            }
        }
    }


    private fun initNothing() {
    }
}
