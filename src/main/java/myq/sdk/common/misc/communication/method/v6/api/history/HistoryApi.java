/*
 * Declares account history fetches: a page request by continuation token and skip value whose
 * callback gets an AccountHistoryItem result, and an account fetch whose callback takes only an
 * unsuccessful result.
 */
package myq.sdk.common.misc.communication.method.v6.api.history;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import myq.sdk.data.model.communication.method.base.MethodResult;
import myq.sdk.data.model.v6.history.AccountHistoryItem;

public interface HistoryApi {
   void fetchHistoryPage(String continuationToken, String skip, Function1<? super MethodResult.Result<AccountHistoryItem>, Unit> callback);
    void fetchHistory(String accountId, Function1<? super MethodResult.Unsuccessful, Unit> callback);
}
