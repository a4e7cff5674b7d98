/*
 * Holds chart labels and a list of datasets as a Parcelable, so the chart can travel between
 * Android components after Gson parsing. The label list uses Parcel's built-in string-list pair.
 * The datasets use a 0/1 flag, a count and each element's own serializer.
 */
package vn.go.fenvibex.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ItemCovidChart(
    @SerializedName("label") val labelList: ArrayList<String>?,
    @SerializedName("datasets") val dataSets: ArrayList<ItemCovidChartData>?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "ItemCovidChart(labelList=$labelList, dataSets=$dataSets)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeStringList and createStringArrayList are a matching pair that also carries a null
        // list, so labelList needs no separate flag.
        dest.writeStringList(labelList)
        if (dataSets == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(dataSets.size)
            dataSets.forEach { it.writeToParcel(dest, flags) }
        }
    }

    class CovidChartCreator : Parcelable.Creator<ItemCovidChart> {
        /**
         * Arguments are evaluated left to right, so the string list is read before the dataset
         * flag. A null dataSets consumes only the single 0; otherwise the count and that many
         * elements follow.
         */
        override fun createFromParcel(parcel: Parcel) = ItemCovidChart(
            parcel.createStringArrayList(),
            if (parcel.readInt() == 0) null else parcel.readInt().let { count ->
                ArrayList<ItemCovidChartData>(count).also { list ->
                    repeat(count) {
                        list.add(ItemCovidChartData.CREATOR.createFromParcel(parcel))
                    }
                }
            }
        )

        override fun newArray(size: Int): Array<ItemCovidChart?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ItemCovidChart> = CovidChartCreator()
    }
}
