/*
 * Implements HistoryApi for account history on top of AccountHistoryApi. Each service call is
 * wrapped in a new callback that converts the network outcome into a MethodResult.
 */
package myq.sdk.common.misc.communication.method.v6.history

import com.veldetro.network.framework.service.api.v6.accounthistory.AccountHistoryApi
import myq.sdk.common.misc.communication.method.v6.api.history.HistoryApi
import myq.sdk.data.model.communication.method.base.MethodResult
import myq.sdk.data.model.mapper.from_network.v6.history.AccountHistoryMapper
import myq.sdk.data.model.v6.history.AccountHistoryItem

class AccountHistoryMethod @JvmOverloads constructor(private val accountHistoryService: AccountHistoryApi,
                           internal val mapper: AccountHistoryMapper = AccountHistoryMapper()
) : HistoryApi {

    /**
     * Sends the account history delete request for the account; the listener receives Empty.EMPTY
     * on success and Rejected otherwise.
     */
    override fun fetchHistory(accountId: String, callback: ((MethodResult.Unsuccessful) -> Unit)?) {
        accountHistoryService.deleteAccountHistory(accountId, AccountHistoryVoidCallback(callback))
    }

    override fun fetchHistoryPage(accountId: String,
                                  continuationToken: String?,
                                  callback: ((MethodResult.Result<AccountHistoryItem>) -> Unit)?) {
        accountHistoryService.getAccountHistory(accountId, continuationToken,
                AccountHistoryCallback(callback, this, accountId))
    }
}
