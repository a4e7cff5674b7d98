/*
 * Shows an SMS recipient and message from the parent result fragment's scanned text and sends them
 * through UiHelper. Parsing removes the smsto scheme, then takes the text up to the first colon as
 * the number and everything after it as the message, filling two views. The send button reads both
 * views back and trims them, so they are passed on exactly as displayed.
 */
package app.qrcode.result

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.R
import app.common.UiHelper

class QrCodeSmsFragment : BaseQrCodeResultFragment() {

    lateinit var result: String
    private var source: String? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = inflater.inflate(R.layout.fragment_qr_code_result_sms, container, false)
        return binding
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initContent()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun initContent() {
        setupHeader()
        loadParentResult()
        bindSmsButton()
    }

    private fun setupHeader() {
    }

    private fun loadParentResult() {
        (parentFragment as? QrCodeResultFragment)?.let { parent ->
            result = parent.data
            source = parent.bitmap
            parseSms()
        }
    }

    private fun bindSmsButton() {
        requireView().findViewById<TextView>(R.id.buttonSms).setOnClickListener {
            UiHelper.sendSms(requireContext(), requireView().findViewById<TextView>(R.id.textPhone).text.toString().trim(),
                requireView().findViewById<TextView>(R.id.textContent).text.toString().trim())
        }
    }

    /**
     * "SMSTO:12345:Hi: there" yields the number "12345" and the message "Hi: there". Colons inside
     * the message survive because the message is cut from the whole string, not from the split
     * pieces.
     */
    private fun parseSms() {
        showRawData(requireContext(), source, result)
        result = result.replace("smsto:", "", true)
        val params = result.split(":")
        if (params.isEmpty())
            return

        // With only "12345", minOf(6, 5) picks 5, so the message becomes empty instead of the
        // substring going out of range.
        params[0].apply {
            requireView().findViewById<TextView>(R.id.textPhone).text = this
            // A code without a message has no ":" after the number
            requireView().findViewById<TextView>(R.id.textContent).text = result.substring(minOf(this.length + 1, result.length), result.length)
        }
    }

}
