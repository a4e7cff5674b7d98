/*
 * The gallery picker's settings: the application context and FileProvider authority, what it
 * shows (photos, videos, labels, style, photo tag), the selection limits and rules, and an
 * optional folder the videos are taken from. Built with GalleryConfig.Builder.
 */
package gallery

import android.app.Application
import android.content.Context
import app.picker.model.MediaValidation
import app.picker.model.PhotoTag
import app.picker.model.SelectionError
import gallery.callback.GalleryCallback

class GalleryConfig private constructor(
    val applicationContext: Context,
    val authority: String,
    val callback: GalleryCallback,
    val photosEnabled: Boolean,
    val videosEnabled: Boolean,
    val viewConfig: ViewConfig,
    val validation: MediaValidation,
    val photoTag: PhotoTag,
    val videoFilter: VideoFilter
) {
    /**
     * The same context as applicationContext, under a second name.
     */
    val appContext: Context
        get() = applicationContext

    /**
     * Built anew on each read from validation: the rules plus the max-photo bound, given as
     * message and count. With no max-photo rule the count is Int.MAX_VALUE.
     */
    val selectionConfig: SelectionConfig
        get() = SelectionConfig(
            validation.rules,
            Limit(validation.maxPhotoSelectionError.code, validation.maxPhotoSelectionError.limit)
        )

    data class Labels(val galleryFolderLabel: String, val homeFolderLabel: String)

    data class ViewConfig(val labels: Labels, val style: Style) {
        enum class Style { DEFAULT }
    }

    data class VideoFilter(val isEnabled: Boolean, val folder: String)

    /**
     * message comes before maxCount, the reverse of the order in MediaValidation.Bound(limit,
     * code).
     */
    data class Limit(val message: String, val maxCount: Int)

    data class SelectionConfig(val rules: List<SelectionError>, val limit: Limit)

    /**
     * application, authority and callback are required; every other setting has a default below
     * and can be changed with the chained setters in any order.
     */
    class Builder(private val application: Application, private val authority: String, private val callback: GalleryCallback) {
        private var photosEnabled = true
        private var videosEnabled = true
        private var labels = Labels("", "")
        private var style = ViewConfig.Style.DEFAULT
        /**
         * An empty rule set, so every bound allows any count.
         */
        private var validation = MediaValidation.Builder().build()
        private var photoTag = PhotoTag()
        private var videoFilter = VideoFilter(false, "")

        fun photosEnabled(enabled: Boolean) = apply { photosEnabled = enabled }
        fun videosEnabled(enabled: Boolean) = apply { videosEnabled = enabled }
        fun labels(labels: Labels) = apply { this.labels = labels }
        fun style(style: ViewConfig.Style) = apply { this.style = style }
        fun validation(validation: MediaValidation) = apply { this.validation = validation }
        fun photoTag(photoTag: PhotoTag) = apply { this.photoTag = photoTag }
        fun videoFilter(videoFilter: VideoFilter) = apply { this.videoFilter = videoFilter }

        /**
         * Stores the application's context rather than the Application itself, and combines labels
         * and style into one ViewConfig.
         */
        fun build() = GalleryConfig(
            application.applicationContext, authority, callback, photosEnabled, videosEnabled,
            ViewConfig(labels, style), validation, photoTag, videoFilter
        )
    }
}
