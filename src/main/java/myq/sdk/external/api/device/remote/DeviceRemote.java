/*
 * Remote device link: register a DeviceListCallback, start, send commands by id with their own
 * callback, disconnect and reconnect.
 */
package myq.sdk.external.api.device.remote;

import myq.sdk.common.misc.DeviceManager;

public interface DeviceRemote {
    void setRemoteCallback(DeviceManager.DeviceListCallback callback);

    void disconnect();

    void sendCommand(String id, DeviceManager.DeviceListCallback callback);

    void reconnect();

    void startRemote();

}
