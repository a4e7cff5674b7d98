/*
 * Lists the states an upload can be in; toString returns the constant's name.
 */
package app.picker.model

enum class UploadStatus(value: String) {

    PENDING("PENDING"),

    POSTING("POSTING"),

    OK("OK"),

    VALIDATION_ERROR("VALIDATION_ERROR"),

    NETWORK_ERROR("NETWORK_ERROR");

    override fun toString(): String = name

    companion object
}
