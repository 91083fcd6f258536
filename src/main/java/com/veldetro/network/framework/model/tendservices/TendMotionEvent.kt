/*
 * Models one motion event read from JSON, with optional nested tags and media objects, and makes
 * it parcelable. writeToParcel puts a 1 or 0 marker before each nested object, and the Parcel
 * constructor reads that marker to decide whether to call the nested CREATOR. All string fields
 * are nullable and default to null.
 */
package com.veldetro.network.framework.model.tendservices

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class TendMotionEvent(@SerializedName("id") private val id: String? = null,
                           @SerializedName("srcType")private val sourceType: String? = null,
                           @SerializedName("type")val eventType: String? = null,
                           @SerializedName("srcId")val sourceId: String? = null,
                           @SerializedName("dttm")private val timestamp: String? = null,
                           @SerializedName("status") private val status: String? = null,
                           @SerializedName("viewed") private val viewed: Boolean = false,
                           @SerializedName("tags")val tags: TendEventValues? = null,
                           @SerializedName("media") private val media: TendEventMedia? = null) : Parcelable {

    fun getId(): String? = id

    /**
     * Strings are read with readString and without !!, so null values written by writeToParcel
     * come back as null. The read order must match the write order field for field.
     */
    constructor(parcel: Parcel) : this(
            id = parcel.readString(),
            sourceType = parcel.readString(),
            eventType = parcel.readString(),
            sourceId = parcel.readString(),
            timestamp = parcel.readString(),
            status = parcel.readString(),
            viewed = parcel.readInt() != 0,
            tags = if (parcel.readInt() == 0) null else TendEventValues.CREATOR.createFromParcel(parcel),
            media = if (parcel.readInt() == 0) null else TendEventMedia.CREATOR.createFromParcel(parcel)) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(sourceType)
        parcel.writeString(eventType)
        parcel.writeString(sourceId)
        parcel.writeString(timestamp)
        parcel.writeString(status)
        // The flag is stored as an int; the reader treats any non-zero value as true.
        parcel.writeInt(if (viewed) 1 else 0)
        // If tags is present, this writes 1 and then the tags' own data; if it is absent, only 0
        // is written and the reader returns null without reading further for it. The same scheme
        // applies to media.
        tags?.let { parcel.writeInt(1); it.writeToParcel(parcel, 0) }
        if (tags == null) { parcel.writeInt(0) }
        media?.let { parcel.writeInt(1); it.writeToParcel(parcel, 0) }
        if (media == null) { parcel.writeInt(0) }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Labels use the JSON key names (srcType, dttm), and srcID differs in case from the key srcId.
     */
    override fun toString(): String {
        return "TendMotionEvent(id=$id, srcType=$sourceType, type=$eventType, srcID=$sourceId, dttm=$timestamp" +
                ", status=$status, viewed=$viewed, tags=$tags, media=$media)"
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TendMotionEvent> {
            override fun createFromParcel(parcel: Parcel): TendMotionEvent {
                return TendMotionEvent(parcel)
            }

            override fun newArray(size: Int): Array<TendMotionEvent?> {
                return arrayOfNulls(size)
            }
        }
    }
}
