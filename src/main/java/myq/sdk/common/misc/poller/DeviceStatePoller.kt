/*
 * Polls through the device manager until a lock's GET_STATE command settles, then reports the
 * result to a StatePollCallback. After each device load, onDevicesLoaded looks up the lock by id.
 * When its query state is GET_STATE, it stops with onSuccess on SUCCESS, or with onFailure on any
 * status other than PENDING. Reaching the total timeout also ends with onFailure.
 */
package myq.sdk.common.misc.poller

import myq.sdk.common.misc.DeviceManager
import myq.sdk.common.misc.communication.bluetooth.StatePollCallback
import myq.sdk.common.misc.communication.bluetooth.TimeoutConfig
import myq.sdk.data.model.Device2
import myq.sdk.data.model.communication.Communication
import myq.sdk.data.model.devices.LockDevice

open class DeviceStatePoller(config: TimeoutConfig,
                        deviceManager: DeviceManager,
                        private val deviceId: String,
                        private val listener: StatePollCallback) : DeviceManagerPoller(deviceManager, config) {
    /**
     * The match ignores case. A null command, as when the id finds no device or the device is not
     * a LockDevice, yields false.
     */
    private fun isGetStateCommand(command: String?): Boolean {
        return if (command == null) {
            false
        } else {
            command.equals(LockDevice.QueryState.GET_STATE.toString(), ignoreCase = true)
        }
    }


    override fun onDevicesLoaded(response: Communication.ApiResult, devices: List<Device2>?) {
        val lockDevice = deviceManager.findDevice(deviceId) as? LockDevice
        val command = lockDevice?.queryStateName
        // A null command status becomes UNKNOWN, which is neither SUCCESS nor PENDING, so it
        // counts as a failure below.
        val status = lockDevice?.commandStatus ?: LockDevice.CommandStatus.UNKNOWN.toString()
        if (isGetStateCommand(command)) {
            if (status.equals(LockDevice.CommandStatus.SUCCESS.toString(), ignoreCase = true)) {
                stop()
                listener.onSuccess()
            } else if (!status.equals(LockDevice.CommandStatus.PENDING.toString(), ignoreCase = true)) {
                stop()
                listener.onFailure()
            }
        }
        // Runs after every load, whichever branch above was taken, including loads that just
        // stopped the poller.
        recordSuccess()
    }

    /**
     * Reports failure before stopping, the reverse of the order used in onDevicesLoaded.
     */
    override fun onTotalTimeoutExpired() {
        listener.onFailure()
        stop()
    }
}
