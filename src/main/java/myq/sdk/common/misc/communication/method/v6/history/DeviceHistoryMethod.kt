/*
 * Implements HistoryFilterApi for device history over DeviceHistoryApi. Each call creates a new
 * callback that maps the network result into a MethodResult.
 */
package myq.sdk.common.misc.communication.method.v6.history

import com.veldetro.network.framework.service.api.v6.accounthistory.DeviceHistoryApi
import myq.sdk.common.misc.communication.method.v6.api.history.HistoryFilterApi
import myq.sdk.data.model.communication.method.base.MethodResult
import myq.sdk.data.model.mapper.from_network.v6.history.HistoryMapper
import myq.sdk.data.model.v6.history.DeviceHistoryItem

class DeviceHistoryMethod @JvmOverloads constructor(private val deviceHistoryService: DeviceHistoryApi,
                          internal val mapper: HistoryMapper = HistoryMapper())
    : HistoryFilterApi {



    /**
     * Issues the device history delete request for the account; the listener gets Empty.EMPTY on
     * success and Rejected otherwise.
     */
    override fun fetchFilteredHistory(accountId: String, callback: ((MethodResult.Unsuccessful) -> Unit)?) {
        deviceHistoryService.deleteDeviceHistory(accountId, DeviceHistoryVoidCallback(callback))
    }

    override fun fetchFilteredHistoryPage(accountId: String,
                                          devicesId: List<String>, continuationToken: String?,
                                          callback: ((MethodResult.Result<DeviceHistoryItem>) -> Unit)?) {
        // Device ids travel as one comma-separated parameter, so ["d1", "d2"] is sent as "d1,d2".
        deviceHistoryService.getDeviceHistory(accountId, devicesId.joinToString(","), continuationToken,
                DeviceHistoryCallback(callback, this, accountId, devicesId))
    }
}
