/*
 * Declares PIN operations in two callback styles: verifyPin and getPins deliver one ApiResult
 * through a Function1, while sendPin, resetPin and changePin split the outcome into a no-argument
 * success Function0 and an error Function1 taking a PinError.
 */
package myq.sdk.external.api;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import myq.sdk.data.model.PinInfo;
import myq.sdk.external.api.model.ApiResult;
import myq.sdk.external.api.pin.model.PinError;

public interface PinRequestApi {
    /**
     * pinId is an int here and in resetPin, while the service and user identifiers are strings.
     */
    void verifyPin(String service, String userId, int pinId, Function1<? super ApiResult<? extends PinError, ? extends PinInfo.SyncStatus>, Unit> callback);

    void getPins(String service, String userId, Function1<? super ApiResult<? extends PinError, ? extends List<PinInfo>>, Unit> callback);

    /**
     * type is a plain int, so any value compiles.
     */
    void sendPin(String service, String name, int type, Function0<Unit> onSuccess, Function1<? super PinError, Unit> onError);

    void resetPin(String service, int pinId, String name, String userId, Function0<Unit> onSuccess, Function1<? super PinError, Unit> onError);

    void changePin(String service, String name, String userId, String oldPin, Function0<Unit> onSuccess, Function1<? super PinError, Unit> onError);
}
