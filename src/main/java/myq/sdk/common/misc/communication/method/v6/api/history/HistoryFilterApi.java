/*
 * Declares filtered device history fetches: a page request by type, a string list and a saved
 * device token whose callback gets a DeviceHistoryItem result, and an account fetch whose callback
 * takes only an unsuccessful result.
 */
package myq.sdk.common.misc.communication.method.v6.api.history;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import myq.sdk.data.model.communication.method.base.MethodResult;
import myq.sdk.data.model.v6.history.DeviceHistoryItem;

public interface HistoryFilterApi {
    void fetchFilteredHistoryPage(String type, List<String> toke, String deviceSavedToken, Function1<? super MethodResult.Result<DeviceHistoryItem>, Unit> callback);
    void fetchFilteredHistory(String accountId, Function1<? super MethodResult.Unsuccessful, Unit> callback);
}
