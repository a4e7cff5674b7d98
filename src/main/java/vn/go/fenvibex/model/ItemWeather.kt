/*
 * Holds one weather payload that Gson fills from the JSON keys "generalInfo", "hours" and "days",
 * and lets it be written to and restored from an Android Parcel. writeToParcel and the Parcel
 * constructor must stay in lockstep: viewType comes first, then each nullable part is preceded by
 * an int flag (0 for null, 1 for present), and each list also carries its size before its
 * elements. Each element is written by its own class's writeToParcel and read back through that
 * class's CREATOR. equals and hashCode cover all four fields, with the lists compared element by
 * element.
 */
package vn.go.fenvibex.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * viewType has no SerializedName annotation, so Gson matches it by its field name.
 */
class ItemWeather(var viewType : Int = 2, @SerializedName(value = "generalInfo") val generalInfo: ItemWeatherGeneral?,
                  @SerializedName(value = "hours") val hourList: ArrayList<ItemWeatherHours>? = null,
                  @SerializedName(value = "days") val dayList: ArrayList<ItemWeatherDays>? = null)
    :Parcelable{
    /**
     * Reads in exactly the order writeToParcel wrote; a flag of 0 gives null, and any other flag
     * means the value follows.
     */
    constructor(parcel: Parcel) : this(
        viewType = parcel.readInt(),
        generalInfo = if(parcel.readInt() == 0) null else ItemWeatherGeneral.CREATOR.createFromParcel(parcel),
        hourList = if(parcel.readInt() == 0) null else parcel.run {
            // For example, three hours arrive as flag 1, size 3, then three ItemWeatherHours
            // records back to back; the size sets both the capacity and the loop count.
            val size = readInt()
            ArrayList<ItemWeatherHours> (size).apply { for(i in 0 until size) add(ItemWeatherHours.CREATOR.createFromParcel(parcel)) }
        },
        dayList =  if(parcel.readInt() == 0) null else parcel.run {
            val size = readInt()
            ArrayList<ItemWeatherDays> (size).apply { for(i in 0 until size) add(ItemWeatherDays.CREATOR.createFromParcel(parcel)) }
        }
    )

    /**
     * This order is the wire format: a field added here must be read at the same position in the
     * Parcel constructor, or every later read shifts.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        writeInt(viewType)
        // The nested object is written inline, without a class name, so the reader must already
        // know its type.
        if(generalInfo == null) writeInt(0) else { writeInt(1); generalInfo.writeToParcel(parcel, flags) }
        if(hourList == null) writeInt(0) else { writeInt(1); writeInt(hourList.size); hourList.forEach { it.writeToParcel(parcel, flags) } }
        if(dayList == null) writeInt(0) else { writeInt(1); writeInt(dayList.size); dayList.forEach { it.writeToParcel(parcel, flags) } }
    }
    override fun describeContents(): Int = 0

    override fun toString(): String {
        return "ItemWeather(viewType=$viewType, generalInfo=$generalInfo, hourList=$hourList, dayList=$dayList)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ItemWeather) return false

        if (viewType != other.viewType) return false
        if (generalInfo != other.generalInfo) return false
        if (hourList != other.hourList) return false
        if (dayList != other.dayList) return false

        return true
    }

    override fun hashCode(): Int {
        // Null parts add 0, which keeps hashCode consistent with equals.
        var result = viewType
        result = 31 * result + (generalInfo?.hashCode() ?: 0)
        result = 31 * result + (hourList?.hashCode() ?: 0)
        result = 31 * result + (dayList?.hashCode() ?: 0)
        return result
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<ItemWeather> {
            override fun createFromParcel(parcel: Parcel): ItemWeather = ItemWeather(parcel)
            override fun newArray(size: Int): Array<ItemWeather?> = arrayOfNulls(size)
        }
    }
}
