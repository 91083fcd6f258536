/*
 * Declares calls that list smart device ids, delete them, and register one with a UUID, device
 * token and hub name, answered through Kotlin callbacks.
 */
package myq.sdk.common.misc.communication.method.v6.api;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import myq.sdk.data.model.communication.method.base.MethodResult;

public interface TermsApi {
    void getSmartDeviceIds(String smartDeviceId, Function1<? super MethodResult.Result<? extends List<String>>, Unit> callback);
    void deleteSmartDevices(String smartDeviceId, Function1<? super MethodResult.Unsuccessful, Unit> iAccountApiCallback);
    /**
     * Registration and deletion report only a MethodResult.Unsuccessful value.
     */
    void registerSmartDevices(String smartDeviceUUID, String deviceToken, String hubName, Function1<? super MethodResult.Unsuccessful, Unit> iAccountApiCallback);
}
