/*
 * Holds a day and month paired with an event text and copies them through an Android Parcel in the
 * fixed order date, month, event, which createFromParcel reads back in the same order.
 */
package vn.go.fenvibex.model

import android.os.Parcel
import android.os.Parcelable

data class ItemDateEvent(
    val date: Int,
    val month: Int,
    val event: String

) : Parcelable{
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(date)
        out.writeInt(month)
        out.writeString(event)
    }
    class ItemDateEventCreator : Parcelable.Creator<ItemDateEvent> {
        override fun createFromParcel(parcel: Parcel): ItemDateEvent {
            val date = parcel.readInt()
            val month = parcel.readInt()
            // event has no null flag, so a null string read here fails the non-null assertion.
            val event = parcel.readString()!!

            return ItemDateEvent(date, month,  event)
        }
        override fun newArray(size: Int): Array<ItemDateEvent?> = arrayOfNulls(size)
    }
    override fun describeContents() = 0
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<ItemDateEvent> = ItemDateEventCreator()
    }
}
