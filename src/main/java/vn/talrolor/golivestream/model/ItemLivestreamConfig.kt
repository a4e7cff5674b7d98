/*
 * Holds the stream's video and audio settings, each with a default, and passes them between
 * Android components as a Parcelable. writeToParcel writes six ints and then six Booleans encoded
 * as 1 or 0. ItemLivestreamConfigCreator reads them back in that order into the positional
 * constructor, so reordering either side mixes up fields. Every property is var and takes part in
 * equals and hashCode, so a config changed after it was hashed no longer matches its old hash.
 */
package vn.talrolor.golivestream.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The int settings default to 0, and nothing here checks their range. Of the six flags, landscape
 * and mute default to false and the other four to true.
 */
class ItemLivestreamConfig(
    var videoBitrate: Int = 0,
    var fps: Int = 0,
    var videoWidth: Int = 0,
    var videoHeight: Int = 0,
    var audioBitrate: Int = 0,
    var sampleRate: Int = 0,
    var isLandscape: Boolean = false,
    var isNoiseSuppressor: Boolean = true,
    var isEchoCanceler: Boolean = true,
    var isStereo: Boolean = true,
    var isAudioMute: Boolean = false,
    var isAntiAliasing: Boolean = true
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ItemLivestreamConfig) return false

        if (videoBitrate != other.videoBitrate) return false
        if (fps != other.fps) return false
        if (videoWidth != other.videoWidth) return false
        if (videoHeight != other.videoHeight) return false
        if (audioBitrate != other.audioBitrate) return false
        if (sampleRate != other.sampleRate) return false
        if (isLandscape != other.isLandscape) return false
        if (isNoiseSuppressor != other.isNoiseSuppressor) return false
        if (isEchoCanceler != other.isEchoCanceler) return false
        if (isStereo != other.isStereo) return false
        if (isAudioMute != other.isAudioMute) return false
        if (isAntiAliasing != other.isAntiAliasing) return false

        return true
    }

    /**
     * With all defaults, the six zero ints leave 0. The flags false, true, true, true, false, true
     * then fold to 0, 1, 32, 993, 30783 and finally 954274.
     */
    override fun hashCode(): Int {
        var result = videoBitrate
        result = 31 * result + fps
        result = 31 * result + videoWidth
        result = 31 * result + videoHeight
        result = 31 * result + audioBitrate
        result = 31 * result + sampleRate
        result = 31 * result + (if (isLandscape) 1 else 0)
        result = 31 * result + (if (isNoiseSuppressor) 1 else 0)
        result = 31 * result + (if (isEchoCanceler) 1 else 0)
        result = 31 * result + (if (isStereo) 1 else 0)
        result = 31 * result + (if (isAudioMute) 1 else 0)
        result = 31 * result + (if (isAntiAliasing) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "ItemLivestreamConfig(" +
                "videoBitrate=$videoBitrate, " +
                "fps=$fps, " +
                "videoWidth=$videoWidth, " +
                "videoHeight=$videoHeight, " +
                "audioBitrate=$audioBitrate, " +
                "sampleRate=$sampleRate, " +
                "isLandscape=$isLandscape, " +
                "isNoiseSuppressor=$isNoiseSuppressor, " +
                "isEchoCanceler=$isEchoCanceler, " +
                "isStereo=$isStereo, " +
                "isAudioMute=$isAudioMute, " +
                "isAntiAliasing=$isAntiAliasing" +
                ")"
    }

    /**
     * Booleans are stored through writeInt as 1 or 0, since the reader turns each one back with !=
     * 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeInt(videoBitrate)
            writeInt(fps)
            writeInt(videoWidth)
            writeInt(videoHeight)
            writeInt(audioBitrate)
            writeInt(sampleRate)
            writeInt(if (isLandscape) 1 else 0)
            writeInt(if (isNoiseSuppressor) 1 else 0)
            writeInt(if (isEchoCanceler) 1 else 0)
            writeInt(if (isStereo) 1 else 0)
            writeInt(if (isAudioMute) 1 else 0)
            writeInt(if (isAntiAliasing) 1 else 0)
        }
    }

    class ItemLivestreamConfigCreator : Parcelable.Creator<ItemLivestreamConfig> {
        override fun createFromParcel(src: Parcel): ItemLivestreamConfig {
            return src.run {
                // Arguments are positional, so the first int read becomes videoBitrate and the
                // last flag becomes isAntiAliasing. Any nonzero flag reads as true.
                ItemLivestreamConfig(
                    readInt(), readInt(), readInt(), readInt(), readInt(), readInt(),
                    readInt() != 0, readInt() != 0, readInt() != 0, readInt() != 0,
                    readInt() != 0, readInt() != 0
                )
            }
        }

        override fun newArray(size: Int): Array<ItemLivestreamConfig?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Exposes the static CREATOR that Android's Parcel lookup needs, delegating to an
     * ItemLivestreamConfigCreator.
     */
    companion object CREATOR : Parcelable.Creator<ItemLivestreamConfig> by ItemLivestreamConfigCreator()
}
