/*
 * Defines asynchronous operations on DeviceInfo2 records: fetch all of them, or save, update and
 * delete them either one at a time or as lists. Deletion takes device ids rather than records.
 * Results reach a Consumer as an ApiResult, which holds a Boolean for writes and the device list
 * for fetchAllDevices.
 */
package myq.sdk.external.api;

import java.util.List;


import myq.sdk.data.model.DeviceInfo2;
import myq.sdk.external.api.model.ApiError;
import myq.sdk.external.api.model.ApiResult;
import androidx.core.util.Consumer;

public interface DeviceListApi {
    void deleteDevice(String deviceId, Consumer<ApiResult<ApiError, Boolean>> callback);

    void fetchAllDevices(Consumer<ApiResult<ApiError, List<DeviceInfo2>>> callback);

    void removeDevices(List<String> deviceIds, Consumer<ApiResult<ApiError, Boolean>> callback);

    void saveDevice(DeviceInfo2 deviceInfo2, Consumer<ApiResult<ApiError, Boolean>> callback);

    void saveDevices(List<DeviceInfo2> devices, Consumer<ApiResult<ApiError, Boolean>> callback);

    void updateDevice(DeviceInfo2 deviceInfo2, Consumer<ApiResult<ApiError, Boolean>> callback);

    void updateDevices(List<DeviceInfo2> devices, Consumer<ApiResult<ApiError, Boolean>> callback);
}
