package myq.sdk.external.api.device.property;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

import myq.sdk.common.misc.tend.PropertyError;
import myq.sdk.common.misc.tend.PropertyState;
import myq.sdk.external.api.model.ApiResult;

public interface DevicePropertyLoader {
    /**
     * onError and onSuccess are separate callbacks for the failure and success cases.
     */
    void loadProperties(String serial, Function1<? super PropertyError, Unit> onError, Function1<? super PropertyState, Unit> onSuccess);

    /**
     * Suspending form: the Object returned is either the ApiResult or the coroutine suspension
     * marker.
     */
    Object fetchPropertiesAsync(String serial, Continuation<? super ApiResult<PropertyError, PropertyState>> continuation);
}
