/*
 * Callback for a chosen GalleryItem folder, and for a reset.
 */
package app.picker.adapter

import app.video.gallery.GalleryItem

interface FolderChangeListener {
    fun onFolderSelected(bucket: GalleryItem)
    fun onReset()

}
