/*
 * Keeps a gallery configuration across view lifecycle changes and hands out only its view
 * settings.
 */
package app.video.gallery

import androidx.lifecycle.ViewModel
import gallery.GalleryConfig

class GalleryConfigViewModel(private val galleryConfig: GalleryConfig) : ViewModel() {
    fun getViewConfig(): GalleryConfig.ViewConfig {
        return galleryConfig.viewConfig
    }
}
