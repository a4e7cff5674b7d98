/*
 * Shows a scanned web link. It takes the decoded text and image reference from the enclosing
 * QrCodeResultFragment, fills the shared raw-data area through the base class, and shows the link
 * underlined. Tapping the open button or the text opens the link, and all of this starts from
 * onViewCreated once the views exist.
 */
package app.qrcode.result

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.common.UiHelper
import app.R.layout as LayoutRes
import app.resource.ViewIds

class WebLinkResultFragment : BaseQrCodeResultFragment() {

    lateinit var result: String
    private var bitmap: String? = null

    private fun setupButtons() {
        (getCachedView(ViewIds.buttonOpen) as TextView).setOnClickListener {
            // The lambda reads result when it is tapped, not when the listener is set.
            UiHelper.openUrl(requireContext(), result)
        }

        (getCachedView(ViewIds.textContent) as TextView).setOnClickListener {
            UiHelper.openUrl(requireContext(), result)
        }
    }

    private fun readParentArguments() {
        val parent = parentFragment

        // The fields are only set when this fragment is hosted as a child of QrCodeResultFragment,
        // and content is shown here so that it runs after result is assigned.
        if (parent is QrCodeResultFragment) {
            result = parent.data
            bitmap = parent.bitmap

            showContent()
        }
    }

    private fun showContent() {
        val context = requireContext()

        showRawData(context, bitmap, result)

        setUnderlinedText(
            result,
            getCachedView(ViewIds.textContent) as TextView
        )

        // Link movement lets the text view respond to taps on link spans.
        enableLinks(getCachedView(ViewIds.textContent) as TextView)
    }

    private fun initViews() {

    }

    private fun setupHook() {
        initViews()
        readParentArguments()

        setupButtons()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(LayoutRes.fragment_qr_code_result_web_link, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupHook()
    }


}
