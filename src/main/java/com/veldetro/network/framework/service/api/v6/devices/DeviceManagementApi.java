package com.veldetro.network.framework.service.api.v6.devices;

import com.veldetro.network.ApiVersion;
import com.veldetro.network.framework.RequestCallback;
import com.veldetro.network.framework.model.vgdoservice.body.UpdateNameBody;

/**
 * apiVersion is the first parameter of every method here, so each bridge below tests bit 1 (1 <<
 * 0) of the mask.
 */
public interface DeviceManagementApi {
    void enterAllLearnMode(ApiVersion apiVersion, String gatewayId, String deviceId, RequestCallback<Void> requestCallback);

    void renameDevice(ApiVersion apiVersion, String gatewayId, String deviceId, UpdateNameBody updateNameBody, RequestCallback<Void> requestCallback);

    void deleteDevice(ApiVersion apiVersion, String gatewayId, String deviceId, RequestCallback<Void> requestCallback);

    void closeDevice(ApiVersion apiVersion, String gatewayId, String deviceId, RequestCallback<Void> requestCallback);

    void openDevice(ApiVersion apiVersion, String gatewayId, String deviceId, RequestCallback<Void> requestCallback);

    /* Bridges for calls that omit the API version, which then defaults to v6_0. */
    public final class DefaultImpls {
        /**
         * The mask flags which arguments the caller left out. Only the apiVersion bit is read, so
         * gatewayId, deviceId and the callback are always forwarded as given. A non-null handler
         * throws before the delegate is reached.
         */
        public static void closeDevice(DeviceManagementApi deviceManagementApi, ApiVersion apiVersion, String gatewayId, String deviceId, RequestCallback<Void> requestCallback, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: close");
            }
            // With the bit clear, the caller's apiVersion is kept even if null; v6_0 replaces it
            // only when the bit is set.
            if ((mask & 1) != 0) {
                apiVersion = ApiVersion.v6_0;
            }
            deviceManagementApi.closeDevice(apiVersion, gatewayId, deviceId, requestCallback);
        }

        public static void deleteDevice(DeviceManagementApi deviceManagementApi, ApiVersion apiVersion, String gatewayId, String deviceId, RequestCallback<Void> requestCallback, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: delete");
            }
            if ((mask & 1) != 0) {
                apiVersion = ApiVersion.v6_0;
            }
            deviceManagementApi.deleteDevice(apiVersion, gatewayId, deviceId, requestCallback);
        }

        public static void enterAllLearnMode(DeviceManagementApi deviceManagementApi, ApiVersion apiVersion, String gatewayId, String deviceId, RequestCallback<Void> requestCallback, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: enterAllLearnMode");
            }
            if ((mask & 1) != 0) {
                apiVersion = ApiVersion.v6_0;
            }
            deviceManagementApi.enterAllLearnMode(apiVersion, gatewayId, deviceId, requestCallback);
        }

        public static void openDevice(DeviceManagementApi deviceManagementApi, ApiVersion apiVersion, String gatewayId, String deviceId, RequestCallback<Void> requestCallback, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: open");
            }
            if ((mask & 1) != 0) {
                apiVersion = ApiVersion.v6_0;
            }
            deviceManagementApi.openDevice(apiVersion, gatewayId, deviceId, requestCallback);
        }

        /**
         * renameDevice has an extra body argument after deviceId, but the version still sits
         * first, so the mask bit stays 1.
         */
        public static void renameDevice(DeviceManagementApi deviceManagementApi, ApiVersion apiVersion, String gatewayId, String deviceId, UpdateNameBody updateNameBody, RequestCallback<Void> requestCallback, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: rename");
            }
            if ((mask & 1) != 0) {
                apiVersion = ApiVersion.v6_0;
            }
            deviceManagementApi.renameDevice(apiVersion, gatewayId, deviceId, updateNameBody, requestCallback);
        }
    }
}
