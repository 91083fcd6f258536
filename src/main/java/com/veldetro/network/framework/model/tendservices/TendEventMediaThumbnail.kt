/*
 * Parcelable wrapper around a single integer read from the num key. It is written and read as one
 * int, which lets TendEventMedia embed it directly after its presence marker.
 */
package com.veldetro.network.framework.model.tendservices

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class TendEventMediaThumbnail(
    @SerializedName("num")
    private val num: Int = 0
) : Parcelable {
    /**
     * Reads exactly one int, matching the single writeInt in writeToParcel.
     */
    constructor(source: Parcel) : this(
        source.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(num)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TendEventMediaThumbnail> = object : Parcelable.Creator<TendEventMediaThumbnail> {
            override fun createFromParcel(source: Parcel): TendEventMediaThumbnail = TendEventMediaThumbnail(source)
            override fun newArray(size: Int): Array<TendEventMediaThumbnail?> = arrayOfNulls(size)
        }
    }
}
