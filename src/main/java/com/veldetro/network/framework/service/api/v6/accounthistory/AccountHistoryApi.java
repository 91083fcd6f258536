/*
 * Callback-based contract for account history: deleting one account's history with a Void result,
 * and fetching a history list given a hide-limited-access flag and a continuation token, both
 * passed as strings.
 */
package com.veldetro.network.framework.service.api.v6.accounthistory;

import com.veldetro.network.framework.RequestCallback;
import com.veldetro.network.framework.model.v6.history.account.AccountHistoryListV6Dto;

public interface AccountHistoryApi {
    void deleteAccountHistory(String accountId, RequestCallback<Void> callback);

    void getAccountHistory(String hideLimitedAccess,String continuationToken, RequestCallback<AccountHistoryListV6Dto> callback);
}
