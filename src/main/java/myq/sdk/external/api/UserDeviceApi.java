package myq.sdk.external.api;

import java.util.List;

import androidx.core.util.a;

import myq.sdk.data.model.AutomationRule;
import myq.sdk.external.api.model.ApiError;
import myq.sdk.external.api.model.ApiResult;

public interface UserDeviceApi {
    /**
     * addDevice and removeDevice take an AutomationRule, while the lookups take String ids. Each
     * answer arrives as an ApiResult through the callback.
     */
    void addDevice(AutomationRule automationRule, a<ApiResult<ApiError, Boolean>> callback);

    void fetchDevicesForUser(String userId, a<ApiResult<ApiError, List<AutomationRule>>> callback);

    void isDeviceShared(String deviceId, a<ApiResult<ApiError, Boolean>> callback);

    void removeDevice(AutomationRule automationRule, a<ApiResult<ApiError, Boolean>> callback);
}
