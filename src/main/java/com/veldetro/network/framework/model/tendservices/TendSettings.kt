/*
 * Holds a device's settings from JSON: display name, time zone, key, and nested camera, mic,
 * speaker and GDO objects, and is parcelable. The parcel layout is three strings followed by each
 * nested object's own data in a fixed order. Unlike TendMotionEvent, there are no presence
 * markers, so all four nested objects must be non-null when written.
 */
package com.veldetro.network.framework.model.tendservices

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class TendSettings(@SerializedName("displayName") val displayName: String = "",
                        @SerializedName("timeZone") private val timeZone: String = "",
                        @SerializedName("p2pKey") private val p2pKey: String = "",
                        @SerializedName("cam") val cam: CamSettings = CamSettings(),
                        @SerializedName("mic") val mic: Mic = Mic(),
                        @SerializedName("spk") val spk: Speaker = Speaker(),
                        @SerializedName("gdo") private val gdo: AssociatedGDO = AssociatedGDO()) : Parcelable {
    /**
     * Each nested CREATOR reads straight on from the current parcel position. Each one must
     * therefore consume exactly what its writeToParcel produced, or the objects after it read
     * shifted data. The !! on the strings throws if a null was written.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        CamSettings.CREATOR.createFromParcel(parcel),
        Mic.CREATOR.createFromParcel(parcel),
        Speaker.CREATOR.createFromParcel(parcel),
        AssociatedGDO.CREATOR.createFromParcel(parcel)) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(displayName)
        parcel.writeString(timeZone)
        parcel.writeString(p2pKey)
        // Nested objects are written inline, in the same order the constructor reads them.
        cam.writeToParcel(parcel, 0)
        mic.writeToParcel(parcel, 0)
        spk.writeToParcel(parcel, 0)
        gdo.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TendSettings> {
            override fun createFromParcel(parcel: Parcel): TendSettings {
                return TendSettings(parcel)
            }

            override fun newArray(size: Int): Array<TendSettings?> {
                return arrayOfNulls(size)
            }
        }
    }
}
