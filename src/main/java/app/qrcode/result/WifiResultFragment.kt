/*
 * Shows a scanned Wi-Fi code. It pulls the decoded text and image reference from the enclosing
 * QrCodeResultFragment and shows the raw text with copy and share actions through the base class.
 * It then splits the payload into key:value fields and writes the network name, password, security
 * type and hidden flag into their text views. The work starts from onViewCreated via setupHook.
 */
package app.qrcode.result

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.R.layout as LayoutRes
import app.R.string as StringRes
import app.resource.ViewIds

class WifiResultFragment : BaseQrCodeResultFragment() {

    lateinit var result: String
    private var bitmap: String? = null

    private fun readParentArguments() {
        val parent = parentFragment

        if (parent is QrCodeResultFragment) {
            result = parent.data
            bitmap = parent.bitmap

            showWifiInfo()
        }
    }

    private fun showWifiInfo() {
        val context = requireContext()

        // Raw data is shown before result is rewritten below, so the copy and share actions get
        // the unmodified text.
        showRawData(context, bitmap, result)

        // Removes every wifi: occurrence regardless of case, leaving fields such as
        // S:name;T:WPA;P:secret;; to be split on semicolons.
        result = result.replace("wifi:", "", true)

        val list = result.split(";")

        if (list.isEmpty()) {
            return
        }

        list.forEach {
            // Each field is split on its first colon only, so the value keeps any later colons. An empty
            // trailing field, or one without a colon, gives fewer than two pieces and is skipped.
            val items = it.split(":", limit = 2)

            if (items.size < 2) {
                return@forEach
            }

            if (items[0].equals("S", true)) { // Name
                (
                    getCachedView(ViewIds.textName) as TextView
                ).text = items[1].trim()
            } else {
                if (items[0].equals("P", true)) { // Password
                    (
                        getCachedView(ViewIds.textPassword) as TextView
                    ).text = items[1].trim()
                } else {
                    if (items[0].equals("T", true)) { // Type
                        (
                            getCachedView(ViewIds.textType) as TextView
                        ).text = when {
                            // An open network marked nopass, in any case, is shown with the
                            // localized no string instead of the raw value.
                            items[1].trim().equals("nopass", true) -> getString(StringRes.no)
                            else -> items[1].trim()
                        }
                    } else {
                        if (items[0].equals("H", true)) { // Hidden
                            (
                                getCachedView(ViewIds.textHidden) as TextView
                            ).text = getString(when (items[1].trim()) {
                                "true" -> StringRes.hide
                                else -> StringRes.show
                            })
                        }
                    }
                }
            }
        }
    }

    private fun initViews() {

    }

    private fun setupButtons() {

    }

    private fun setupHook() {
        initViews()
        readParentArguments()
        setupButtons()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(LayoutRes.fragment_qr_code_result_wifi, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupHook()
    }


}
