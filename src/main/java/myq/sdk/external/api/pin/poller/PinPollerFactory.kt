/*
 * Builds a PinPoller from the given timeout config, PIN API, account, device serial number, poll
 * count and listener, passing each one straight to the constructor.
 */
package myq.sdk.external.api.pin.poller

import myq.sdk.common.misc.communication.bluetooth.TimeoutConfig
import myq.sdk.external.api.PinRequestApi

/**
 * Factory to create PinPoller.
 */
class PinPollerFactory {
	fun createPoller(config: TimeoutConfig,
			userDevicePinRemoteApi: PinRequestApi,
			accountId: String,
			serialNumber: String,
			pollCount: Int,
			listener: PinPoller.PinPollerListener
	): PinPoller {
		return PinPoller(config, userDevicePinRemoteApi, accountId, serialNumber, pollCount, listener)
	}
}
