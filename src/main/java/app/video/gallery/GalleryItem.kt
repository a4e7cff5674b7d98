/*
 * Marker type for entries in video gallery lists, such as VideoFile.
 */
package app.video.gallery

interface GalleryItem
