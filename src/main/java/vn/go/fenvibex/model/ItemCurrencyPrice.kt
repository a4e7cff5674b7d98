/*
 * Holds one currency's name, code, price strings, icon and a nullable numeric rate, mapped from
 * JSON by Gson and parcelled field by field. ItemCurrency and ItemCurrencyCalculator embed this
 * parcel form directly inside their own lists, so its field order also fixes theirs.
 */
package vn.go.fenvibex.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ItemCurrencyPrice(
    @SerializedName("name")
    val name: String?,
    @SerializedName("code")
    val code: String?,
    @SerializedName("money")
    val money: String?,
    @SerializedName("transfer")
    val transfer: String?,
    @SerializedName("sell")
    val sell: String?,
    @SerializedName("icon")
    val icon: String?,
    @SerializedName("rate")
    val rate: Float?
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ItemCurrencyPrice> = object : Parcelable.Creator<ItemCurrencyPrice> {
            override fun createFromParcel(parcel: Parcel): ItemCurrencyPrice {
                // The six strings come back in write order. Then comes rate: a 0 means null, and
                // otherwise a float follows.
                return ItemCurrencyPrice(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (0 == parcel.readInt()) null else parcel.readFloat()
                )
            }

            override fun newArray(size: Int): Array<ItemCurrencyPrice?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(name)
        writeString(code)
        writeString(money)
        writeString(transfer)
        writeString(sell)
        writeString(icon)
        // A rate of 1.5f is written as int 1 and then float 1.5, while null is a single int 0.
        if (null == rate) writeInt(0) else {
            writeInt(1)
            writeFloat(rate)
        }
    }
}
