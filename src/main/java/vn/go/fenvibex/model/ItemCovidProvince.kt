/*
 * Describes one province row of case and death counts, mapped from JSON by Gson and carried
 * between Android components as a Parcelable. The write and read paths must agree on order:
 * sequence as an int, then six strings, then the nullable isToday last.
 */
package vn.go.fenvibex.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * sequence has no SerializedName, so Gson matches it by its field name. It defaults to 2 when the
 * constructor is called without it.
 */
class ItemCovidProvince(
    var sequence: Int = 2,
    @SerializedName("order")
    val order: String?,
    @SerializedName("name")
    val name: String? = "",
    @SerializedName("yesterdayNumber")
    val yesterdayNumber: String = "",
    @SerializedName("totalNumber")
    val totalNumber: String? = "",
    @SerializedName("dieNumber")
    var dieNumber: String? = "",
    @SerializedName("yesterdayDieNumber")
    var yesterdayDieNumber: String? = "",
    @SerializedName("isToday")
    val isToday: Boolean? = false
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ItemCovidProvince> = object : Parcelable.Creator<ItemCovidProvince> {
            override fun createFromParcel(parcel: Parcel): ItemCovidProvince {
                // yesterdayNumber is non-null, so its readString result is asserted with !!. A
                // parcel holding null in that slot throws NullPointerException here.
                return ItemCovidProvince(
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (0 == parcel.readInt()) null else 0 != parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<ItemCovidProvince?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeInt(sequence)
        writeString(order)
        writeString(name)
        writeString(yesterdayNumber)
        writeString(totalNumber)
        writeString(dieNumber)
        writeString(yesterdayDieNumber)
        // isToday goes last as a presence int and then a value int, matching the final argument
        // read by createFromParcel.
        if (isToday == null) writeInt(0) else {
            writeInt(1)
            writeInt(if (isToday) 1 else 0)
        }
    }
}
