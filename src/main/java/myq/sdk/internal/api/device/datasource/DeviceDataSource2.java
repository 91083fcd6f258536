/*
 * Declares the getters a device source exposes: its id, door state, polling policy and state
 * holder.
 */
package myq.sdk.internal.api.device.datasource;

import myq.sdk.common.DoorState;

public interface DeviceDataSource2 {

    DoorState getDeviceCommon();

    PollingPolicy getDeviceCommands();

    String getId();

    DeviceStateHolder getStateHolder();
}
