/*
 * Declares device history calls, each reporting through a delegate: fetching entries for a device
 * with filter strings, clearing a device's history, getting a token string, adding an entry, and
 * fetching motion details by token and serial number.
 */
package myq.sdk.internal.api.history;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import com.veldetro.network.framework.model.tendservices.TendMotionEventsList;
import myq.sdk.data.model.v6.history.DeviceHistoryItem;
import myq.sdk.external.api.model.ApiError;
import myq.sdk.internal.api.ApiResult;

public interface HistoryListApi {

    /**
     * A list of filters goes in, but the delegate is typed for a single DeviceHistoryItem and not
     * a list.
     */
    void fetchHistoryEntries(String deviceId, List<String> filters,
            Function1<? super ApiResult<? extends ApiError, DeviceHistoryItem>, Unit> resultDelegate);

    void clearHistory(String deviceId, Function1<? super ApiResult<? extends ApiError, Boolean>, Unit> resultDelegate);

    void getHistoryToken(Function1<? super ApiResult<? extends ApiError, String>, Unit> resultDelegate);

    void addHistoryEntry(DeviceHistoryItem deviceHistoryItem,
            Function1<? super ApiResult<? extends ApiError, DeviceHistoryItem>, Unit> resultDelegate);

    void fetchHistoryDetails(String motionToken, String deviceSerialNumber,
            Function1<? super ApiResult<? extends ApiError, TendMotionEventsList>, Unit> resultDelegate);
}
