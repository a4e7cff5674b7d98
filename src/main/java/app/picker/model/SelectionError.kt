/*
 * Models the ways a media selection can be rejected as a closed set of cases. Each case fixes its
 * own private numeric code and carries a message. Only the width, height and ratio cases also
 * carry a value string.
 */
package app.picker.model

sealed class SelectionError(
    private val code: Int,
    open val message: String,
    open val value: String = "",
) {

    /**
     * The four count-limit cases keep their limit in their own field and leave value at its empty
     * default.
     */
    data class MinVideoSelection(val minSelectionLimit: Int, override val message: String) : SelectionError(1, message)
    data class MaxVideoSelection(val maxSelectionLimit: Int, override val message: String) : SelectionError(2, message)
    data class MinPhotoSelection(val minSelectionLimit: Int, override val message: String) : SelectionError(3, message)
    data class MaxPhotoSelection(val maxSelectionLimit: Int, override val message: String) : SelectionError(4, message)

    data class MinWidth(override val message: String, override val value: String) :
        SelectionError(5, message, value)

    data class MinHeight(override val message: String, override val value: String) :
        SelectionError(6, message, value)

    data class MaxRatio(override val message: String, override val value: String) :
        SelectionError(7, message, value)

}
