/*
 * A photo of the picker: a local file (path) or a remote one (url). Built with Photo.Builder.
 */
package app.picker.model

import java.io.Serializable

class Photo private constructor(
    val id: Long,
    val path: String?,
    val name: String,
    val url: String?,
    val size: Int
) : MediaItem, Serializable {

    /**
     * Remote only when a url is set and there is no local path, so a photo with both counts as
     * local.
     */
    fun isRemote(): Boolean = !url.isNullOrEmpty() && path.isNullOrEmpty()

    fun isLocalFile(): Boolean = !path.isNullOrEmpty()

    /**
     * Equal photos share id and path. hashCode uses id alone, which stays consistent because equal
     * photos always have equal ids.
     */
    override fun equals(other: Any?): Boolean = other is Photo && other.id == id && other.path == path

    override fun hashCode(): Int = id.hashCode()

    class Builder {
        private var id: Long = 0
        private var path: String? = null
        private var name: String = ""
        private var url: String? = null
        private var size: Int = 0

        fun id(id: Long) = apply { this.id = id }
        fun path(path: String?) = apply { this.path = path }
        fun name(name: String) = apply { this.name = name }
        fun fullPhotoUrl(url: String?) = apply { this.url = url }
        fun size(size: Int) = apply { this.size = size }
        // Fields that were never set keep their defaults: id 0, no path or url, size 0.
        fun build() = Photo(id, path, name, url, size)
    }
}
