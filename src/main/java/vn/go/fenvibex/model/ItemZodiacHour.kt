/*
 * Holds one zodiac-hour entry (an integer icon value, a name and an hour text) and lets it travel
 * between Android components in a Parcel. Equality and hashing compare all three fields, and the
 * write and read methods must handle the fields in the same order.
 */
package vn.go.fenvibex.model

import android.os.Parcel
import android.os.Parcelable

class ItemZodiacHour(
    val icon: Int,
    val name: String,
    val hour: String
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ItemZodiacHour) return false
        if (icon != other.icon) return false
        if (name != other.name) return false
        if (hour != other.hour) return false

        return true
    }

    override fun hashCode(): Int {
        var result = icon
        result = 31 * result + name.hashCode()
        result = 31 * result + hour.hashCode()
        return result
    }

    override fun toString(): String {
        return "ItemZodiacHour(icon=$icon, name=$name, hour=$hour)"
    }

    /**
     * Writes icon, name and hour in that order; createFromParcel reads them back in the same
     * order, so reordering either side mixes up the fields.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(icon)
        out.writeString(name)
        out.writeString(hour)
    }

    class ParcelCreator : Parcelable.Creator<ItemZodiacHour> {
        override fun createFromParcel(parcel: Parcel): ItemZodiacHour {
            val icon = parcel.readInt()
            val name: String = parcel.readString()!!
            val hour: String = parcel.readString()!!
            return ItemZodiacHour(icon, name, hour)
        }

        override fun newArray(size: Int): Array<ItemZodiacHour?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ItemZodiacHour> = ParcelCreator()
    }
}
