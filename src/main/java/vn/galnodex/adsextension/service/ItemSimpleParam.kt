/*
 * Holds one key/value pair that Gson fills from the JSON fields "key" and "value" and that can
 * travel inside an Android Parcel, written and rebuilt through CREATOR.
 */
package vn.galnodex.adsextension.service

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ItemSimpleParam(
    @field:SerializedName("key") private val key: String?,
    @field:SerializedName("value") val value: String?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(key)
        dest.writeString(value)
    }

    class ParamCreator : Parcelable.Creator<ItemSimpleParam> {
        override fun createFromParcel(source: Parcel): ItemSimpleParam {
            // Reads must follow the write order in writeToParcel, key first then value, or the two
            // fields come back swapped.
            return ItemSimpleParam(source.readString(),
                source.readString())
        }

        override fun newArray(size: Int): Array<ItemSimpleParam?> {
            return arrayOfNulls<ItemSimpleParam>(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ItemSimpleParam> = ParamCreator()
    }
}
