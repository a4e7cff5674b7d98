/*
 * Groups media items under a bucket id and display name, appending photos in call order. Equality
 * and hashing use only the bucket id, so a freshly built Folder can serve as a lookup key for an
 * existing one in a set.
 */
package app.picker.model

import java.io.Serializable

public class Folder : MediaItem, Serializable {
    private val bucketId: String?
    internal val displayName: String?
    internal val items: MutableList<MediaItem> = mutableListOf()

    public constructor(bucketId: String?, displayName: String?) {
        this.bucketId = bucketId
        this.displayName = displayName
    }

    internal fun addPhoto(photo: Photo) {
        items.add(photo)
    }

    /**
     * Returns the first item added; indexing an empty list throws, so check hasPhotos first.
     */
    internal fun getCover(): MediaItem? {
        return items[0]
    }

    internal fun hasPhotos(): Boolean {
        return items.isNotEmpty()
    }

    public override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || Folder::class.java != other::class.java) return false
        val bucket = other as Folder
        return if (bucketId == null) bucket.bucketId == null else bucketId == bucket.bucketId
    }

    public override fun hashCode(): Int = bucketId.hashCode()

    internal companion object {
        fun createFoldersAlbum(): Folder = Folder("Folders", "")
    }
}
