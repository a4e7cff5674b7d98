/*
 * Holds shared configuration; configure must run before appContext or authority are read, else
 * lateinit access throws.
 */
package gallery

import android.content.Context

internal object Gallery {
    lateinit var galleryConfig: GalleryConfig

    fun configure(galleryConfig: GalleryConfig) {
        this.galleryConfig = galleryConfig
    }

    val appContext: Context
        get() = galleryConfig.appContext

    val authority: String
        get() = galleryConfig.authority


}
