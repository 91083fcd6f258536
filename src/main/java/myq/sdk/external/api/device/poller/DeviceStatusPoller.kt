/*
 * Polls a device by account and serial number until predicate accepts the fetched device or the
 * poller's total timeout runs out, reporting true or false once through onResult. Each fetch
 * records success or failure with the base Poller, which drives timing.
 */
package myq.sdk.external.api.device.poller

import myq.sdk.common.misc.communication.ApiCommunicator
import myq.sdk.common.misc.communication.bluetooth.TimeoutConfig
import myq.sdk.common.misc.poller.PollStatus
import myq.sdk.common.misc.poller.Poller
import myq.sdk.data.model.Device2
import myq.sdk.data.model.communication.Communication

open class DeviceStatusPoller(
    pollerConfig: TimeoutConfig,
    private val networkClient: ApiCommunicator,
    private val accountId: String,
    private val serialNumber: String,
    private val predicate: (Device2) -> Boolean,
    private val onResult: (Boolean) -> Unit
) : Poller(pollerConfig) {

    override fun makePollRequest() {
        networkClient.fetchDevice(accountId, serialNumber) { result, newDevice ->
            handlePollResponse(result, newDevice)
        }
    }

    private fun handlePollResponse(result: Communication.ApiResult, newDevice: Device2) {
        // Responses arriving after stop() are dropped, so onResult is not called a second time.
        if (state == PollStatus.STOPPED) return
        if (result.isEmptyError()) {
            recordSuccess()
            if (predicate(newDevice)) {
                stop()
                onResult(true)
            }
        } else {
            recordFailure()
        }
    }

    override fun onTotalTimeoutExpired() {
        stop()
        onResult(false)  // Polling timed out
    }
}
