/*
 * Describes one saved or listed location as seven nullable strings mapped from JSON keys, and
 * moves it across a Parcel. Only key and name have no default, so a location can be built from
 * those two alone, with the rest null. The Parcel constructor reads the seven strings by position
 * in the order writeToParcel writes them. equals and hashCode treat two locations as equal only
 * when every field matches.
 */
package vn.go.fenvibex.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class ItemWeatherLocation(@SerializedName(value = "key") val key: String?,
                          @SerializedName(value = "name") var name: String?,
                          @SerializedName(value = "notAccent") val notAccent: String? = null,
                          @SerializedName(value = "icon") val icon: String? = null,
                          @SerializedName(value = "background") val background: String? = null,
                          @SerializedName(value = "description") val description: String? = null,
                          @SerializedName(value = "temperature") val temperature: String? = null)
    : Parcelable {
    /**
     * Returns 0 because only strings are written, with no file descriptors.
     */
    override fun describeContents(): Int = 0

    /**
     * Reads key, name, notAccent, icon, background, description and temperature in that order; any
     * null written comes back as null.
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
     * Must list the fields in the same order as the Parcel constructor; the Parcel stores no field
     * names to realign a mismatch.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run{
        writeString(key)
        writeString(name)
        writeString(notAccent)
        writeString(icon)
        writeString(background)
        writeString(description)
        writeString(temperature)
    }

    override fun toString(): String {
        return "ItemWeatherLocation(key=$key, name=$name, notAccent=$notAccent, icon=$icon, background=$background, description=$description, temperature=$temperature)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ItemWeatherLocation) return false

        if (key != other.key) return false
        if (name != other.name) return false
        if (notAccent != other.notAccent) return false
        if (icon != other.icon) return false
        if (background != other.background) return false
        if (description != other.description) return false
        if (temperature != other.temperature) return false

        return true
    }

    /**
     * Null fields add 0, so a location built from only key and name hashes from those two fields
     * alone.
     */
    override fun hashCode(): Int {
        var result = key?.hashCode() ?: 0
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (notAccent?.hashCode() ?: 0)
        result = 31 * result + (icon?.hashCode() ?: 0)
        result = 31 * result + (background?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + (temperature?.hashCode() ?: 0)
        return result
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<ItemWeatherLocation> {
            // Rebuilds the location by delegating to the Parcel constructor, which consumes
            // exactly seven strings.
            override fun createFromParcel(parcel: Parcel): ItemWeatherLocation = ItemWeatherLocation(parcel)
            override fun newArray(size: Int): Array<ItemWeatherLocation?> = arrayOfNulls(size)
        }
    }
}
