/*
 * Declares device access as a Flow that emits device lists, a support check for a single device,
 * and a settings update whose outcome reaches a callback instead of a return value.
 */
package myq.sdk.internal.api.device;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.flow.Flow;

import myq.sdk.data.model.Device2;
import myq.sdk.external.api.device.model.ErrorInfo;
import myq.sdk.internal.api.ApiResult;
import myq.sdk.external.api.device.model.DeviceModelPlaceholder;

public interface DeviceApi {

    Flow<List<Device2>> getDevicesFlow();

    boolean isDeviceSupported(Device2 device);

    void updateDeviceSettings(Device2 device, Function1<? super ApiResult<ErrorInfo, DeviceModelPlaceholder>, Unit> delegate);
}
