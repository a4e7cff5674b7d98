/*
 * Holds a typed, named group of ItemCarDetail entries with an update time, filled by Gson from
 * JSON and passed between components as a Parcelable. The parcel carries three strings, an int
 * flag for whether the list exists, then the list size and each entry as written by that entry's
 * own writeToParcel; createFromParcel reads everything back in exactly that order.
 */
package vn.go.fenvibex.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ItemCar(
    @SerializedName("type") val type: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("updateTime") val updateTime: String?,
    @SerializedName("data") val data: ArrayList<ItemCarDetail>?
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<ItemCar> {
        override fun createFromParcel(parcel: Parcel): ItemCar {
            return ItemCar(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) {
                    null
                } else {
                    val size = parcel.readInt()
                    arrayListOf<ItemCarDetail>().apply {
                        for (i in 0 until size) {
                            // Each entry must read exactly what its writeToParcel wrote, or every
                            // later entry and field is read from the wrong position.
                            this.add(ItemCarDetail.CREATOR.createFromParcel(parcel))
                        }
                    }
                }
            )
        }

        override fun newArray(size: Int): Array<ItemCar?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(name)
        parcel.writeString(updateTime)
        if (data == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(data.size)
            data.forEach { item ->
                item.writeToParcel(parcel, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }
}
