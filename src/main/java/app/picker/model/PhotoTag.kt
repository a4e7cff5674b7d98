package app.picker.model

/**
 * Used to allow the consumer to show tags on top of photo
 */
public data class PhotoTag(
    val shouldShowPhotoTag: Boolean = false,
    val photoTagText: String = ""
)
