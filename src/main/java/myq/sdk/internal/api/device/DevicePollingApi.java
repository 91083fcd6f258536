package myq.sdk.internal.api.device;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

import myq.sdk.data.model.Device2;

public interface DevicePollingApi {

    /**
     * Suspend function returning Boolean; the condition is a predicate over Device2.
     */
    Object waitForDeviceCondition(String deviceId, int maxAttempts, long delayMillis, Function1<? super Device2, Boolean> condition,
            Continuation<? super Boolean> continuation);
}
