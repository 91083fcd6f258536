/*
 * Holds one lock settings operation: a progress message resource, whether the request is remote,
 * and the Bluetooth command to run. Equals, hashCode and toString compare or print all three
 * fields.
 */
package com.veldetro.myq.features.places.devices

import androidx.annotation.StringRes
import com.veldetro.communication.bluetooth.BluetoothCommand

/**
 * Holds the data for a lock settings operation
 */
class LockSettingsData(@param:StringRes val progressMessage: Int, private val isRequestRemote: Boolean, val encryptedPipeOperation: BluetoothCommand) {
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is LockSettingsData) return false
        if (progressMessage != o.progressMessage) return false
        // The command is compared by identity, so equal instances must share one BluetoothCommand
        // object, and identical objects always give matching hashCode values.
        return if (isRequestRemote != o.isRequestRemote) false else encryptedPipeOperation === o.encryptedPipeOperation
    }

    override fun hashCode(): Int {
        var result = progressMessage
        // The boolean adds 1 or 0.
        result = 31 * result + if (isRequestRemote) 1 else 0
        result = 31 * result + encryptedPipeOperation.hashCode()
        return result
    }

    override fun toString(): String {
        return "LockSettingsData(progressMessage=$progressMessage, requestRemote=$isRequestRemote, encryptedPipeOperation=$encryptedPipeOperation)"
    }
}
