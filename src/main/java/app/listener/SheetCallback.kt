package app.listener

/** Told when a permission sheet's dialog is created and when it is dismissed. */
interface SheetCallback {
    fun onDialogCreated()
    fun onDismiss()
}
