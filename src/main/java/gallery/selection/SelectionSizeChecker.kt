/*
 * Checks counts of selected images and videos against the minimum and maximum limits in a
 * MediaValidation, returning that limit's error code or an empty string when the count is in
 * range. getSizeError picks which error to report from the imagesOnly and videosOnly flags, while
 * the boolean helpers treat an empty result as valid.
 */
package gallery.selection

import app.picker.model.MediaValidation

internal class SelectionSizeChecker(
    private val validation: MediaValidation
) {

    private fun getImageSizeError(imageSize: Int): String {
        val minPhotoError = validation.minPhotoSelectionError
        val maxPhotoError = validation.maxPhotoSelectionError

        // The minimum is checked first. With a minimum of 1 and a maximum of 10, a count of 0
        // returns the min code, 11 returns the max code, and 5 returns "".
        return when {
            minPhotoError.limit > imageSize -> {
                minPhotoError.code
            }
            maxPhotoError.limit < imageSize -> {
                maxPhotoError.code
            }
            else -> {
                ""
            }
        }
    }

    private fun getVideoSizeError(videoSize: Int): String {
        val minVideoError = validation.minVideoSelectionError
        val maxVideoError = validation.maxVideoSelectionError

        return when {
            minVideoError.limit > videoSize -> {
                minVideoError.code
            }
            maxVideoError.limit < videoSize -> {
                maxVideoError.code
            }
            else -> {
                ""
            }
        }
    }

    fun getSizeError(
        selectedMediaSizes: kotlin.Pair<Int, Int>,
        imagesOnly: Boolean,
        videosOnly: Boolean,
    ): String {
        val (imagesCount, videosCount) = selectedMediaSizes
        val imageError = getImageSizeError(imagesCount)
        val videoError = getVideoSizeError(videosCount)

        // imagesOnly wins when both flags are set; otherwise the image error takes priority, and
        // the video error is reported only when the images are valid.
        if (imagesOnly) return imageError
        if (videosOnly) return videoError

        return imageError.ifEmpty { videoError }
    }

    fun isImageSizeValid(imageSize: Int): Boolean {
        return getImageSizeError(imageSize).isEmpty()
    }

    fun areSizesValid(selectedMediaSizes: kotlin.Pair<Int, Int>): Boolean {
        val (imagesCount, videosCount) = selectedMediaSizes
        return getImageSizeError(imagesCount).isEmpty() &&
                getVideoSizeError(videosCount).isEmpty()

    }


}
