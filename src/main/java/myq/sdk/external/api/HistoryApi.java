/*
 * Declares asynchronous history operations for accounts and devices; every method returns nothing
 * and hands its outcome to an AndroidX Consumer as an ApiResult with ApiError on the failure side.
 */
package myq.sdk.external.api;

import androidx.core.util.Consumer;

import java.util.List;

import com.veldetro.network.framework.model.tendservices.TendMotionEventsList;
import myq.sdk.data.model.v6.history.AccountHistoryItem;
import myq.sdk.data.model.v6.history.DeviceHistoryItem;
import myq.sdk.external.api.model.ApiError;
import myq.sdk.external.api.model.ApiResult;

public interface HistoryApi {
    void getHistory(String username, Consumer<ApiResult<ApiError, AccountHistoryItem>> callback);

    /**
     * Keyed by username plus a device dsn, and its success type is TendMotionEventsList rather
     * than a DeviceHistoryItem.
     */
    void getHistoryByDevice(String username, String dsn, Consumer<ApiResult<ApiError, TendMotionEventsList>> callback);

    void getHistoryToken(Consumer<ApiResult<ApiError, String>> callback);

    /**
     * clearHistory and deleteHistory share the same signature, an account id with a Boolean
     * success, so the types alone do not tell a caller which one it is holding.
     */
    void clearHistory(String accountId, Consumer<ApiResult<ApiError, Boolean>> callback);

    /**
     * Success returns an AccountHistoryItem, the same type that was passed in.
     */
    void addHistoryEntry(AccountHistoryItem entry, Consumer<ApiResult<ApiError, AccountHistoryItem>> callback);

    void deleteHistory(String accountId, Consumer<ApiResult<ApiError, Boolean>> callback);

    /**
     * Scopes the query to an account and a list of dsn values; success is a DeviceHistoryItem.
     */
    void getHistoryEntries(String accountId, List<String> dsnList, Consumer<ApiResult<ApiError, DeviceHistoryItem>> callback);

    void updateHistoryEntry(DeviceHistoryItem entry, Consumer<ApiResult<ApiError, DeviceHistoryItem>> callback);
}
