/*
 * Serializable media item for the camera album, starting with folder id "-1" and an empty photo
 * list; equality and hashing use only folderId, so photo contents never affect comparisons.
 */
package app.picker.model

import java.io.Serializable

public class CameraFolder() : MediaItem, Serializable {

    private var name: String = "Camera"
    private var folderId: String? = "-1"

    private var photos: MutableList<Photo> = mutableListOf()

    public override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || CameraFolder::class.java != other::class.java) return false
        val bucket = other as CameraFolder
        return if (folderId == null) bucket.folderId == null else folderId == bucket.folderId
    }

    public override fun hashCode(): Int = folderId.hashCode()
}
