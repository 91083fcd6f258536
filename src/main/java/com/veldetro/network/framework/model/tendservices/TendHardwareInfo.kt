/*
 * Holds a device's hardware details, with each property mapped to a JSON key through Gson's
 * SerializedName. It also implements Parcelable so it can be passed between Android components.
 * writeToParcel writes seven strings in a fixed order, the Parcel constructor reads them back in
 * that same order, and CREATOR rebuilds instances through that constructor.
 */
package com.veldetro.network.framework.model.tendservices

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class TendHardwareInfo(@SerializedName("platform") private val platform: String = "",
                            @SerializedName("partnerId") private val partnerId: String = "",
                            @SerializedName("model") private val model: String = "",
                            @SerializedName("firmwareVer") val firmwareVersion: String = "",
                            @SerializedName("firmwareUpgradeAvail") val firmwareUpgradeAvail: String = "",
                            @SerializedName("netcaptureVer") private val netCaptureVersion: String = "",
                            @SerializedName("countryCode") private val countryCode: String = "") : Parcelable {
    /**
     * Reads the seven strings in exactly the order writeToParcel writes them, so reordering one
     * side without the other shifts every value. The !! throws NullPointerException if the parcel
     * holds a null string.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(platform)
        parcel.writeString(partnerId)
        parcel.writeString(model)
        parcel.writeString(firmwareVersion)
        parcel.writeString(firmwareUpgradeAvail)
        parcel.writeString(netCaptureVersion)
        parcel.writeString(countryCode)
    }

    /**
     * Returning 0 reports that the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TendHardwareInfo> {
            override fun createFromParcel(parcel: Parcel): TendHardwareInfo {
                return TendHardwareInfo(parcel)
            }

            override fun newArray(size: Int): Array<TendHardwareInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
