/*
 * Models a named, typed gold price listing with an update time and a list of ItemGoldPrice rows.
 * Gson fills it from JSON through the SerializedName keys, and it moves between Android components
 * as a Parcelable. The three strings go straight into the Parcel. The price list is written as a
 * 0/1 presence flag, then a count, then each row inline, and is read back through
 * ItemGoldPrice.CREATOR in the same order.
 */
package vn.go.fenvibex.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ItemGold(
    @SerializedName("type") val type: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("updateTime") val updateTime: String?,
    @SerializedName("data") val data: ArrayList<ItemGoldPrice>?
) : Parcelable{
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(type)
        out.writeString(name)
        out.writeString(updateTime)

        val your = data
        if (your == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // A null list writes only 0, while an empty list writes 1 and 0 and reads back as an
            // empty ArrayList.
            out.writeInt(your.size)
            for (item in your) {
                item.writeToParcel(out, flags)
            }
        }
    }
    class ItemGoldCreator : Parcelable.Creator<ItemGold> {
        override fun createFromParcel(parcel: Parcel): ItemGold {
            val type = parcel.readString()
            val name = parcel.readString()
            val updateTime = parcel.readString()
            val data = if (parcel.readInt() == 0) null else {
                val _tempArray = ArrayList<ItemGoldPrice>()
                val _size = parcel.readInt()

                for (idx in 0 until _size) {
                    _tempArray.add(ItemGoldPrice.CREATOR.createFromParcel(parcel))
                }

                _tempArray
            }
            return ItemGold(type, name, updateTime, data)
        }
        override fun newArray(size: Int): Array<ItemGold?> = arrayOfNulls(size)
    }
    override fun describeContents() = 0
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<ItemGold> = ItemGoldCreator()
    }
}
