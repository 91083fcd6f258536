/*
 * Declares what a Bluetooth peripheral offers its callers: connection and timeout flags, connect,
 * disconnect and close requests, and optional device operations. Optional operations default to
 * doing nothing or returning false, so an implementation overrides only what its device supports.
 */
package com.veldetro.bluetooth.peripherals

import com.veldetro.bluetooth.peripherals.lock.lockitron.encryption.EncryptedCommand

interface Peripheral2 {
    // access methods for the state
    val isConnectionActive: Boolean
    val isTimeoutActive: Boolean

    // methods that need to be implemented by the implementing subclass
    fun requestDisconnect(): Boolean
    fun requestConnect(pair: Boolean, lockId: String?, restartPairing: Boolean): Boolean
    fun disconnect()
    fun stop() {}
    fun close()

    fun getSoftwareRevision(): String?

    fun startPairing() {}

    fun requestWifiList() {}

    fun cancelPendingCommand(value: Int): Boolean = false

    fun actuate(state: PeripheralState): Boolean = false

    fun requestAuthentication(accessKey: String?): Boolean = false

    fun shouldAuthenticate(): Boolean = false

    fun sendCommand(command: EncryptedCommand): Boolean = false

    fun continueEncryptedCommand(command: EncryptedCommand): Boolean = false

    /**
     * This has no default, so every implementation must supply it, even one for a device without
     * Wi-Fi.
     */
    fun setWifiCredentials(deviceId: String, ssid: String, ssidPassword: String,
                           protocol: String, username: String?, password: String?): Boolean
}
