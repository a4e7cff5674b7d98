/*
 * Holds one day's forecast entry as seven nullable strings mapped from JSON keys, and flattens
 * them into a Parcel as a fixed sequence of strings. The Parcel constructor reads the seven
 * strings by position in the same order that writeToParcel writes them. Swapping lines on one side
 * only would silently swap the field values, not fail. equals and hashCode cover every field,
 * including the private fullDate.
 */
package vn.go.fenvibex.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class ItemWeatherDays(@SerializedName(value = "min") val min: String?,
                      @SerializedName(value = "max") val max: String?,
                      @SerializedName(value = "description") val description: String?,
                      @SerializedName(value = "icon") val icon: String?,
                      @SerializedName(value = "date") val date: String?,
                      @SerializedName(value = "fullDate") private var fullDate: String?,
                      @SerializedName(value = "day") var day: String?)
    : Parcelable{
    /**
     * Positional: the first readString becomes min and the seventh becomes day. A null that was
     * written comes back as null, which matches the nullable parameters.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Must list the fields in constructor order, since no names or tags are stored in the Parcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        writeString(min)
        writeString(max)
        writeString(description)
        writeString(icon)
        writeString(date)
        writeString(fullDate)
        writeString(day)
    }

    override fun describeContents(): Int = 0

    override fun toString(): String {
        return "ItemWeatherDays(min=$min, max=$max, description=$description, icon=$icon, date=$date, fullDate=$fullDate, day=$day)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ItemWeatherDays) return false

        if (min != other.min) return false
        if (max != other.max) return false
        if (description != other.description) return false
        if (icon != other.icon) return false
        if (date != other.date) return false
        if (fullDate != other.fullDate) return false
        if (day != other.day) return false

        return true
    }

    /**
     * Each step multiplies by 31 and adds the next field's hash, with null counted as 0; if every
     * field is null, the result is 0.
     */
    override fun hashCode(): Int {
        var result = min?.hashCode() ?: 0
        result = 31 * result + (max?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + (icon?.hashCode() ?: 0)
        result = 31 * result + (date?.hashCode() ?: 0)
        result = 31 * result + (fullDate?.hashCode() ?: 0)
        result = 31 * result + (day?.hashCode() ?: 0)
        return result
    }


    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<ItemWeatherDays> {
            override fun createFromParcel(parcel: Parcel): ItemWeatherDays = ItemWeatherDays(parcel)
            override fun newArray(size: Int): Array<ItemWeatherDays?> = arrayOfNulls(size)
        }
    }
}
