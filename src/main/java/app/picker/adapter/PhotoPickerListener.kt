/*
 * Callbacks for a tapped photo and its position, the camera, or the gallery.
 */
package app.picker.adapter

import app.picker.model.Photo

interface PhotoPickerListener {
    fun onPhotoClick(photo: Photo, position: Int)
    fun onCameraClick()
    fun onGalleryClick()
}
