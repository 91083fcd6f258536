/*
 * Declares synchronous device-list access: a presence check and a list of DeviceCategory values
 * shaped by two boolean flags.
 */
package myq.sdk.external.api;

import java.util.List;

import myq.sdk.data.model.devices.DeviceCategory;

public interface DeviceListApi2 {
    boolean hasDevices();

    List<DeviceCategory> getDevices(boolean isSorted, boolean isHidden);
}
