/*
 * Holds one detail entry (name, brand, price, image) filled by Gson and made Parcelable. Its four
 * strings are written and read in the same fixed order, and ItemBike depends on this because it
 * nests these entries back to back in its own parcel with no per-entry length marker.
 */
package vn.go.fenvibex.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ItemBikeDetail(
    @SerializedName("name") val name: String?,
    @SerializedName("brand") val brand: String?,
    @SerializedName("price") val price: String?,
    @SerializedName("image") val image: String?
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<ItemBikeDetail> {
        override fun createFromParcel(parcel: Parcel): ItemBikeDetail {
            return ItemBikeDetail(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ItemBikeDetail?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(brand)
        parcel.writeString(price)
        parcel.writeString(image)
    }

    override fun describeContents(): Int {
        return 0
    }
}
