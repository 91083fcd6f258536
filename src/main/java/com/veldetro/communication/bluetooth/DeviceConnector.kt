package com.veldetro.communication.bluetooth

import android.os.Handler
import com.veldetro.utility.helpers.Logger
import myq.sdk.common.DoorState
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.bluetooth.BluetoothDeviceManager
import myq.sdk.data.model.devices.LockDevice
import no.nordicsemi.android.support.v18.scanner.ScanResult

/** Responsible for Bluetooth scanning, connecting, and authenticating devices. */
class DeviceConnector : BluetoothDeviceManager.DeviceStateListener {

    /**
     * At most one of these fires per attempt, because the first result also cancels the timeout
     * and unregisters this listener.
     */
    interface ConnectionCallback {
        /**
         * Called when the connection and authentication attempt was successful.
         *
         */
        fun onSuccess()

        /** Called when the connection and authentication attempt failed. It could be a timeout, a connection failure or a disconnection. */
        fun onFailure()
    }

    private var listener: ConnectionCallback? = null
    private var deviceName: String? = null
    /**
     * Handler() binds to the looper of the constructing thread, so the timeout runs there and that
     * thread must have a looper.
     */
    private val handler = Handler()

    /**
     * Connects and sends the authentication to the specified eligible device.
     *
     * @param device The device to be connected and authenticated.
     */
    fun connectAndAuthenticate(device: LockDevice, connectionResult: ConnectionCallback) {
        Logger.debugObject(this, "connectAndAuthenticate: ${device.broadcastId}")
        // Later state events are matched against this broadcast id, and events for any other
        // device are ignored.
        deviceName = device.broadcastId
        listener = connectionResult
        MyQTools.bluetoothDeviceManager.addListener(this)
        MyQTools.bluetoothDeviceManager.scanAndConnectDevice(device)

        // Report a failure if the device is not ready within 15 seconds
        handler.postDelayed(timeoutRunnable, 15000L)
    }

    /** Stops Listening the bluetooth state events. */
    fun removeListener() {
        Logger.debugObject(this, "removeListener: ")
        listener = null
        MyQTools.bluetoothDeviceManager.removeListener(this)
    }

    /**
     * The device id can be null, which matches only while no attempt has set deviceName.
     */
    override fun onDeviceStateChanged(device: String?, state: DoorState, details: String?, result: ScanResult?) {
        Logger.debugObject(this, "onBluetoothStateChanged: $device")
        when (state) {
            DoorState.ENCRYPTED_PIPE_ENABLED -> {
                if (deviceName == device) {
                    notifyResult(true)
                }
            }
            DoorState.BLUETOOTH_SCAN_TIMEOUT,
            DoorState.BLUETOOTH_CONNECT_FAILURE,
            DoorState.BLUETOOTH_DISCONNECTED -> {
                if (deviceName == device) {
                    notifyResult(false)
                }
            }
            else -> {
                // We are not interested
            }
        }
    }

    /**
     * The listener is called before cleanup, so a callback that starts a new attempt is followed
     * by this attempt's cleanup.
     */
    private fun notifyResult(success: Boolean) {
        if (success) {
            listener?.onSuccess()
        } else {
            listener?.onFailure()
        }
        MyQTools.bluetoothDeviceManager.removeListener(this)
        handler.removeCallbacks(timeoutRunnable)
    }

    /**
     * This runs 15000 ms after the request unless a matching success or failure cancels it first.
     */
    private var timeoutRunnable: Runnable = Runnable {
        notifyResult(false)
    }
}
