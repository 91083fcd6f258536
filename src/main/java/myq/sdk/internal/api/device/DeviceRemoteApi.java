package myq.sdk.internal.api.device;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import myq.sdk.external.api.device.model.DeviceGatewayResult;
import myq.sdk.external.api.device.model.DeviceStatusResult;
import myq.sdk.internal.api.ApiResult;

public interface DeviceRemoteApi {

    /**
     * Returns DeviceGatewayResult directly, not wrapped in ApiResult.
     */
    Object getDeviceStatus(String deviceId, String gatewayId, Continuation<? super DeviceGatewayResult> continuation);

    Object getDeviceSettings(Continuation<? super DeviceStatusResult> continuation);

    /**
     * Wraps its outcome in ApiResult with a String error.
     */
    Object removeDevice(String deviceId, Continuation<? super ApiResult<String, Unit>> continuation);
}
