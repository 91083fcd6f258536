package com.veldetro.network.framework.service.api.v6.devices;

import com.veldetro.network.ApiVersion;
import com.veldetro.network.framework.RequestCallback;
import com.veldetro.network.framework.model.deviceservice.Device2;
import com.veldetro.network.framework.model.v6.devices.RegisterVkpV6RequestDto;
import com.veldetro.network.framework.model.vgdoservice.body.UpdateNameBody;

/**
 * The version is the last parameter, so the bridges test 1 << (index of apiVersion). That is bit 8
 * for the four-argument methods and bit 16 for renameDevice, whose body argument shifts the
 * version to index 4.
 */
public interface DeviceRegistryApi {
    void logSuccessfulPairingOfOfflineGDO(String gatewayId, String deviceId, RequestCallback<Void> requestCallback, ApiVersion apiVersion);

    void renameDevice(String gatewayId, String deviceId, UpdateNameBody updateNameBody, RequestCallback<Void> requestCallback, ApiVersion apiVersion);

    void deleteDevice(String gatewayId, String deviceId, RequestCallback<Void> requestCallback, ApiVersion apiVersion);

    void addDevice(String userId, RegisterVkpV6RequestDto registerVkpV6RequestDto, RequestCallback<Device2> requestCallback, ApiVersion apiVersion);

    /* Bridges for calls that omit the API version, which then defaults to v6_0. */
    public final class DefaultImpls {
        /**
         * A non-null handler throws before the registry call, so the callback is not invoked. Only
         * the apiVersion bit of the mask is read.
         */
        public static void addDevice(DeviceRegistryApi deviceRegistryApi, String userId, RegisterVkpV6RequestDto registerVkpV6RequestDto, RequestCallback<Device2> requestCallback, ApiVersion apiVersion, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: add");
            }
            // Index 3 of (userId, dto, callback, apiVersion) gives 1 << 3 = 8. A clear bit
            // forwards the given version, even null.
            if ((mask & 8) != 0) {
                apiVersion = ApiVersion.v6_0;
            }
            deviceRegistryApi.addDevice(userId, registerVkpV6RequestDto, requestCallback, apiVersion);
        }

        public static void deleteDevice(DeviceRegistryApi deviceRegistryApi, String gatewayId, String deviceId, RequestCallback<Void> requestCallback, ApiVersion apiVersion, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: delete");
            }
            if ((mask & 8) != 0) {
                apiVersion = ApiVersion.v6_0;
            }
            deviceRegistryApi.deleteDevice(gatewayId, deviceId, requestCallback, apiVersion);
        }

        public static void logSuccessfulPairingOfOfflineGDO(DeviceRegistryApi deviceRegistryApi, String gatewayId, String deviceId, RequestCallback<Void> requestCallback, ApiVersion apiVersion, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: logSuccessfulPairingOfOfflineGDO");
            }
            if ((mask & 8) != 0) {
                apiVersion = ApiVersion.v6_0;
            }
            deviceRegistryApi.logSuccessfulPairingOfOfflineGDO(gatewayId, deviceId, requestCallback, apiVersion);
        }

        public static void renameDevice(DeviceRegistryApi deviceRegistryApi, String gatewayId, String deviceId, UpdateNameBody updateNameBody, RequestCallback<Void> requestCallback, ApiVersion apiVersion, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: rename");
            }
            // updateNameBody precedes the callback, moving the version to index 4. That gives 1 <<
            // 4 = 16, not the 8 used by the sibling methods.
            if ((mask & 16) != 0) {
                apiVersion = ApiVersion.v6_0;
            }
            deviceRegistryApi.renameDevice(gatewayId, deviceId, updateNameBody, requestCallback, apiVersion);
        }
    }
}
