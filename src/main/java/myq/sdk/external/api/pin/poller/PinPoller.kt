/*
 * Polls the PIN sync status of one device until it reaches a terminal state, fails or times out.
 * The Poller base calls makePollRequest, which asks the PinRequestApi to verify the PIN. Outcomes
 * go to a PinPollerListener.
 */
package myq.sdk.external.api.pin.poller

import myq.sdk.common.misc.communication.bluetooth.TimeoutConfig
import myq.sdk.common.misc.poller.PollStatus
import myq.sdk.common.misc.poller.Poller
import myq.sdk.data.model.PinInfo
import myq.sdk.external.api.PinRequestApi
import myq.sdk.external.api.pin.model.PinError

open class PinPoller(
        pollerConfig: TimeoutConfig,
        private val userDevicePinRemoteApi: PinRequestApi,
        private val accountId: String,
        private val serialNumber: String,
        private val pollCount: Int,
        private val listener: PinPollerListener
) : Poller(pollerConfig) {

	interface PinPollerListener {
		fun onError(error: PinError)
		fun onComplete()
		fun onStatus(status: PinInfo.SyncStatus?)
	}

	override fun makePollRequest() {
		// The callback first drops any response that arrives after polling has stopped, so the
		// listener hears nothing more.
		userDevicePinRemoteApi.verifyPin(accountId, serialNumber, pollCount) { result ->
			if (state == PollStatus.STOPPED) return@verifyPin
			// Any other status still counts as a success but is not reported, and polling goes on.
			result.onSuccess { pinSyncStatus ->
				recordSuccess()
				// Only terminal sync states end the polling
				if (pinSyncStatus == PinInfo.SyncStatus.ERROR || pinSyncStatus == PinInfo.SyncStatus.SYNCED) {
					listener.onStatus(pinSyncStatus)
					stop()
				}
			}
			result.onError { error ->
				recordFailure()
				// An error ends polling after it has been reported.
				listener.onError(error)
				stop()
			}
		}
	}

	/**
	 * onComplete fires only when the total timeout expires, not after a terminal status.
	 */
	override fun onTotalTimeoutExpired() {
		stop()
		listener.onComplete()
	}
}
