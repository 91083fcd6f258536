/*
 * Combines the DeviceRemote, DeviceHelper, DevicePropertyReader, DevicePropertyLoader and
 * DevicePoller interfaces into one type and adds no members, so one implementing object must
 * satisfy all five.
 */
package myq.sdk.external.api;

import myq.sdk.external.api.device.helper.DeviceHelper;
import myq.sdk.external.api.device.poller.DevicePoller;
import myq.sdk.external.api.device.property.DevicePropertyLoader;
import myq.sdk.external.api.device.property.DevicePropertyReader;
import myq.sdk.external.api.device.remote.DeviceRemote;

public interface DeviceApi extends DeviceRemote, DeviceHelper, DevicePropertyReader, DevicePropertyLoader, DevicePoller {

}
