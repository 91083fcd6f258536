/*
 * Describes one device parsed by Gson: id, alias, and nested hardware, settings and status
 * objects, each of which is Parcelable in its own right. The Parcel constructor rebuilds the
 * nested objects through their own CREATORs in exactly the order writeToParcel writes them, so
 * reordering either side misaligns every later field.
 */
package com.veldetro.network.framework.model.tendservices

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class TendDeviceInfo(
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("alias")
    val alias: String? = null,
    @SerializedName("hw")
    val hardwareInfo: TendHardwareInfo = TendHardwareInfo(),
    @SerializedName("settings")
    var settings: TendSettings = TendSettings(),
    @SerializedName("status")
    val status: Status = Status()
) : Parcelable {
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        TendHardwareInfo.CREATOR.createFromParcel(source),
        TendSettings.CREATOR.createFromParcel(source),
        Status.CREATOR.createFromParcel(source)
    )

    override fun describeContents() = 0

    /**
     * The nested objects are written with no presence marker, which works because none of the
     * three fields can be null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(alias)
        hardwareInfo.writeToParcel(this, 0)
        settings.writeToParcel(this, 0)
        status.writeToParcel(this, 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TendDeviceInfo> = object : Parcelable.Creator<TendDeviceInfo> {
            override fun createFromParcel(source: Parcel): TendDeviceInfo = TendDeviceInfo(source)
            override fun newArray(size: Int): Array<TendDeviceInfo?> = arrayOfNulls(size)
        }
    }
}
