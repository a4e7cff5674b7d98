/*
 * Pairs a label with a list of integers and writes both to a Parcel in a fixed order, which
 * CovidChartDataCreator reads back.
 */
package vn.go.fenvibex.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ItemCovidChartData(
    @SerializedName("label") val label: String?,
    @SerializedName("data") val data: ArrayList<Int>?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(label)
        // The integers are written one by one after a flag and a count. For example, data = [3, 7]
        // writes 1, 2, 3, 7, and null writes just 0. The reader reverses this exactly.
        if (data == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(data.size)
            data.forEach { dest.writeInt(it) }
        }
    }

    class CovidChartDataCreator : Parcelable.Creator<ItemCovidChartData> {
        override fun createFromParcel(parcel: Parcel) = ItemCovidChartData(
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readInt().let { count ->
                ArrayList<Int>(count).also { list ->
                    repeat(count) {
                        list.add(parcel.readInt())
                    }
                }
            }
        )

        /**
         * Returns an array of the requested size with every slot null, for Android to fill when it
         * unparcels an array of these objects.
         */
        override fun newArray(size: Int): Array<ItemCovidChartData?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ItemCovidChartData> = CovidChartDataCreator()
    }
}
