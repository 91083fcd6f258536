/*
 * Declares smart device calls: listing String entries for a MAC address, checking online state by
 * id, and enabling a device by id and MAC.
 */
package myq.sdk.internal.api.smartdevice;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import myq.sdk.external.api.model.ApiError;
import myq.sdk.internal.api.ApiResult;

public interface SmartDeviceApi {
    void fetchSmartDevices(String mac, Function1<? super ApiResult<? extends ApiError, ? extends List<String>>, Unit> callback);

    void isSmartDeviceOnline(String id, Function1<? super ApiResult<? extends ApiError, Boolean>, Unit> callback);

    /**
     * Needs both id and MAC, while the online check needs only the id; success reports a Boolean.
     */
    void setSmartDeviceEnabled(String id, String mac, Function1<? super ApiResult<? extends ApiError, Boolean>, Unit> callback);
}
