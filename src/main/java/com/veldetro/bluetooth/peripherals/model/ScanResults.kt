/*
 * Carries a Wi-Fi scan list and the current network name. Gson fills the list from either a list
 * or a scan_results key, and hand-written Parcelable code moves the object between components.
 */
package com.veldetro.bluetooth.peripherals.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ScanResults() : Parcelable {

    /**
     * Reads the list and then the string, the same order writeToParcel writes them; changing the
     * order on one side only would misread the parcel.
     */
    constructor(parcel: Parcel) : this() {
        val resultList = mutableListOf<WifiNetwork>()
        parcel.readList(resultList, WifiNetwork::class.java.classLoader)
        // Always assigns a list here, so an object read from a parcel has a non-null scanResults.
        scanResults = resultList.toList()
        current = parcel.readString()
    }

    @Expose
    @SerializedName(value = "list", alternate = ["scan_results"])
    var scanResults: List<WifiNetwork>? = null
    @Expose
    @SerializedName("current")
    var current: String? = null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeList(scanResults)
        parcel.writeString(current)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ScanResults> {
        override fun createFromParcel(parcel: Parcel): ScanResults {
            return ScanResults(parcel)
        }

        override fun newArray(size: Int): Array<ScanResults?> {
            return arrayOfNulls(size)
        }
    }

}
