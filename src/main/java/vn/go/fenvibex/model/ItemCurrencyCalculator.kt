/*
 * Holds the source and update time of a set of currency prices used for conversion. It is mapped
 * from JSON by Gson and parcelled with the same nested-list layout as ItemCurrency: a presence
 * flag, a count, then each ItemCurrencyPrice written by its own writeToParcel.
 */
package vn.go.fenvibex.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ItemCurrencyCalculator(
    @SerializedName("source")
    val source: String?,
    @SerializedName("updateTime")
    val updateTime: String?,
    @SerializedName("data")
    val data: ArrayList<ItemCurrencyPrice>?
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ItemCurrencyCalculator> = object : Parcelable.Creator<ItemCurrencyCalculator> {
            override fun createFromParcel(parcel: Parcel): ItemCurrencyCalculator {
                // The two strings come first, then the list. The count is read only after a
                // non-zero presence int, and mapTo then reads that many prices back to back.
                return ItemCurrencyCalculator(
                    parcel.readString(),
                    parcel.readString(),
                    if (0 == parcel.readInt()) null else {
                        (0 until parcel.readInt()).mapTo(ArrayList()) {
                            ItemCurrencyPrice.CREATOR.createFromParcel(parcel)
                        }
                    }
                )
            }

            override fun newArray(size: Int): Array<ItemCurrencyCalculator?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(source)
        writeString(updateTime)
        // Elements are written with the outer flags and no per-item marker, so a price whose
        // layout is misread shifts all the prices after it.
        if (null == data) writeInt(0) else {
            writeInt(1)
            writeInt(data.size)
            data.forEach {
                it.writeToParcel(this, flags)
            }
        }
    }
}
