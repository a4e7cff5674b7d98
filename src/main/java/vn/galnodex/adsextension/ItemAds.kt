/*
 * Holds one ad entry that Gson fills from JSON under the serialized names, and lets it travel
 * between Android components as a Parcelable. writeToParcel writes fields in a fixed order and
 * createFromParcel must read them back in that same order. Nullable number and boolean fields are
 * each written as a presence int, 0 for null and 1 otherwise, followed by the value, with booleans
 * stored as ints. The showing field has no serialized name, so Gson matches it by its own name.
 */
package vn.galnodex.adsextension

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ItemAds(
    @SerializedName("id")
    val id: String?,
    @SerializedName("type")
    val type: String?,
    @SerializedName("name")
    var name: String?,
    @SerializedName("is_skip")
    var skip: Boolean?,
    @SerializedName("skip")
    var skipTime: Long?,
    @SerializedName("file_link")
    var fileLink: String?,
    @SerializedName("link")
    var link: String?,
    @SerializedName("duration")
    var duration: Long?,
    @SerializedName("start_time")
    var startTime: Long?,
    var showing: Boolean?
) : Parcelable  {
    companion object CREATOR : Parcelable.Creator<ItemAds> {
        override fun createFromParcel(parcel: Parcel): ItemAds {
            // Reads must mirror writeToParcel exactly; reordering or dropping one read shifts
            // every later field.
            return ItemAds(
                id = parcel.readString(),
                type = parcel.readString(),
                name = parcel.readString(),

                skip = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                skipTime = if (parcel.readInt() == 0) null else parcel.readLong(),
                fileLink = parcel.readString(),
                link = parcel.readString(),

                duration = if (parcel.readInt() == 0) null else parcel.readLong(),
                startTime = if (parcel.readInt() == 0) null else parcel.readLong(),
                showing = if (parcel.readInt() == 0) null else parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<ItemAds?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0

    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(type)
        out.writeString(name)

        // A set Boolean takes two ints and a null one takes a single int; for example, skip = true
        // writes 1 then 1.
        if (skip == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (skip == true) 1 else 0)
        }

        if (skipTime == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // The !! is needed because Kotlin cannot smart-cast a mutable property after its null
            // check.
            out.writeLong(skipTime!!)
        }

        out.writeString(fileLink)
        out.writeString(link)

        if (duration == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(duration!!)
        }

        if (startTime == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(startTime!!)
        }

        if (showing == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (showing == true) 1 else 0)
        }

    }
}
