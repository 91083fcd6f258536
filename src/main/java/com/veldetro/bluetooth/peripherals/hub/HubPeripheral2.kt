/*
 * Wraps a device id as a Peripheral and creates one HubPeripheral session on the first connect;
 * later calls reuse that session. Key, state and address are fixed or ignored here, and ordering
 * compares device ids.
 */
package com.veldetro.bluetooth.peripherals.hub

import android.content.Context
import com.veldetro.bluetooth.framework.BluetoothFramework
import com.veldetro.bluetooth.framework.BluetoothLeService
import com.veldetro.bluetooth.peripherals.Peripheral
import com.veldetro.bluetooth.peripherals.Peripheral2
import com.veldetro.bluetooth.peripherals.PeripheralState
import com.veldetro.bluetooth.peripherals.lock.LockState

class HubPeripheral2(private val deviceId: String) : Comparable<HubPeripheral2>,
    Peripheral {

    private var controller: Peripheral2? = null
    private val logger = BluetoothFramework.getLogger()

    override fun getId(): String = deviceId

    override fun getKey(): String? {
        return null
    }

    override fun getState(): PeripheralState = LockState.UNKNOWN

    override fun setState(state: PeripheralState) {
    }

    /**
     * Throws NullPointerException until connect has created the session.
     */
    override fun getSession(): Peripheral2 {
        return controller!!
    }

    override fun connect(context: Context, deviceAddress: String,
                         callback: BluetoothLeService.StateListener
    ): Peripheral2 {
        logger.logDebugFor(this,"createController: $deviceAddress")

        // Only the first call builds the session. Later calls return it unchanged, even if
        // deviceAddress or callback differ.
        if(controller == null) {
            this.controller = HubPeripheral(context, deviceAddress, callback)
        }

        return controller!!

    }

    override fun setAddress(address: String?) {
    }

    /**
     * Identical instances compare as 0. Otherwise the result is the string order of the ids, so
     * two objects with the same id compare as equal.
     */
    override fun compareTo(other: HubPeripheral2): Int {
        return when {
            this === other -> 0
            else -> {
                val idCmp = deviceId.compareTo(other.id)
                when {
                    idCmp != 0 -> idCmp
                    else -> 0
                }
            }
        }
    }
}
