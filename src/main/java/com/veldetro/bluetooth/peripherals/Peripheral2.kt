package com.veldetro.bluetooth.peripherals

import com.veldetro.bluetooth.framework.BluetoothState
import com.veldetro.bluetooth.peripherals.lock.lockitron.encryption.EncryptedCommand

/**
 * The optional operations below return false unless overridden, so an implementation that leaves
 * one alone reports it as not performed.
 */
interface Peripheral2 {
    // access methods for the state
    val isConnectionActive: Boolean
    val isTimeoutActive: Boolean

    // methods that need to be implemented by the implementing subclass
    fun requestConnect(): Boolean
    fun requestPairing(pair: Boolean, lockId: String, restartPairing: Boolean): Boolean
    fun disconnect()
    fun connect()
    fun close()

    fun currentLockKey(): String?

    fun sendValue(value: Int): Boolean = false

    fun updateState(state: BluetoothState): Boolean = false

    fun applyAccessKey(accessKey: String): Boolean = false

    fun refresh(): Boolean = false

    fun sendCommand(command: EncryptedCommand): Boolean = false

    fun sendEncryptedCommand(command: EncryptedCommand): Boolean = false

    /**
     * This has no default, so every implementation must supply it.
     */
    fun configureLock(lockId: String, serialNumber: String, serviceUuid: String,
                      readUuid: String, writeUuid: String, lockKey:String): Boolean
}
