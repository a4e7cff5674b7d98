/*
 * Sealed marker interface implemented by Folder and CameraFolder in this package.
 */
package app.picker.model

public sealed interface MediaItem
