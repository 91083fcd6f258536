/*
 * Builds a DeviceStatusPoller from the given arguments, passed through unchanged and in order;
 * each create call returns a new poller, so no state is shared between polls.
 */
package myq.sdk.external.api.device.poller

import myq.sdk.common.misc.communication.ApiCommunicator
import myq.sdk.common.misc.communication.bluetooth.TimeoutConfig
import myq.sdk.data.model.Device2

class DeviceStatusPollerFactory() {

    fun create(
        config: TimeoutConfig,
        networkClient: ApiCommunicator,
        accountId: String,
        serialNumber: String,
        predicate: (Device2) -> Boolean,
        onResult: (Boolean) -> Unit
    ): DeviceStatusPoller {
        return DeviceStatusPoller(
            config,
            networkClient,
            accountId,
            serialNumber,
            predicate,
            onResult
        )
    }
}
