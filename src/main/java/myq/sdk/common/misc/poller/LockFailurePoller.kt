/*
 * Polls the lock service for one PIN on a lock and reports only failure. A pin status of "Failed"
 * (in any case) or an unsuccessful fetch calls Listener.onError and stops; any other status keeps
 * polling. Reaching the total timeout calls onCancelled instead of onError.
 */
package myq.sdk.common.misc.poller

import com.veldetro.network.framework.model.lockservice.Pin
import myq.sdk.common.misc.communication.bluetooth.TimeoutConfig
import myq.sdk.common.misc.communication.common.api.devices.DeviceLockApi

open class LockFailurePoller(
    config: TimeoutConfig,
    private val serialNumber: String,
    private val pinId: String,
    private val lockServiceHelper: DeviceLockApi,
    private val listener: Listener
) :
    Poller(config) {
    interface Listener {
        fun onError(errorMessage: String?)
        fun onCancelled()
    }

    override fun makePollRequest() {
        lockServiceHelper.fetchLockDetails(serialNumber, pinId, object : DeviceLockApi.LockStateCallback {
            override fun onResult(success: Boolean, pin: Pin?, statusCode: Int) {
                if (success) {
                    // A successful fetch with a null pin or status is ignored, so polling
                    // continues.
                    pin?.status?.let {status ->
                        if (status.equals("Failed", ignoreCase = true)) {
                            listener.onError(status)
                            stop()
                        } }
                } else {
                    // A failed fetch passes an empty message, while the status path passes the
                    // status text.
                    listener.onError("")
                    stop()
                }

            }
        })
        // Runs as soon as the request is issued, before the callback has answered.
        recordSuccess()
    }

    override fun onTotalTimeoutExpired() {
        listener.onCancelled()
        stop()
    }

    companion object {
    }
}
