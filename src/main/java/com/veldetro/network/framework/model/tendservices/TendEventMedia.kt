/*
 * Holds an optional thumbnail for an event and makes it Parcelable by writing a 1 or 0 presence
 * marker ahead of the thumbnail's own data.
 */
package com.veldetro.network.framework.model.tendservices

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class TendEventMedia(
    @SerializedName("thumbnail")
    private val thumbnail: TendEventMediaThumbnail? = null
) : Parcelable {
    /**
     * Reads that marker first and calls the thumbnail CREATOR only when the marker is nonzero, so
     * this read order must mirror writeToParcel.
     */
    constructor(source: Parcel) : this(
        if (source.readInt() != 0) TendEventMediaThumbnail.CREATOR.createFromParcel(source) else null
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        if (thumbnail != null) {
            writeInt(1)
            thumbnail.writeToParcel(this, 0)
        } else {
            writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TendEventMedia> = object : Parcelable.Creator<TendEventMedia> {
            override fun createFromParcel(source: Parcel): TendEventMedia = TendEventMedia(source)
            override fun newArray(size: Int): Array<TendEventMedia?> = arrayOfNulls(size)
        }
    }
}
