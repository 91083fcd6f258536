package myq.sdk.external.api;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import myq.sdk.data.model.Device2;
import myq.sdk.external.api.device.model.DeviceGatewayResult;
import myq.sdk.external.api.device.model.DeviceStatusResult;
import myq.sdk.external.api.model.ApiResult;

/**
 * The Continuation-taking methods are Kotlin suspend functions seen from Java. Each Object return
 * is either the result or the coroutine suspension marker.
 */
public interface DeviceQueryApi {
    Object fetchDeviceDetails(String deviceId, String gatewayId, Continuation<? super DeviceGatewayResult> continuation);

    Object fetchDeviceInfo(Continuation<? super DeviceStatusResult> continuation);

    Object fetchDeviceLabel(String deviceId, Continuation<? super ApiResult<String, Unit>> continuation);

    Object fetchDeviceSerial(String deviceId, Continuation<? super ApiResult<String, Unit>> continuation);

    /**
     * The condition is tested against a Device2, and the Boolean outcome comes through the
     * continuation.
     */
    Object pollUntil(String deviceId, int attempts, long intervalMillis, Function1<? super Device2, Boolean> condition, Continuation<? super Boolean> continuation);
}
