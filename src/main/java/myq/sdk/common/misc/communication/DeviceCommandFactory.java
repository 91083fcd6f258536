/*
 * Chooses which API object runs a device command from the device's id. A gateway device found by
 * that id goes to the v6 gateway wrapper; any other device goes to the legacy command wrapper for
 * removal or to device services for renaming.
 */
package myq.sdk.common.misc.communication;

import myq.sdk.common.misc.communication.method.BaseCommunicationMethod;
import myq.sdk.data.model.Device2;
import myq.sdk.data.model.devices.property.DeviceProperties;

final class DeviceCommandFactory {

    // Devices that pass the property check are handled by the v6 device API.
    static BaseCommunicationMethod createCommand(ApiCommunicator apiCommunicator, CommandType cmdType, String cmdData) {
        switch (cmdType) {
            case REMOVE_DEVICE:
                return isSupportedDevice(cmdData)
                        ? apiCommunicator.getV6DeviceApi()
                        : apiCommunicator.getLegacyDeviceApi();
            case UPDATE_DEVICE_NAME:
                return isSupportedDevice(cmdData)
                        ? apiCommunicator.getV6DeviceApi()
                        : apiCommunicator.getVkpApi();
        }

        // Reached only for a command type not handled above.
        return null;
    }

    /**
     * A null id skips the lookup and gives false, as does an id Device2 cannot find, so both go to
     * the legacy API.
     */
    private static boolean isSupportedDevice(String deviceTypeId) {
        Device2 device = deviceTypeId == null
                ? null
                : Device2.findById(deviceTypeId);

        return device != null
                && DeviceProperties.isGateway(device);
    }
}
