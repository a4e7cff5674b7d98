/*
 * Holds one set of nationwide case, vaccine, recovery, death and treatment counts, filled from
 * JSON by Gson through the SerializedName keys and passed between Android components as a
 * Parcelable. writeToParcel and CREATOR.createFromParcel mirror each other field by field, so both
 * must keep one order: the nullable isToday first, then the twelve strings in declaration order.
 */
package vn.go.fenvibex.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ItemCovidGeneral(
    @SerializedName("isToday")
    val isToday: Boolean?,
    @SerializedName("todayNumber")
    val todayNumber: String?,
    @SerializedName("yesterdayNumber")
    val yesterdayNumber: String?,
    @SerializedName("totalNumber")
    val totalNumber: String?,
    @SerializedName("vaccineNumber")
    private val vaccineNumber: String?,
    @SerializedName("useVaccineNumber")
    var useVaccineNumber: String?,
    @SerializedName("curedNumber")
    var curedNumber: String?,
    @SerializedName("todayCuredNumber")
    var todayCuredNumber: String?,
    @SerializedName("dieNumber")
    var dieNumber: String?,
    @SerializedName("todayDieNumber")
    var todayDieNumber: String?,
    @SerializedName("yesterdayDieNumber")
    var yesterdayDieNumber: String?,
    @SerializedName("treatedNumber")
    var treatedNumber: String?,
    @SerializedName("todayTreatedNumber")
    var todayTreatedNumber: String?
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ItemCovidGeneral> = object : Parcelable.Creator<ItemCovidGeneral> {
            override fun createFromParcel(parcel: Parcel): ItemCovidGeneral {
                // The first argument reads a presence int and, only when it is non-zero, a second
                // int for the value. So true arrives as 1,1, false as 1,0 and null as a single 0.
                return ItemCovidGeneral(
                    if (0 == parcel.readInt()) null else 0 != parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
                )
            }

            // Returns an array of the requested size with every slot null.
            override fun newArray(size: Int): Array<ItemCovidGeneral?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Zero means no file descriptors are flattened into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        // A null isToday costs one int (0), and a value costs two (1, then 1 or 0), which the
        // conditional read in CREATOR undoes.
        if (isToday == null) writeInt(0) else {
            writeInt(1)
            writeInt(if (isToday) 1 else 0)
        }
        writeString(todayNumber)
        writeString(yesterdayNumber)
        writeString(totalNumber)
        // vaccineNumber is private, yet it is still parcelled, in the fourth string slot.
        writeString(vaccineNumber)
        writeString(useVaccineNumber)
        writeString(curedNumber)
        writeString(todayCuredNumber)
        writeString(dieNumber)
        writeString(todayDieNumber)
        writeString(yesterdayDieNumber)
        writeString(treatedNumber)
        // Moving or adding a write here without the same change in createFromParcel shifts every
        // later field on read.
        writeString(todayTreatedNumber)
    }
}
