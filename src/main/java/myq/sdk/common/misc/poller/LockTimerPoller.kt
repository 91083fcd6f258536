/*
 * Fetches one lock device by account and serial number and compares it with the expected
 * TimerToLock settings, reporting true through onResult once they match. An error response or a
 * device that is not a LockDevice reports false at once, and the total timeout also reports false.
 * A fetch that succeeds but does not match leaves the poller running.
 */
package myq.sdk.common.misc.poller

import com.veldetro.network.framework.model.lockservice.TimerToLock
import myq.sdk.common.misc.communication.ApiCommunicator
import myq.sdk.common.misc.communication.bluetooth.TimeoutConfig
import myq.sdk.data.model.devices.LockDevice

open class LockTimerPoller(
    private val networkClient: ApiCommunicator, private val serialNumber: String, private val accountId: String,
    private val timerToLock: TimerToLock, private val onResult: (success: Boolean) -> Unit
) :
    Poller(DEFAULT_CONFIG) {
    override fun makePollRequest() {
        networkClient.fetchDevice(accountId, serialNumber) { response, device ->
            if (response.isEmptyError && device is LockDevice) {
                handleLockStatus(device)
            } else {
                reportFailure()
            }
        }
    }

    override fun onTotalTimeoutExpired() {
        stop()
        onResult.invoke(false)
    }

    private fun handleLockStatus(lockDevice: LockDevice) {
        // Both conditions must hold: hasSensor equals autoRelockEnabled, and batteryLevel's string
        // form equals autoRelockTime. For example, batteryLevel 30 matches only an autoRelockTime
        // of "30".
        if (lockDevice.hasSensor == timerToLock.autoRelockEnabled &&
            lockDevice.batteryLevel.toString() == timerToLock.autoRelockTime
        ) {
            stop()
            onResult.invoke(true)
        }
    }


    private fun reportFailure() {
        stop()
        onResult.invoke(false)
    }

    companion object {
        /**
         * Shared by every instance, since the constructor takes no config of its own.
         */
        private val DEFAULT_CONFIG = TimeoutConfig(5000, maxRetries = 0, delayMs = 60000)
    }


}
