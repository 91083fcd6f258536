/*
 * Declares calls on single history entries: clearing or fetching one by uuid, and updating one
 * from an AccountHistoryItem. Results come back through delegates, a Boolean for clearing and an
 * AccountHistoryItem for the other two.
 */
package myq.sdk.internal.api.history;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import myq.sdk.data.model.v6.history.AccountHistoryItem;
import myq.sdk.external.api.model.ApiError;
import myq.sdk.internal.api.ApiResult;

public interface HistoryApi {

    void clearHistoryEntry(String uuid, Function1<? super ApiResult<? extends ApiError, Boolean>, Unit> delegate);

    void updateHistoryEntry(AccountHistoryItem item,
            Function1<? super ApiResult<? extends ApiError, AccountHistoryItem>, Unit> delegate);

    void getHistoryEntry(String uuid, Function1<? super ApiResult<? extends ApiError, AccountHistoryItem>, Unit> delegate);
}
