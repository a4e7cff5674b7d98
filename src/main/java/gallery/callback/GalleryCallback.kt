/*
 * What the host hears from the gallery picker.
 */
package gallery.callback

import app.picker.model.Photo
import app.video.gallery.VideoFile

interface GalleryCallback {
    fun onGalleryOpened()
    fun onPermissionDenied()
    fun onPermissionPermanentlyDenied()
    fun onSelectionCancelled()
    fun onSelectionCleared()
    fun onGalleryClosed()
    /**
     * Photos come first, then videos. Either list may be empty; the video grid always passes no
     * photos.
     */
    fun onMediaSelected(listOfSelectedPhotos: List<Photo>, listofSelectedVideos: List<VideoFile>)
}
