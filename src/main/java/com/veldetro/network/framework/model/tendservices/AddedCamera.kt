/*
 * Pairs two serial-number strings from the "csn" and "gsn" JSON keys and carries them across
 * Android parcels; equality, hashing and the text form all use both fields.
 */
package com.veldetro.network.framework.model.tendservices

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

@Suppress("unused")
class AddedCamera(@SerializedName("csn") var cameraSerialNumber: String? = null,
                  @SerializedName("gsn") var gatewaySerialNumber: String? = null) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        return this === other || other is AddedCamera &&
                cameraSerialNumber == other.cameraSerialNumber && gatewaySerialNumber == other.gatewaySerialNumber
    }

    override fun hashCode(): Int {
        // A null field hashes as 0, so two nulls give 0, and a lone csn contributes only its own
        // hash times 31.
        return (cameraSerialNumber?.hashCode() ?: 0) * 31 + (gatewaySerialNumber?.hashCode() ?: 0)
    }

    override fun toString(): String {
        return "AddedCamera(csn=$cameraSerialNumber, gsn=$gatewaySerialNumber)"
    }

    /**
     * Both strings are written in this order and createFromParcel reads them back in the same
     * order; a null string round-trips as null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(cameraSerialNumber)
        dest.writeString(gatewaySerialNumber)
    }

    class AddedCameraCreator : Parcelable.Creator<AddedCamera> {
        override fun createFromParcel(source: Parcel): AddedCamera {
            return AddedCamera(source.readString(), source.readString())
        }

        override fun newArray(size: Int): Array<AddedCamera?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AddedCamera> = AddedCameraCreator()
    }
}
