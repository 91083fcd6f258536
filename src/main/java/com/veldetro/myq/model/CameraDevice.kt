package com.veldetro.myq.model

/**
 * A device that a Bluetooth or Wi-Fi scan found during setup, before it belongs to an account.
 * Its address doubles as its id while it is being set up.
 */
class CameraDevice(
    val name: String?,
    val address: String?,
    var serialNumber: String,
    val type: String?
) {
    constructor(address: String?, type: String?) : this(null, address, "", type)

    val deviceType: String?
        get() = type

    val deviceId: String?
        get() = address
}
