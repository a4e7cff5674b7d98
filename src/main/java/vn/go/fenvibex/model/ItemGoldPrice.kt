/*
 * Holds one gold price row, a name with buy and sell values kept as strings, which Gson maps from
 * JSON and which is parceled as three strings in a fixed order.
 */
package vn.go.fenvibex.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ItemGoldPrice(
    @SerializedName("name") val name: String?,
    @SerializedName("buy") val buy: String?,
    @SerializedName("sell") val sell: String?
) : Parcelable{
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
        out.writeString(buy)
        out.writeString(sell)
    }
    class ItemGoldPriceCreator : Parcelable.Creator<ItemGoldPrice> {
        override fun createFromParcel(parcel: Parcel): ItemGoldPrice {
            // Kotlin evaluates arguments left to right, so the reads match the write order of
            // name, buy, sell.
            return ItemGoldPrice(parcel.readString(), parcel.readString(), parcel.readString())
        }
        override fun newArray(size: Int): Array<ItemGoldPrice?> = arrayOfNulls(size)
    }
    override fun describeContents() = 0
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<ItemGoldPrice> = ItemGoldPriceCreator()
    }
}
