/*
 * Holds one key–value pair of nullable strings, which Gson maps from JSON through the key and
 * value names and which is parceled in that order.
 */
package vn.go.fenvibex.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ItemSimpleParam(
    @SerializedName("key") val key: String?,
    @SerializedName("value") val value: String?
) : Parcelable{
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(key)
        out.writeString(value)
    }
    class ItemSimpleParamCreator : Parcelable.Creator<ItemSimpleParam> {
        override fun createFromParcel(parcel: Parcel): ItemSimpleParam {
            // Reads key before value, the order writeToParcel wrote them in, and either may come
            // back null.
            return ItemSimpleParam(parcel.readString(), parcel.readString())
        }
        override fun newArray(size: Int): Array<ItemSimpleParam?> = arrayOfNulls(size)
    }
    override fun describeContents() = 0
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<ItemSimpleParam> = ItemSimpleParamCreator()
    }
}
