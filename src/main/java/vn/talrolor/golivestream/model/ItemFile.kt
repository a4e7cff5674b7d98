/*
 * Holds one media file entry that Gson can fill from the JSON keys in its SerializedName
 * annotations and that Android can pass between components as a Parcelable. writeToParcel writes
 * the twelve constructor values in constructor order, and ItemFileCreator reads them back in that
 * same order to rebuild the object, so both lists must change together. equals, hashCode and
 * toString use every one of those values.
 */
package vn.talrolor.golivestream.model

import android.graphics.Bitmap
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * fileUri, date, bitmap and selected carry no SerializedName, so Gson matches them by field name.
 * Because image and selected are var, setting either one changes equality and the hash while the
 * object sits in a HashSet or is a HashMap key.
 */
class ItemFile(
    @field:SerializedName("id") val fileId: String?,
    @field:SerializedName("type") private val fileType: Int,
    @field:SerializedName("name") val title: String,
    private val fileUri: Uri?,
    @field:SerializedName("file_link") val filePath: String?,
    @field:SerializedName("created_at") val createdAt: Long,
    private val date: String?,
    val bitmap: Bitmap?,
    @field:SerializedName("duration") val duration: Long,
    @field:SerializedName("size") val fileSize: Long,
    @field:SerializedName("image") var image: String?,
    var selected: Boolean
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ItemFile) return false

        if (fileId != other.fileId) return false
        if (fileType != other.fileType) return false
        if (title != other.title) return false
        if (fileUri != other.fileUri) return false
        if (filePath != other.filePath) return false
        if (createdAt != other.createdAt) return false
        if (date != other.date) return false
        if (bitmap != other.bitmap) return false
        if (duration != other.duration) return false
        if (fileSize != other.fileSize) return false
        if (image != other.image) return false
        if (selected != other.selected) return false

        return true
    }

    override fun hashCode(): Int {
        var result = fileId?.hashCode() ?: 0
        result = 31 * result + fileType
        result = 31 * result + title.hashCode()
        result = 31 * result + (fileUri?.hashCode() ?: 0)
        result = 31 * result + (filePath?.hashCode() ?: 0)
        result = 31 * result + createdAt.hashCode()
        result = 31 * result + (date?.hashCode() ?: 0)
        result = 31 * result + (bitmap?.hashCode() ?: 0)
        result = 31 * result + duration.hashCode()
        result = 31 * result + fileSize.hashCode()
        result = 31 * result + (image?.hashCode() ?: 0)
        // A Boolean adds 1 for true and 0 for false, the same 1/0 encoding the parcel uses.
        result = 31 * result + (if (selected) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "ItemFile(" +
                "id=$fileId, " +
                "type=$fileType, " +
                "title=$title, " +
                "fileUri=$fileUri, " +
                "filePath=$filePath, " +
                "dateLong=$createdAt, " +
                "date=$date, " +
                "bitmap=$bitmap, " +
                "duration=$duration, " +
                "size=$fileSize, " +
                "image=$image, " +
                "selected=$selected" +
                ")"
    }

    /**
     * Nullable strings and parcelables are written with a null marker, so the matching read
     * returns null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeString(fileId)
            writeInt(fileType)
            writeString(title)
            writeParcelable(fileUri, flags)
            writeString(filePath)
            writeLong(createdAt)
            writeString(date)
            writeParcelable(bitmap, flags)
            writeLong(duration)
            writeLong(fileSize)
            writeString(image)
            writeInt(if (selected) 1 else 0)
        }
    }

    class ItemFileCreator : Parcelable.Creator<ItemFile> {
        override fun createFromParcel(src: Parcel): ItemFile {
            return src.run {
                // Each read takes the next slot, so this argument order must mirror writeToParcel
                // exactly. The !! on title throws if that slot holds null, and selected is true
                // for any nonzero int.
                ItemFile(
                    readString(), readInt(), readString()!!,
                    readParcelable(ItemFile::class.java.classLoader),
                    readString(), readLong(), readString(),
                    readParcelable(ItemFile::class.java.classLoader),
                    readLong(), readLong(), readString(),
                    readInt() != 0
                )
            }
        }

        override fun newArray(size: Int): Array<ItemFile?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Android looks up a static CREATOR field to unparcel, and this named companion supplies it by
     * forwarding both methods to an ItemFileCreator.
     */
    companion object CREATOR : Parcelable.Creator<ItemFile> by ItemFileCreator()

}
