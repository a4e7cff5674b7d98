/*
 * Represents a category entry that Gson parses and that Android components pass to each other as a
 * Parcelable. Nullable ints are encoded with a presence flag and strings are written directly.
 * CategoryCreator must consume the parcel in exactly the order writeToParcel produced it.
 */
package vn.go.fenvibex.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ItemCategory(
        @SerializedName("id") val id: Int?,
        @SerializedName("type") val type: Int?,
        @SerializedName("contentType") var contentType: String?,
        @SerializedName("name") var name: String?,
        @SerializedName("background") var background: String?,
        @SerializedName("data") var data: String?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A plain Int cannot be null in a Parcel, so a 0 or 1 flag comes first. For example, id =
        // 5 writes 1 then 5, while a null id writes only 0.
        if (id == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(id)
        }
        if (type == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(type)
        }
        dest.writeString(contentType)
        dest.writeString(name)
        dest.writeString(background)
        dest.writeString(data)
    }

    class CategoryCreator : Parcelable.Creator<ItemCategory> {
        override fun createFromParcel(parcel: Parcel): ItemCategory {
            // In each flag expression, the inner readInt runs only when the flag was nonzero. This
            // keeps the reads aligned with the optional value that was written.
            return ItemCategory(
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ItemCategory?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ItemCategory> = CategoryCreator()
    }
}
