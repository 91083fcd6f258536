package myq.sdk.common.misc.poller

import com.veldetro.utility.helpers.Logger
import myq.sdk.common.misc.DeviceManager
import myq.sdk.common.misc.communication.bluetooth.TimeoutConfig
import myq.sdk.data.model.Device2
import myq.sdk.data.model.communication.Communication
import myq.sdk.data.model.devices.BluetoothDevice2
import myq.sdk.data.model.devices.BluetoothDevice2.BluetoothConnectability
import myq.sdk.data.model.devices.LockDevice

/**
 * A [DeviceManagerPoller] responsible for polling the [LockDevice] with broadcast id [broadcastId] until a connection
 * mode either [REMOTE] or [LOCAL] is available.
 *
 * @property broadcastId The Bluetooth broadcast ID of the device to be polled.
 * @property listener The listener to notify when a connection mode is retrieved.
 */
open class ConnectionModePoller(config: TimeoutConfig,
                                deviceManager: DeviceManager, private val broadcastId : String, private val listener: ConnectionModeListener) :
    DeviceManagerPoller(deviceManager, config) {
    /**
     *  An interface for listeners that want to be notified when a connection mode of type
     *  [BluetoothDevice2.BluetoothConnectability] is available as a value on a [LockDevice].
     */
    interface ConnectionModeListener {
        /**
         * Called when the device reports a [BluetoothDevice2.BluetoothConnectability.REMOTE] or
         * [BluetoothDevice2.BluetoothConnectability.LOCAL] connection mode.
         *
         * @param connectionMode The retrieved connection mode of type [BluetoothDevice2.BluetoothConnectability].
         */
        fun onConnectionMode(connectionMode : BluetoothConnectability)
    }
    /**
     * Called when the device list has been refreshed by the [deviceManager].
     *
     * @param deviceList The list of devices retrieved from the server.
     */
    override fun onDevicesLoaded(response: Communication.ApiResult, deviceList: List<Device2>?) {
        // The device is inspected only when the response passes isEmptyError; other responses just
        // keep polling.
        if (response.isEmptyError()) {
            // The lookup is by broadcastId through deviceManager, not through the passed list.
            val bluetoothDevice = deviceManager.findDeviceByName(broadcastId)
            if (bluetoothDevice is LockDevice) {
                try {
                    // An unrecognized connectability value throws; it is logged and polling
                    // continues.
                    val connectionMode = BluetoothConnectability.parse(bluetoothDevice.connectability)

                    if (connectionMode.isRemoteOrLocal()) {
                        // Here the listener is notified before polling stops.
                        listener.onConnectionMode(connectionMode)
                        stop()
                    }
                } catch (e: IllegalArgumentException) {
                    Logger.errorMessage(e.localizedMessage)
                }
            }
        }
        // The permit is released on every response, so only missing responses count as failures.
        recordSuccess()
    }
    /**
     * Uses [BluetoothDevice2.BluetoothConnectability.REMOTE] or [BluetoothDevice2.BluetoothConnectability.LOCAL] to decide
     * whether [ConnectionModeListener.onConnectionMode] should be called or more polling should be attempted.
     */
    private fun BluetoothConnectability.isRemoteOrLocal(): Boolean {
        // Any other connectability value keeps polling.
        return this == BluetoothConnectability.REMOTE || this == BluetoothConnectability.LOCAL
    }
}
