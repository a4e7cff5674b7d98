/*
 * Carries one calendar day (solar date, weekday, optional lunar date, image, idiom, zodiac type,
 * event text and an optional list of nested ItemDate) and copies it into an Android Parcel and
 * back. writeToParcel and ItemDateCreator.createFromParcel must handle the fields in exactly the
 * same order. Each nullable field is preceded by an int flag, 0 for null and 1 for present. The
 * nested list is a flag, then a count, then each child written inline by this same method, so the
 * creator recurses through CREATOR.
 */
package vn.go.fenvibex.model

import android.os.Parcel
import android.os.Parcelable

data class ItemDate(
    val date: Int,
    val month: Int,
    val year: Int,
    val dayOfWeek: Int,
    val image: Int? = null,
    val idiom: ItemIdiom? = null,
    val lunarDate: Int? = null,
    val lunarMonth: Int? = null,
    val lunarYear: Int? = null,
    val otherMonth: Boolean? = false,
    val zodiacType: Int? = 0,
    val event: String = "",

    var dateOfMonthList: ArrayList<ItemDate>? = null
) : Parcelable{
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(date)
        out.writeInt(month)
        out.writeInt(year)
        out.writeInt(dayOfWeek)

        // Example: image = 5 writes 1 then 5, while image = null writes a single 0 and the reader
        // consumes only that one int.
        if (image == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(image)
        }

        if (idiom == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // The idiom has no length marker, so the reader must pass the same Parcel to
            // ItemIdiom.CREATOR at this exact position.
            idiom.writeToParcel(out, flags)
        }

        if (lunarDate == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(lunarDate)
        }

        if (lunarMonth == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(lunarMonth)
        }

        if (lunarYear == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(lunarYear)
        }

        // otherMonth takes two ints when present, the flag 1 and then 1 for true or 0 for false,
        // so false and null stay distinct.
        if (otherMonth == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (otherMonth) 1 else 0)
        }

        if (zodiacType == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(zodiacType)
        }

        // event is non-null, so it is written with no flag, and the creator asserts it back as
        // non-null.
        out.writeString(event)

        // Copied to a local because dateOfMonthList is a var, which Kotlin cannot smart-cast to
        // non-null.
        val your = dateOfMonthList
        if (your == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // An empty list writes 1 then 0 and reads back as an empty list, not null.
            out.writeInt(your.size)
            for (item in your) {
                item.writeToParcel(out, flags)
            }
        }
    }
    class ItemDateCreator : Parcelable.Creator<ItemDate> {
        override fun createFromParcel(parcel: Parcel): ItemDate {
            val date = parcel.readInt()
            val month = parcel.readInt()
            val year = parcel.readInt()
            val dayOfWeek = parcel.readInt()

            val image = if (parcel.readInt() == 0) null else parcel.readInt()
            val idiom = if (parcel.readInt() == 0) null else ItemIdiom.CREATOR.createFromParcel(parcel)
            val lunarDate = if (parcel.readInt() == 0) null else parcel.readInt()
            val lunarMonth = if (parcel.readInt() == 0) null else parcel.readInt()
            val lunarYear = if (parcel.readInt() == 0) null else parcel.readInt()
            val otherMonth = if (parcel.readInt() == 0) null else if (parcel.readInt() == 0) false else true
            val zodiacType = if (parcel.readInt() == 0) null else parcel.readInt()
            val event = parcel.readString()!!

            val dateOfMonthList = if (parcel.readInt() == 0) null else {
                val _tempArray = ArrayList<ItemDate>()
                val _size = parcel.readInt()

                for (idx in 0 until _size) {
                    // Each child is read by the same creator, so the nesting depth follows what
                    // was written.
                    _tempArray.add(CREATOR.createFromParcel(parcel))
                }

                _tempArray
            }

            return ItemDate(date, month, year, dayOfWeek,
                image,  idiom, lunarDate,  lunarMonth,
                lunarYear,  otherMonth,  zodiacType,  event,
                dateOfMonthList)
        }
        override fun newArray(size: Int): Array<ItemDate?> = arrayOfNulls(size)
    }
    override fun describeContents() = 0
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<ItemDate> = ItemDateCreator()
    }
}
