/*
 * Decides whether a photo may join the selection. validate first checks the selected count against
 * the configured limit. Only while room remains does checkPhoto ask findFailedRule for the first
 * configured rule that the photo's path fails. The Invalid message comes from that rule, or from
 * the limit when the count is the reason.
 */
package app.photo.validation

import app.picker.model.Photo
import app.picker.model.SelectionError
import gallery.Gallery
import gallery.media.MediaDimensions
import kotlin.math.max
import kotlin.math.min

class PhotoValidator {
    /**
     * Checks the photo's file against the selection rules; on failure the error
     * carries the code of the first rule that is not met.
     */
    private fun checkPhoto(postingDrafPhoto: Photo, result: Boolean): Pair<Boolean, Throwable?> {
        var result = result
        var error: Throwable? = PhotoException("")
        val failedRule = findFailedRule(postingDrafPhoto.path)
        if (failedRule != null) {
            result = false
            error = PhotoException(failedRule.message)
        }
        return Pair(result, error)
    }

    private fun matchesRule(path: String?, rule: SelectionError): Boolean {
        // A photo without a path passes every rule, so only the count check can stop it.
        if (path == null) return true

        return when (rule) {
            is SelectionError.MinWidth -> MediaDimensions.width(path) >= rule.value.toInt()
            is SelectionError.MinHeight -> MediaDimensions.height(path) >= rule.value.toInt()
            is SelectionError.MaxRatio -> isWithinAspectRatio(
                MediaDimensions.width(path),
                MediaDimensions.height(path),
                rule.value.toDouble()
            )

            else -> true
        }
    }

    private fun findFailedRule(path: String?): SelectionError? {
        // Rules are tried in list order, so the first failing rule decides the reported message.
        return Gallery.galleryConfig.selectionConfig.rules.firstOrNull { rule ->
            !matchesRule(path, rule)
        }
    }


    /**
     * Accepts the photo only while fewer items than allowed are selected and its file passes every rule.
     */

    fun validate(
        selectedItems: Int, postingDraftPhoto: Photo
    ): ValidationResult {
        var result = false
        var error: Throwable? = PhotoException(Gallery.galleryConfig.selectionConfig.limit.message)
        // With maxCount 10, selectedItems 9 still leads to the file checks, while 10 is rejected
        // with the limit message and the file is never read.
        if (selectedItems < Gallery.galleryConfig.selectionConfig.limit
                .maxCount
        ) {
            val checkResult = checkPhoto(
                postingDraftPhoto, true
            )
            result = checkResult.first
            error = checkResult.second
        }

        return if (result) {
            ValidationResult.Valid
        } else {
            ValidationResult.Invalid(error?.message ?: "Error adding Photo to the List.")
        }
    }


    private fun isWithinAspectRatio(width: Int, height: Int, rule: Double): Boolean {
        if (width == 0 || height == 0) return false

        // The longer side is divided by the shorter, so orientation does not matter: 1920x1080 and
        // 1080x1920 both give about 1.78 and pass a rule of 2.0.
        val ratio = max(width, height).toDouble() / min(width, height).toDouble()
        return ratio <= rule
    }

}
