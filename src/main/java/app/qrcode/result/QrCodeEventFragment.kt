/*
 * Shows a calendar event read from the parent result fragment's scanned text and lets the user
 * hand it to a calendar app. After the view exists, the parent's text is parsed line by line into
 * the title, description, location and date views. The insert intent later reads those displayed
 * views, not the raw text. Adding the event needs the write-calendar permission: without it the
 * request goes through the base class's permission flow, and the listener repeats the insert once
 * access is granted.
 */
package app.qrcode.result

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.provider.CalendarContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.R
import app.menu.PermissionSheet
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Scanner

class QrCodeEventFragment : BaseQrCodeResultFragment() {

    /**
     * Raw scanned text, assigned only when the parent is a QrCodeResultFragment.
     */
    lateinit var result: String
    private var source: String? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = inflater.inflate(R.layout.fragment_qr_code_result_event, container, false)
        return binding
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs here rather than in onCreateView because parsing and button binding look up views
        // through requireView, which needs the created view.
        initContent()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun initContent() {
        setupHeader()
        loadParentResult()
        bindConfirmButton()
    }

    private fun setupHeader() {
    }

    private fun loadParentResult() {
        (parentFragment as? QrCodeResultFragment)?.let { parent ->
            result = parent.data
            source = parent.bitmap
            parseEventFields()
        }
    }

    /**
     * Lines are matched by case-insensitive prefix, and the text after the prefix is shown:
     * "summary:Team sync" gives "Team sync". Lines with no known prefix are skipped, and a later
     * line with the same prefix replaces the earlier value.
     */
    private fun parseEventFields() {
        showRawData(requireContext(), source, result)
        val sc = Scanner(result)
        while(sc.hasNextLine()) {
            val s = sc.nextLine()
            if (s.startsWith("SUMMARY:", true)) {
                requireView().findViewById<TextView>(R.id.textTitle).text = s.substring(8, s.length)
                continue
            }
            if (s.startsWith("DESCRIPTION:", true)) {
                requireView().findViewById<TextView>(R.id.textDescription).text = s.substring(12, s.length)
                continue
            }
            if (s.startsWith("LOCATION:", true)) {
                requireView().findViewById<TextView>(R.id.textLocation).text = s.substring(9, s.length)
                continue
            }
            if (s.startsWith("DTSTART:", true)) {
                requireView().findViewById<TextView>(R.id.textDateStart).text = formatDate(s.substring(8, s.length))
                continue
            }
            if (s.startsWith("DTEND:", true)) {
                requireView().findViewById<TextView>(R.id.textDateEnd).text = formatDate(s.substring(6, s.length))
                continue
            }
        }
    }

    /**
     * Reads back the displayed views, so the intent carries exactly what the user sees.
     */
    private fun insertCalendarEvent() {
        if (!isPermissionGranted(Manifest.permission.WRITE_CALENDAR)) {
            addPermission(Manifest.permission.WRITE_CALENDAR)
            return
        }
        var dateStart = requireView().findViewById<TextView>(R.id.textDateStart).text.toString()
        var dateEnd = requireView().findViewById<TextView>(R.id.textDateEnd).text.toString()
        // A 10-character value, a day, month and year with no time, gets " 00:00" appended so it
        // fits the "dd/MM/yyyy HH:mm" pattern below and starts at midnight.
        if (dateStart.length == 10)
            dateStart += " 00:00"
        if (dateEnd.length == 10)
            dateEnd += " 00:00"
        val ft = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
        val intent = Intent(Intent.ACTION_INSERT)
        with(intent) {
            setData(CalendarContract.Events.CONTENT_URI)
            // An empty date view adds no time extra, leaving that time to the calendar app.
            if (dateStart.isNotEmpty()) {
                putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, ft.parse(dateStart)?.time)
            }
            if (dateEnd.isNotEmpty()) {
                putExtra(CalendarContract.EXTRA_EVENT_END_TIME, ft.parse(dateEnd)?.time)
            }
            putExtra(CalendarContract.Events.TITLE, requireView().findViewById<TextView>(R.id.textTitle).text.toString())
            putExtra(CalendarContract.Events.DESCRIPTION, requireView().findViewById<TextView>(R.id.textDescription).text.toString())
            putExtra(CalendarContract.Events.EVENT_LOCATION, requireView().findViewById<TextView>(R.id.textLocation).text.toString())
        }
        startActivity(intent)
    }

    private fun bindConfirmButton() {
        requireView().findViewById<TextView>(R.id.buttonConfirm).setOnClickListener { insertCalendarEvent() }
        // Repeats the insert when the permission sheet reports the grant, so the user need not tap
        // the button again.
        resultListener = object : PermissionSheet.PermissionListener {
            override fun onGranted() = insertCalendarEvent()
        }
    }
}
