/*
 * Holds the current-conditions summary as fourteen nullable strings mapped from JSON keys, and
 * carries them across a Parcel. writeToParcel writes the fields in declaration order, and the
 * Parcel constructor reads them back by position in that same order. Most of the later fields are
 * vars, so callers can overwrite them after Gson or a Parcel has built the object. equals and
 * hashCode use all fourteen fields, so two instances match only when every string, including the
 * private key, is equal or both null.
 */
package vn.go.fenvibex.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * key is private, so it is visible only through parceling, toString, equals and hashCode; it is
 * still written first and read first.
 */
class ItemWeatherGeneral(@SerializedName(value = "key") private val key: String?,
                         @SerializedName(value = "name") val name: String?,
                         @SerializedName(value = "humidity") val humidity: String?,
                         @SerializedName(value = "wind") val wind: String?,
                         @SerializedName(value = "airQuality") val airQuality: String?,
                         @SerializedName(value = "airQualityDescription") val airQualityDescription: String?,
                         @SerializedName(value = "uv") var uv: String?,
                         @SerializedName(value = "uvDescription") var uvDescription: String?,
                         @SerializedName(value = "icon") var icon: String?,
                         @SerializedName(value = "description") var description: String?,
                         @SerializedName(value = "temperature") var temperature: String?,
                         @SerializedName(value = "min") var min: String?,
                         @SerializedName(value = "max") var max: String?,
                         @SerializedName(value = "date") var date: String?): Parcelable {
    /**
     * Fourteen positional reads, matched one to one with the fourteen writeString calls below;
     * adding a constructor parameter without a matching read and write would break the mapping.
     */
    constructor(parcel: Parcel) : this(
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
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * The order here is the contract with the Parcel constructor: key, name, humidity, wind, the
     * two air-quality fields, the two uv fields, icon, description, temperature, min, max and
     * date.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run{
        writeString(key)
        writeString(name)
        writeString(humidity)
        writeString(wind)
        writeString(airQuality)
        writeString(airQualityDescription)
        writeString(uv)
        writeString(uvDescription)
        writeString(icon)
        writeString(description)
        writeString(temperature)
        writeString(min)
        writeString(max)
        writeString(date)
    }

    override fun describeContents(): Int = 0

    override fun toString(): String {
        return "ItemWeatherGeneral(key=$key, name=$name, humidity=$humidity, wind=$wind, airQuality=$airQuality, airQualityDescription=$airQualityDescription, uv=$uv, uvDescription=$uvDescription, icon=$icon, description=$description, temperature=$temperature, min=$min, max=$max, date=$date)"
    }

    /**
     * Compares field by field with Kotlin's null-safe ==, so two null values count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ItemWeatherGeneral) return false

        if (key != other.key) return false
        if (name != other.name) return false
        if (humidity != other.humidity) return false
        if (wind != other.wind) return false
        if (airQuality != other.airQuality) return false
        if (airQualityDescription != other.airQualityDescription) return false
        if (uv != other.uv) return false
        if (uvDescription != other.uvDescription) return false
        if (icon != other.icon) return false
        if (description != other.description) return false
        if (temperature != other.temperature) return false
        if (min != other.min) return false
        if (max != other.max) return false
        if (date != other.date) return false

        return true
    }

    /**
     * Folds the fields in declaration order with the 31 multiplier; null fields add 0, so equal
     * objects always give equal hashes.
     */
    override fun hashCode(): Int {
        var result = key?.hashCode() ?: 0
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (humidity?.hashCode() ?: 0)
        result = 31 * result + (wind?.hashCode() ?: 0)
        result = 31 * result + (airQuality?.hashCode() ?: 0)
        result = 31 * result + (airQualityDescription?.hashCode() ?: 0)
        result = 31 * result + (uv?.hashCode() ?: 0)
        result = 31 * result + (uvDescription?.hashCode() ?: 0)
        result = 31 * result + (icon?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + (temperature?.hashCode() ?: 0)
        result = 31 * result + (min?.hashCode() ?: 0)
        result = 31 * result + (max?.hashCode() ?: 0)
        result = 31 * result + (date?.hashCode() ?: 0)
        return result
    }


    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<ItemWeatherGeneral> {
            // The Parcel constructor is called on a Parcel positioned at this object's first
            // string, which is also how ItemWeather reads its nested general info.
            override fun createFromParcel(parcel: Parcel): ItemWeatherGeneral = ItemWeatherGeneral(parcel)
            override fun newArray(size: Int): Array<ItemWeatherGeneral?> = arrayOfNulls(size)
        }
    }

}
