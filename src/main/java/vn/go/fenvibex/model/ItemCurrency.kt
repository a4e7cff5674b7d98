/*
 * Groups a typed, named set of currency prices with an update time, read from JSON by Gson and
 * parcelled for Android components. Each nested ItemCurrencyPrice writes its fields straight into
 * this parcel and is read back through ItemCurrencyPrice.CREATOR, so that class's layout is part
 * of this one's.
 */
package vn.go.fenvibex.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ItemCurrency(
    @SerializedName("type")
    private val type: String?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("updateTime")
    val updateTime: String?,
    @SerializedName("data")
    val data: ArrayList<ItemCurrencyPrice>?
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ItemCurrency> = object : Parcelable.Creator<ItemCurrency> {
            override fun createFromParcel(parcel: Parcel): ItemCurrency {
                // For two prices the reader sees 1, then 2, then each price's fields in turn.
                return ItemCurrency(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (0 == parcel.readInt()) null else {
                        (0 until parcel.readInt()).mapTo(ArrayList()) {
                            ItemCurrencyPrice.CREATOR.createFromParcel(parcel)
                        }
                    }
                )
            }

            override fun newArray(size: Int): Array<ItemCurrency?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(type)
        writeString(name)
        writeString(updateTime)
        // A null list writes only 0, but an empty list writes 1 and 0 and comes back as an empty
        // ArrayList, so null and empty stay distinct.
        if (null == data) writeInt(0) else {
            writeInt(1)
            writeInt(data.size)
            data.forEach {
                it.writeToParcel(this, flags)
            }
        }
    }
}
