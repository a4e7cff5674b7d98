/*
 * Groups an update-time string with a nested general object, a list of province objects and a
 * chart object; Gson parses it and a Parcel carries it. Each nested value is written inline after
 * a 0/1 null flag, using that value's own writeToParcel. CovidCreator reads each one back through
 * that type's CREATOR, so the write and read sequences must stay in the same order.
 */
package vn.go.fenvibex.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ItemCovid(
    @SerializedName("updateTime") val updateTime: String?,
    @SerializedName("general") val general: ItemCovidGeneral?,
    @SerializedName("provinceList") val provinceList: ArrayList<ItemCovidProvince>?,
    @SerializedName("chart") val chart: ItemCovidChart?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(updateTime)
        if (general == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            general.writeToParcel(dest, flags)
        }
        // A list adds a count after its flag. For example, two provinces write 1, 2, then each
        // province's fields. The reader sizes an ArrayList from that count and reads that many
        // elements.
        if (provinceList == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(provinceList.size)
            provinceList.forEach { it.writeToParcel(dest, flags) }
        }
        if (chart == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            chart.writeToParcel(dest, flags)
        }
    }

    class CovidCreator : Parcelable.Creator<ItemCovid> {
        override fun createFromParcel(parcel: Parcel) = ItemCovid(
            parcel.readString(),
            if (parcel.readInt() == 0) null else ItemCovidGeneral.CREATOR.createFromParcel(parcel),
            if (parcel.readInt() == 0) null else parcel.readInt().let { count ->
                ArrayList<ItemCovidProvince>(count).also { list ->
                    repeat(count) { list.add(ItemCovidProvince.CREATOR.createFromParcel(parcel)) }
                }
            },
            if (parcel.readInt() == 0) null else ItemCovidChart.CREATOR.createFromParcel(parcel),
        )

        override fun newArray(size: Int): Array<ItemCovid?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ItemCovid> = CovidCreator()
    }
}
