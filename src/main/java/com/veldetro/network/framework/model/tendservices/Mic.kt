/*
 * Carries a microphone's enabled flag from the "enabled" JSON key and across parcels, with
 * equality, hashing and the text form all based on that one flag.
 */
package com.veldetro.network.framework.model.tendservices

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Represents a microphone resource.
 */

@Suppress("unused")
class Mic(@SerializedName("enabled") var isEnabled: Boolean = false) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        return this === other || other is Mic && isEnabled == other.isEnabled
    }

    override fun hashCode(): Int {
        // The hash is 1 when enabled and 0 when not, which matches equals on the same flag.
        return if (isEnabled) 1 else 0
    }

    override fun toString(): String {
        return "Mic(enabled=$isEnabled)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Written as the int 1 or 0; createFromParcel treats any nonzero int as true.
        dest.writeInt(if (isEnabled) 1 else 0)
    }

    class MicCreator : Parcelable.Creator<Mic> {
        override fun createFromParcel(source: Parcel): Mic {
            return Mic(source.readInt() != 0)
        }

        override fun newArray(size: Int): Array<Mic?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Mic> = MicCreator()
    }
}
