/*
 * Pairs a content text with its author and parcels both as nullable strings, and ItemDate writes
 * it inline after a presence flag.
 */
package vn.go.fenvibex.model

import android.os.Parcel
import android.os.Parcelable

data class ItemIdiom(
    val content: String?,
    val author: String?
) : Parcelable{
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(content)
        out.writeString(author)
    }
    class ItemIdiomCreator : Parcelable.Creator<ItemIdiom> {
        override fun createFromParcel(parcel: Parcel): ItemIdiom {
            // The argument order, content then author, matches writeToParcel.
            return ItemIdiom(parcel.readString(), parcel.readString())
        }
        override fun newArray(size: Int): Array<ItemIdiom?> = arrayOfNulls(size)
    }
    override fun describeContents() = 0
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<ItemIdiom> = ItemIdiomCreator()
    }
}
