/*
 * Carries a speaker volume from the "vol" JSON key, which defaults to 75 when the key is absent,
 * and passes it through parcels as one int.
 */
package com.veldetro.network.framework.model.tendservices

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Represents a speaker resource.
 */

@Suppress("unused")
class Speaker(@SerializedName("vol") var volume: Int = 75) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        return this === other || other is Speaker && volume == other.volume
    }

    override fun hashCode(): Int {
        // The volume itself is the hash, so equal volumes always hash alike; no range is enforced
        // here, so negative or large values pass through unchanged.
        return volume
    }

    override fun toString(): String {
        return "Spk(vol=$volume)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // This is the only value in the parcel, and SpeakerCreator reads it back as the sole
        // constructor argument.
        dest.writeInt(volume)
    }

    class SpeakerCreator : Parcelable.Creator<Speaker> {
        override fun createFromParcel(source: Parcel): Speaker {
            return Speaker(source.readInt())
        }

        override fun newArray(size: Int): Array<Speaker?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Speaker> = SpeakerCreator()
    }
}
