/*
 * Represents a camera by its id as a Peripheral and creates a single TendCameraController on the
 * first connect; both connect and getSession then return that controller. Key, state and address
 * are fixed or ignored, and ordering compares camera ids.
 */
package com.veldetro.bluetooth.peripherals.tend_camera

import android.content.Context
import com.veldetro.bluetooth.framework.BluetoothFramework
import com.veldetro.bluetooth.framework.BluetoothLeService
import com.veldetro.bluetooth.peripherals.Peripheral
import com.veldetro.bluetooth.peripherals.Peripheral2
import com.veldetro.bluetooth.peripherals.PeripheralState
import com.veldetro.bluetooth.peripherals.lock.LockState

open class CameraPeripheral( private val cameraId: String) :
    Comparable<CameraPeripheral>,
    Peripheral {

     private var controller: TendCameraController? = null
    private val logger = BluetoothFramework.getLogger()

    init {
        logger.logDebugFor(this, "Create new Camera object: $cameraId")
    }

    override fun getId(): String = cameraId

    override fun getKey(): String? {
        return null
    }

    override fun getState(): PeripheralState = LockState.UNKNOWN

    override fun setState(state: PeripheralState) {
    }

    /**
     * Null until connect has run at least once.
     */
    override fun getSession(): Peripheral2? {
        return controller
    }

    override fun connect(context: Context, deviceAddress: String,
                         callback: BluetoothLeService.StateListener
    ): Peripheral2? {
        logger.logDebugFor(this,"createController: $deviceAddress")

        // Later calls keep the first controller and ignore a new deviceAddress or callback.
        if(controller == null) {
            this.controller = TendCameraController(context, deviceAddress, callback)
        }

        return controller

    }

    /**
     * Starts with a newline, so a printed list of cameras puts each one on its own line.
     */
    override fun toString(): String = "\nCamera ID :${cameraId}"

    override fun setAddress(address: String?) {
    }


    /**
     * Identical instances give 0; otherwise cameras order by the string order of their ids.
     */
    override fun compareTo(other: CameraPeripheral): Int {
        return when {
            this === other -> 0
            else -> cameraId.compareTo(other.id)
        }
    }

}
