/*
 * Video entry for the gallery, with a mutable selection flag and a readable duration. Equality and
 * hash use only videoId, so sets treat entries with the same id as one item whatever their
 * selection state. The Uri and bitmap are transient, so Java serialization skips them.
 */
package app.video.gallery

import android.graphics.Bitmap
import android.net.Uri
import java.io.Serializable

class VideoFile(
    val videoId: Long,
    @field:Transient val contentUri: Uri,
    val name: String,
    val duration: Int,
    val size: Long,
    @field:Transient val thumbnailBit: Bitmap?,
    private val videoPath: String,
    private val thumbnailPath: String
) : GalleryItem, Serializable {

    var isSelected: Boolean = false


    fun formatDuration(): String {
        // duration is in milliseconds; for example, 3725000 gives 3725 s, which is 1 h, 2 min and
        // 5 s, formatted as 01 : 02 : 05.
        val totalSeconds = duration / 1000
        val hours = totalSeconds / 3600
        val minutes = totalSeconds % 3600 / 60
        val seconds = totalSeconds % 60
        var timeString = ""
        // Each part below 10 gets a leading zero, and hours of 100 or more print in full.
        if (hours < 10) timeString += "0"
        timeString = "$timeString$hours : "
        if (minutes < 10) timeString += "0"
        timeString = "$timeString$minutes : "
        if (seconds < 10) timeString += "0"
        timeString += seconds
        return timeString
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as VideoFile

        return videoId == other.videoId
    }


    override fun hashCode(): Int {
        return videoId.hashCode()
    }

    override fun toString(): String {
        return "VideoFile(" +
                "id=$videoId, " +
                "uri=$contentUri, " +
                "name=$name, " +
                "duration=$duration, " +
                "size=$size, " +
                "thumbnail=$thumbnailBit, " +
                "videoPath=$videoPath, " +
                "thumbnailPath=$thumbnailPath)"
    }

}
