/*
 * Callback-based contract for device history: deleting it by device id with a Void result, and
 * fetching a DeviceHistoryListV6Dto given a start time, a hide-limited-access flag and a
 * continuation token, all passed as strings.
 */
package com.veldetro.network.framework.service.api.v6.accounthistory;

import com.veldetro.network.framework.RequestCallback;
import com.veldetro.network.framework.model.v6.history.device.DeviceHistoryListV6Dto;

public interface DeviceHistoryApi {
    void deleteDeviceHistory(String deviceId, RequestCallback<Void> callback);

    void getDeviceHistory(String startTime, String hideLimitedAccess, String continuationToken, RequestCallback<DeviceHistoryListV6Dto> callback);
}
