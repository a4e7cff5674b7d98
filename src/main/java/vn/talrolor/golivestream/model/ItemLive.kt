/*
 * Holds a live entry that Gson fills from the keys id, in_link and name. It is not Parcelable, and
 * equals, hashCode and toString use all three nullable fields.
 */
package vn.talrolor.golivestream.model

import com.google.gson.annotations.SerializedName

class ItemLive {
    @field:SerializedName("id")
    val liveId: Int? = null
    @field:SerializedName("in_link")
    val streamUrl: String? = null
    @field:SerializedName("name")
    var title: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ItemLive) return false
        val item = other
        if (liveId != item.liveId) return false
        if (streamUrl != item.streamUrl) return false
        if (title != item.title) return false
        return true
    }

    override fun hashCode(): Int {
        // liveId serves as its own hash, so id 5 with both strings null gives 5 * 31 * 31 = 4805.
        var result = liveId ?: 0
        result = 31 * result + (streamUrl?.hashCode() ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ItemLive(" +
                "id=$liveId, " +
                "streamUrl=$streamUrl, " +
                "title=$title" +
                ")"
    }
}
