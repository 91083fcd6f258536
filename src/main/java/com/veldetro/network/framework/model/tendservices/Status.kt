/*
 * Holds two device status flags, online and upgrade in progress, mapped from JSON and sent through
 * parcels as two ints; equality and hashing use both flags.
 */
package com.veldetro.network.framework.model.tendservices

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Represents information pertaining to device status.
 */

@Suppress("unused")
class Status(@SerializedName("online") var isOnline: Boolean = false,
             @SerializedName("upgradeInProgress") var isUpgradeInProgress: Boolean = false) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        return this === other || other is Status && isOnline == other.isOnline &&
                isUpgradeInProgress == other.isUpgradeInProgress
    }

    override fun hashCode(): Int {
        // Online weighs 31 and upgrade weighs 1, so the four possible states hash to 0, 1, 31 and
        // 32 and never collide.
        return (if (isOnline) 1 else 0) * 31 + (if (isUpgradeInProgress) 1 else 0)
    }

    override fun toString(): String {
        return "Status(online=$isOnline, upgradeInProgress=$isUpgradeInProgress)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Online is written first and upgrade second, the same order in which StatusCreator passes
        // them to the constructor; each int reads back as true when it is nonzero.
        dest.writeInt(if (isOnline) 1 else 0)
        dest.writeInt(if (isUpgradeInProgress) 1 else 0)
    }

    class StatusCreator : Parcelable.Creator<Status> {
        override fun createFromParcel(source: Parcel): Status {
            return Status(source.readInt() != 0, source.readInt() != 0)
        }

        override fun newArray(size: Int): Array<Status?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Status> = StatusCreator()
    }
}
