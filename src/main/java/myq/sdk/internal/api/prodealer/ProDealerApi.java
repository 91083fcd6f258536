/*
 * Declares a direct check for pro-dealer status and a lookup of device categories shaped by two
 * flags, both returning values without callbacks.
 */
package myq.sdk.internal.api.prodealer;

import java.util.List;

import myq.sdk.data.model.devices.DeviceCategory;

public interface ProDealerApi {
    List<DeviceCategory> getProDealerDevices(boolean soloNonHiddenDevice, boolean trimDeviceList);

    boolean isProDealer();
}
