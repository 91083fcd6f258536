/*
 * Forwards each public history call, with its arguments unchanged, to either the account history
 * collaborator or the device history collaborator, then calls deliverResult on the result with the
 * caller's callback. getHistory, addHistoryEntry and deleteHistory use the account collaborator,
 * and the other five calls use the device collaborator. The class holds no state of its own beyond
 * these two references.
 */
package myq.sdk.external.api.history

import androidx.core.util.Consumer
import com.veldetro.network.framework.model.tendservices.TendMotionEventsList
import myq.sdk.data.model.v6.history.AccountHistoryItem
import myq.sdk.data.model.v6.history.DeviceHistoryItem
import myq.sdk.external.api.HistoryApi
import myq.sdk.external.api.model.ApiError
import myq.sdk.external.api.model.ApiResult
import myq.sdk.internal.api.history.DeviceHistoryApiImpl
import myq.sdk.internal.api.history.HistoryListApi
import myq.sdk.internal.api.utils.deliverResult

/**
 * The internal HistoryApi and HistoryApiImpl are written fully qualified because their simple
 * names clash with the imported external HistoryApi and with this class's own name.
 */
internal class HistoryApiImpl(
    private val accountHistoryInteractor: myq.sdk.internal.api.history.HistoryApi = myq.sdk.internal.api.history.HistoryApiImpl(),
    private val deviceHistoryInteractor: HistoryListApi = DeviceHistoryApiImpl()
    ) : HistoryApi {
    override fun getHistory(
        accountId: String,
        callback: Consumer<ApiResult<ApiError, AccountHistoryItem>>
    ) {
        accountHistoryInteractor.getHistoryEntry(accountId){ it.deliverResult(callback) }
    }

    override fun getHistoryByDevice(
        startDate: String,
        endDate: String,
        callback: Consumer<ApiResult<ApiError, TendMotionEventsList>>
    ) {
        deviceHistoryInteractor.fetchHistoryDetails(startDate, endDate){ it.deliverResult(callback) }
    }

    override fun getHistoryToken(callback: Consumer<ApiResult<ApiError, String>>) {
        deviceHistoryInteractor.getHistoryToken(){ it.deliverResult(callback) }
    }

    override fun clearHistory(accountId: String, callback: Consumer<ApiResult<ApiError, Boolean>>) {
        // clearHistory uses the device collaborator, while deleteHistory below uses the account
        // collaborator's clearHistoryEntry, though both take an accountId.
        deviceHistoryInteractor.clearHistory(accountId){ it.deliverResult(callback)  }
    }

    override fun addHistoryEntry(from: AccountHistoryItem, callback: Consumer<ApiResult<ApiError, AccountHistoryItem>>) {
        // addHistoryEntry maps to the account collaborator's updateHistoryEntry, and
        // updateHistoryEntry below maps to the device collaborator's addHistoryEntry.
        accountHistoryInteractor.updateHistoryEntry(from){ it.deliverResult(callback) }
    }

    override fun deleteHistory(accountId: String, callback: Consumer<ApiResult<ApiError, Boolean>>) {
        accountHistoryInteractor.clearHistoryEntry(accountId){ it.deliverResult(callback) }
    }

    override fun getHistoryEntries(
        accountId: String,
        devicesId: List<String>,
        callback: Consumer<ApiResult<ApiError, DeviceHistoryItem>>
    ) {
        deviceHistoryInteractor.fetchHistoryEntries(accountId, devicesId){ it.deliverResult(callback) }
    }

    override fun updateHistoryEntry(from: DeviceHistoryItem, callback: Consumer<ApiResult<ApiError, DeviceHistoryItem>>) {
        deviceHistoryInteractor.addHistoryEntry(from){ it.deliverResult(callback) }
    }


}
