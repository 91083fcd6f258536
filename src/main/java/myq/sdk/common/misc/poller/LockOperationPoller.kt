/*
 * Polls the lock service for one PIN's status until it leaves "Pending", then hands that status to
 * the PinPollCallback and stops. Unlike the failure poller, it ignores the success flag. A missing
 * pin or status ends with onFailure, and so does the total timeout.
 */
package myq.sdk.common.misc.poller

import com.veldetro.network.framework.model.lockservice.Pin
import myq.sdk.common.misc.communication.bluetooth.PinPollCallback
import myq.sdk.common.misc.communication.bluetooth.TimeoutConfig
import myq.sdk.common.misc.communication.common.api.devices.DeviceLockApi

open class LockOperationPoller(
    config: TimeoutConfig,
    private val serialNumber: String,
    private val pinId: String,
    private val lockServiceHelper: DeviceLockApi,
    private val listener: PinPollCallback
) : Poller(config) {

    override fun makePollRequest() {
        lockServiceHelper.fetchLockDetails(serialNumber, pinId, object : DeviceLockApi.LockStateCallback {
            override fun onResult(success: Boolean, pin: Pin?, statusCode: Int) {
                // Any status other than "Pending" counts as a result; for example, "Failed" still
                // goes to onSuccess("Failed").
                pin?.status?.let { status ->
                    // Keep polling while the command is still pending
                    if (!status.equals("Pending", true)) {
                        listener.onSuccess(status)
                        stop()
                    }
                    // Returns from onResult, so the failure path below is reached only when pin or
                    // its status is null.
                    return
                }
                listener.onFailure()
                stop()
            }
        })
        // Runs as soon as the request is issued, before the callback has answered.
        recordSuccess()
    }

    override fun onTotalTimeoutExpired() {
        listener.onFailure()
        stop()
    }

    companion object {
    }

}
