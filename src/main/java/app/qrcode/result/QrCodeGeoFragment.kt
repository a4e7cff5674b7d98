/*
 * Shows a geographic point from the parent result fragment's scanned text and opens it in a maps
 * app. Parsing strips the geo scheme and splits the rest into coordinates and an optional query,
 * which fill the latitude, longitude and parameter views. Opening the map rebuilds a geo URI from
 * the stripped result, while directions are built from the displayed latitude and longitude. Both
 * actions target one fixed maps package and do nothing if no activity can handle the intent.
 */
package app.qrcode.result

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.R

class QrCodeGeoFragment : BaseQrCodeResultFragment() {

    lateinit var result: String
    private var source: String? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = inflater.inflate(R.layout.fragment_qr_code_result_geo_point, container, false)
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
        bindButtons()
    }

    private fun setupHeader() {
    }

    private fun loadParentResult() {
        (parentFragment as? QrCodeResultFragment)?.let { parent ->
            result = parent.data
            source = parent.bitmap
            parseGeoPoint()
        }
    }

    private fun bindButtons() {
        requireView().findViewById<TextView>(R.id.buttonMap).setOnClickListener { openMap() }
        requireView().findViewById<TextView>(R.id.buttonDirections).setOnClickListener { launchDirections() }
    }

    private fun openMap() {
        // The scheme was stripped during parsing, so it is added back here: "48.85,2.35?q=cafe"
        // becomes "geo:48.85,2.35?q=cafe".
        val gmmIntentUri = Uri.parse("geo:$result")
        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
        mapIntent.setPackage("com.google.android.apps.maps")
        // With no matching activity the tap is ignored, rather than starting an intent nothing can
        // handle.
        if (mapIntent.resolveActivity(requireActivity().packageManager) != null) {
            startActivity(mapIntent)
        }
    }

    private fun launchDirections() {
        val gmmIntentUri = Uri.parse("google.navigation:q=${requireView().findViewById<TextView>(R.id.textLatitude).text},${requireView().findViewById<TextView>(R.id.textLongitude).text}")
        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
        mapIntent.setPackage("com.google.android.apps.maps")
        if (mapIntent.resolveActivity(requireActivity().packageManager) != null) {
            startActivity(mapIntent)
        }
    }

    /**
     * For "geo:48.85,2.35?q=cafe" the latitude is "48.85", the longitude "2.35" and the parameter
     * "q=cafe". The scheme match ignores case and removes the scheme wherever it occurs.
     */
    private fun parseGeoPoint() {
        showRawData(requireContext(), source, result)
        result = result.replace("geo:", "", true)
        val params = result.split("?")
        if (params.isEmpty())
            return
        val gps = params[0].split(",")
        requireView().findViewById<TextView>(R.id.textLatitude).text = gps[0]
        // A value with no comma leaves the longitude view unchanged.
        if (gps.size > 1) {
            requireView().findViewById<TextView>(R.id.textLongitude).text = gps[1]
        }
        if (params.size < 2)
            return
        // Only the text between the first and second "?" is shown.
        requireView().findViewById<TextView>(R.id.textParam).text = params[1]
    }
}
