/*
 * Holds values attached to an event, parsed by Gson from keys that include dotted names such as
 * accessEventID.GD_OPEN. These map to separate flat fields here, not to nested objects. It is
 * Parcelable: writeToParcel writes the boolean as an int followed by five strings, and the Parcel
 * constructor reads them back by position in the same order.
 */
package com.veldetro.network.framework.model.tendservices

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class TendEventValues(
    @SerializedName("motionDetected")
    private val motionDetected: Boolean = false,
    @get:JvmName("getAccessEventID")
    @SerializedName("accessEventID")
    val accessEventID: String? = null,
    @get:JvmName("getAccessEventOpenID")
    @SerializedName("accessEventID.GD_OPEN")
    val accessEventOpenID: String? = null,
    @get:JvmName("getAccessEventCloseID")
    @SerializedName("accessEventID.GD_CLOSE")
    val accessEventCloseID: String? = null,
    @SerializedName("gdoSN")
    private val gdoSN: String? = null,
    @SerializedName("recordReason")
    private val recordReason: String? = null
) : Parcelable {
    /**
     * motionDetected is restored as true for any nonzero int, matching the 1 or 0 written below.
     * The five strings follow in the order accessEventID, open ID, close ID, gdoSN, recordReason.
     */
    constructor(source: Parcel) : this(
        source.readInt() != 0,
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt((if (motionDetected) 1 else 0))
        writeString(accessEventID)
        writeString(accessEventOpenID)
        writeString(accessEventCloseID)
        writeString(gdoSN)
        writeString(recordReason)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TendEventValues> = object : Parcelable.Creator<TendEventValues> {
            override fun createFromParcel(source: Parcel): TendEventValues = TendEventValues(source)
            override fun newArray(size: Int): Array<TendEventValues?> = arrayOfNulls(size)
        }
    }
}
