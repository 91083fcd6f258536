/*
 * Wraps one detection flag from the "detectionEnabled" JSON key as a parcelable value; CamSettings
 * embeds it and parcels it inline through writeToParcel and CREATOR.
 */
package com.veldetro.network.framework.model.tendservices

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Simple parcelable container.
 */

@Suppress("unused")
class Vision(@SerializedName("detectionEnabled") var isDetectionEnabled: Boolean = false) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        return this === other || other is Vision && isDetectionEnabled == other.isDetectionEnabled
    }

    override fun hashCode(): Int {
        // The hash is 1 or 0 following the flag, which keeps it consistent with equals.
        return if (isDetectionEnabled) 1 else 0
    }

    override fun toString(): String {
        return "Vision(detectionEnabled=$isDetectionEnabled)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Exactly one int is written, and CamSettings depends on that size because its own reader
        // carries on right after Vision.CREATOR returns.
        dest.writeInt(if (isDetectionEnabled) 1 else 0)
    }

    class VisionCreator : Parcelable.Creator<Vision> {
        override fun createFromParcel(source: Parcel): Vision {
            return Vision(source.readInt() != 0)
        }

        override fun newArray(size: Int): Array<Vision?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Vision> = VisionCreator()
    }
}
