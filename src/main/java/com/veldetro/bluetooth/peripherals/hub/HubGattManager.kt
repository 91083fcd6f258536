/*
 * Looks up the hub's command and status characteristics on a BluetoothGatt once, at construction,
 * and exposes them read-only. Callers pass one of them to enableNotification, which turns on local
 * notification delivery and then writes the characteristic's configuration descriptor. A separate
 * lookup finds characteristics by UUID string in a second fixed service.
 */
package com.veldetro.bluetooth.peripherals.hub

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import com.veldetro.bluetooth.framework.BluetoothFramework
import java.util.UUID

class HubGattManager(private val gatt: BluetoothGatt?) {

    private val logger = BluetoothFramework.getLogger()

    var commandCharacteristic: BluetoothGattCharacteristic? = null
        private set

    var statusCharacteristic: BluetoothGattCharacteristic? = null
        private set

    /**
     * This runs at construction, so services must already be discovered on gatt. Otherwise
     * getService returns null, and both characteristics stay null for the life of this instance.
     */
    init {
        initCharacteristics()
    }

    private fun initCharacteristics() {
        val gattService = gatt
            ?.getService(UUID.fromString("26d91a37-c279-4d0f-96a1-532ce41ce0f6"))

        commandCharacteristic = gattService
            ?.getCharacteristic(UUID.fromString("2c9aeec6-05fc-4204-974c-49541cce2b42"))
        statusCharacteristic = gattService
            ?.getCharacteristic(UUID.fromString("ad9dd28e-6bc9-42cd-a5c7-d8717d8a0c96"))
    }

    fun enableNotification(characteristic: BluetoothGattCharacteristic?) {
        if (characteristic != null) {
            try {
                gatt?.setCharacteristicNotification(characteristic, true)
                // Client characteristic configuration descriptor
                val clientConfigDescriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"))
                // If the characteristic has no such descriptor, only the local enable happens and
                // no descriptor write is sent.
                clientConfigDescriptor?.let {
                    it.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    gatt?.writeDescriptor(it)
                }
            } catch (e: SecurityException) {
                e.printStackTrace()
                logger.logErrorFor(this, "enableNotification: ${e.message}")
            }
        }
    }

    /**
     * Returns null when gatt is null or either lookup misses. A malformed uuid string makes
     * UUID.fromString throw IllegalArgumentException.
     */
    fun findDeviceInfoCharacteristic(uuid: String): BluetoothGattCharacteristic? {
        val gattService = gatt
            ?.getService(UUID.fromString("0000180A-0000-1000-8000-00805F9B34FB"))
        val gattCharacteristic = gattService
            ?.getCharacteristic(UUID.fromString(uuid))

        return gattCharacteristic
    }
}
