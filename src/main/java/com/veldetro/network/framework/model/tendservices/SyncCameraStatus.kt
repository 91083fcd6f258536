/*
 * Carries camera add and remove counts and an optional list of added cameras. Gson fills it from
 * the JSON keys in @SerializedName, and it is passed between Android components as a Parcelable.
 * writeToParcel writes the two counts, then a 1 or 0 presence marker, then, when the list exists,
 * its size and each camera's own data. The Parcel constructor reads the same values in the same
 * order, so the two must always change together.
 */
package com.veldetro.network.framework.model.tendservices

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class SyncCameraStatus(
    @SerializedName("CamerasToAdd")
    val camerasToAdd: Int = 0,
    @SerializedName("CamerasToRemove")
    val camerasToRemove: Int = 0,
    @SerializedName("AddedCameraList")
    val addedCameraList: ArrayList<AddedCamera>? = null
) : Parcelable {
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readInt(),
        if (source.readInt() != 0) {
            // Element count followed by each camera's own parcel data
            val size = source.readInt()
            ArrayList<AddedCamera>(size).apply {
                repeat(size) { add(AddedCamera.CREATOR.createFromParcel(source)) }
            }
        } else null
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(camerasToAdd)
        dest.writeInt(camerasToRemove)
        // A null list is written as the single marker 0, while an empty list writes marker 1 and
        // size 0, so each comes back as itself rather than both becoming null.
        if (addedCameraList != null) {
            dest.writeInt(1)
            dest.writeInt(addedCameraList.size)
            for (camera in addedCameraList) {
                camera.writeToParcel(dest, 0)
            }
        } else {
            dest.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SyncCameraStatus> = object : Parcelable.Creator<SyncCameraStatus> {
            override fun createFromParcel(source: Parcel): SyncCameraStatus = SyncCameraStatus(source)
            override fun newArray(size: Int): Array<SyncCameraStatus?> = arrayOfNulls(size)
        }
    }
}
