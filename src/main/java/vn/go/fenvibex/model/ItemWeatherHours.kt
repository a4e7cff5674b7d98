/*
 * Holds one hourly forecast entry from JSON and carries it across a Parcel as a tri-state Boolean
 * followed by seven nullable strings. date is a nullable Boolean, so it cannot go through
 * writeString. writeToParcel encodes it as a presence int and then a value int, and the Parcel
 * constructor decodes the same pair before reading the strings in order. equals and hashCode cover
 * all eight fields.
 */
package vn.go.fenvibex.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * date holds a Boolean? rather than a string.
 */
class ItemWeatherHours(@SerializedName(value = "date") val date: Boolean?,
                       @SerializedName(value = "hour") val hour: String?,
                       @SerializedName(value = "description") val description: String?,
                       @SerializedName(value = "icon") val icon: String?,
                       @SerializedName(value = "temperature") val temperature: String?,
                       @SerializedName(value = "humidity") var humidity: String?,
                       @SerializedName(value = "wind") var wind: String?,
                       @SerializedName(value = "rain") var rain: String?): Parcelable {
    /**
     * Kotlin evaluates constructor arguments left to right, so the Boolean pair is consumed before
     * the first readString.
     */
    constructor(parcel: Parcel) : this(
        parcel.run { if(readInt() == 0) null else readInt() !=0 },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run{
        // Writes one int for null and two ints otherwise, matching the early exit on the read
        // side; always writing a second int would misalign the reads.
        if(date == null) writeInt(0) else { writeInt(1); writeInt(if(date) 1 else 0) }
        // From here on, the strings follow the same order as the constructor's readString calls.
        writeString(hour)
        writeString(description)
        writeString(icon)
        writeString(temperature)
        writeString(humidity)
        writeString(wind)
        writeString(rain)
    }

    override fun describeContents(): Int = 0

    override fun toString(): String {
        return "ItemWeatherHours(date=$date, hour=$hour, description=$description, icon=$icon, temperature=$temperature, humidity=$humidity, wind=$wind, rain=$rain)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ItemWeatherHours) return false

        if (date != other.date) return false
        if (hour != other.hour) return false
        if (description != other.description) return false
        if (icon != other.icon) return false
        if (temperature != other.temperature) return false
        if (humidity != other.humidity) return false
        if (wind != other.wind) return false
        if (rain != other.rain) return false

        return true
    }

    override fun hashCode(): Int {
        // On the JVM, Boolean.hashCode gives 1231 for true and 1237 for false, and null gives 0,
        // so all three date states start the hash differently.
        var result = date?.hashCode() ?: 0
        result = 31 * result + (hour?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + (icon?.hashCode() ?: 0)
        result = 31 * result + (temperature?.hashCode() ?: 0)
        result = 31 * result + (humidity?.hashCode() ?: 0)
        result = 31 * result + (wind?.hashCode() ?: 0)
        result = 31 * result + (rain?.hashCode() ?: 0)
        return result
    }


    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<ItemWeatherHours> {
            override fun createFromParcel(parcel: Parcel): ItemWeatherHours = ItemWeatherHours(parcel)
            override fun newArray(size: Int): Array<ItemWeatherHours?> = arrayOfNulls(size)
        }
    }


}
