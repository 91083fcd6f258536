/*
 * Manages AutomationRule records for a user: add or remove one, fetch all of them for a user id,
 * and check whether a device id is shared. Every answer reaches a Consumer as an ApiResult holding
 * an ApiError, a Boolean or a list of rules.
 */
package myq.sdk.external.api;

import java.util.List;


import myq.sdk.data.model.AutomationRule;
import myq.sdk.external.api.model.ApiError;
import myq.sdk.external.api.model.ApiResult;
import androidx.core.util.Consumer;

public interface UserDeviceApi {
    void addDevice(AutomationRule automationRule, Consumer<ApiResult<ApiError, Boolean>> callback);

    void fetchDevicesForUser(String userId, Consumer<ApiResult<ApiError, List<AutomationRule>>> callback);

    void isDeviceShared(String deviceId, Consumer<ApiResult<ApiError, Boolean>> callback);

    void removeDevice(AutomationRule automationRule, Consumer<ApiResult<ApiError, Boolean>> callback);
}
