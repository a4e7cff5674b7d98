package app.listener

/** Told the background image (drawable id) of the day now shown in the calendar pager. */
interface DateSelectionListener {
    fun onDateSelected(image: Int?)
}
