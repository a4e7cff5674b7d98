/*
 * Shows the parent result fragment's scanned content unchanged as plain text, after passing it and
 * its source to showRawData.
 */
package app.qrcode.result

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.R

class QrCodeTextFragment : BaseQrCodeResultFragment() {

    /**
     * Assigned only when the parent is a QrCodeResultFragment, and read by showText.
     */
    lateinit var result: String
    private var source: String? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = inflater.inflate(R.layout.fragment_qr_code_result_text, container, false)
        return binding
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after the view exists because showText reaches its view through requireView.
        initContent()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun initContent() {
        setupHeader()
        loadParentResult()
    }

    private fun setupHeader() {
    }

    private fun loadParentResult() {
        (parentFragment as? QrCodeResultFragment)?.let { parent ->
            result = parent.data
            source = parent.bitmap
            showText()
        }
    }

    /**
     * The whole string goes into one view with no parsing, so line breaks and any scheme prefix
     * are shown as scanned.
     */
    private fun showText() {
        showRawData(requireContext(), source, result)
        requireView().findViewById<TextView>(R.id.textContent).apply {
            text = result
        }
    }

}
