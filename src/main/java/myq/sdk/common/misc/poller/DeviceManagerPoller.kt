package myq.sdk.common.misc.poller

import myq.sdk.common.misc.DeviceManager
import myq.sdk.common.misc.communication.bluetooth.TimeoutConfig

/**
 * An abstract class that extends [Poller] to perform polling on a [DeviceManager].
 *
 * This class is used to periodically refresh the device list from the [DeviceManager].
 *
 * @property deviceManager The [DeviceManager] to poll.
 */
abstract class DeviceManagerPoller(
    protected val deviceManager: DeviceManager,
    pollerConfig: TimeoutConfig
) : Poller(pollerConfig), DeviceManager.DeviceListCallback {

    /**
     * Performs the poll by refreshing the device list.
     */
    override fun makePollRequest() {
        // This poller is passed as the callback, so subclass onDevicesLoaded gets the result. The
        // waiting cycle ends early only if that override calls recordSuccess.
        deviceManager.refreshAndNotify(this)
    }
}
