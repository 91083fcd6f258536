package myq.sdk.internal.api.device;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import myq.sdk.internal.api.ApiResult;

public interface DeviceRenameApi {

    /**
     * Only the device id is passed, and errors arrive as a plain String.
     */
    Object renameDevice(String deviceId, Continuation<? super ApiResult<String, Unit>> continuation);
}
