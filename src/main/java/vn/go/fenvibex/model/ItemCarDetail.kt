/*
 * Holds one car's specification as fourteen nullable strings, filled by Gson from the JSON keys in
 * the annotations, and carries it through an Android Parcel. writeToParcel writes the fields in
 * constructor order, and CarDetailCreator reads them back by position in that same order, so the
 * two lists must always change together. CREATOR exposes the creator where Android expects to find
 * it.
 */
package vn.go.fenvibex.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ItemCarDetail(
    @SerializedName("name") val name: String?,
    @SerializedName("type") val type: String?,
    @SerializedName("brand") val brand: String?,
    @SerializedName("origin") val origin: String?,
    @SerializedName("price") val price: String?,
    @SerializedName("priceSell") val priceSell: String?,
    @SerializedName("engine") val engine: String?,
    @SerializedName("gear") val gear: String?,
    @SerializedName("power") val power: String?,
    @SerializedName("moment") val moment: String?,
    @SerializedName("size") val size: String?,
    @SerializedName("tankCapacity") val tankCapacity: String?,
    @SerializedName("groundClearance") val groundClearance: String?,
    @SerializedName("image") val image: String?,
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each field is a nullable string written in constructor order. Parcel.writeString accepts
     * null, so no presence flag is needed. Adding, removing or reordering a field here must be
     * mirrored in createFromParcel, or values land in the wrong properties.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(type)
        dest.writeString(brand)
        dest.writeString(origin)
        dest.writeString(price)
        dest.writeString(priceSell)
        dest.writeString(engine)
        dest.writeString(gear)
        dest.writeString(power)
        dest.writeString(moment)
        dest.writeString(size)
        dest.writeString(tankCapacity)
        dest.writeString(groundClearance)
        dest.writeString(image)
    }

    class CarDetailCreator : Parcelable.Creator<ItemCarDetail> {
        override fun createFromParcel(parcel: Parcel): ItemCarDetail {
            // The fourteen readString calls match constructor parameters by position, because
            // Kotlin evaluates arguments left to right.
            return ItemCarDetail(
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
        }

        override fun newArray(size: Int): Array<ItemCarDetail?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField makes CREATOR a public static field, which is how Android finds the creator
         * when unparceling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ItemCarDetail> =
            CarDetailCreator()
    }
}
