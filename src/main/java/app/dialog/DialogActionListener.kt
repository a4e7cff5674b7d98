package app.dialog

/** The two buttons of UiHelper's message dialog: left (close) and right (confirm). */
interface DialogActionListener {
    fun onLeftClick()
    fun onRightClick()
}
