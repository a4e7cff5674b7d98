/*
 * Holds a key and value pair of nullable strings as a Parcelable. writeToParcel writes key then
 * value, and the creator reads two strings in that same order, so a null on either side survives
 * the round trip.
 */
package vn.talrolor.golivestream.model

import android.os.Parcel
import android.os.Parcelable

class ItemSimpleParam(private val key: String?, private val value: String?) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ItemSimpleParam) return false

        if (key != other.key) return false
        if (value != other.value) return false

        return true
    }

    /**
     * Two nulls hash to 0. A null key with a set value gives just the value's hash, because 31 * 0
     * adds nothing.
     */
    override fun hashCode(): Int {
        var result = key?.hashCode() ?: 0
        result = 31 * result + (value?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ItemSimpleParam(key=$key, value=$value)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeString(key)
            writeString(value)
        }
    }

    class ItemSimpleParamCreator : Parcelable.Creator<ItemSimpleParam> {
        override fun createFromParcel(src: Parcel): ItemSimpleParam {
            return src.run { ItemSimpleParam(this.readString(), this.readString()) }
        }

        override fun newArray(size: Int): Array<ItemSimpleParam?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Gives Android the static CREATOR it looks up when unparceling, backed by an
     * ItemSimpleParamCreator.
     */
    companion object CREATOR : Parcelable.Creator<ItemSimpleParam> by ItemSimpleParamCreator()
}
