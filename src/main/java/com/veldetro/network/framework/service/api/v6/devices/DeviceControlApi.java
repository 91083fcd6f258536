package com.veldetro.network.framework.service.api.v6.devices;

import com.veldetro.network.ApiVersion;
import com.veldetro.network.framework.RequestCallback;
import com.veldetro.network.framework.model.vgdoservice.body.UpdateNameBody;

/**
 * Same layout as DeviceManagementApi: the version leads every signature, so each bridge checks
 * mask bit 1. The exception messages name the short operation (delete, rename, turnOn, turnOff)
 * rather than the method.
 */
public interface DeviceControlApi {
    void renameDevice(ApiVersion apiVersion, String gatewayId, String deviceId, UpdateNameBody updateNameBody, RequestCallback<Void> requestCallback);

    void deleteDevice(ApiVersion apiVersion, String gatewayId, String deviceId, RequestCallback<Void> requestCallback);

    void turnOnDevice(ApiVersion apiVersion, String gatewayId, String deviceId, RequestCallback<Void> requestCallback);

    void turnOffDevice(ApiVersion apiVersion, String gatewayId, String deviceId, RequestCallback<Void> requestCallback);

    /* Bridges for calls that omit the API version, which then defaults to v6_0. */
    public final class DefaultImpls {
        /**
         * Only the apiVersion bit matters; other bits are ignored and the remaining arguments pass
         * through unchanged. A non-null handler throws before any request is made.
         */
        public static void deleteDevice(DeviceControlApi deviceControlApi, ApiVersion apiVersion, String gatewayId, String deviceId, RequestCallback<Void> requestCallback, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: delete");
            }
            // When the bit is clear, the passed version, null included, reaches the delegate as
            // is.
            if ((mask & 1) != 0) {
                apiVersion = ApiVersion.v6_0;
            }
            deviceControlApi.deleteDevice(apiVersion, gatewayId, deviceId, requestCallback);
        }

        public static void renameDevice(DeviceControlApi deviceControlApi, ApiVersion apiVersion, String gatewayId, String deviceId, UpdateNameBody updateNameBody, RequestCallback<Void> requestCallback, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: rename");
            }
            if ((mask & 1) != 0) {
                apiVersion = ApiVersion.v6_0;
            }
            deviceControlApi.renameDevice(apiVersion, gatewayId, deviceId, updateNameBody, requestCallback);
        }

        public static void turnOffDevice(DeviceControlApi deviceControlApi, ApiVersion apiVersion, String gatewayId, String deviceId, RequestCallback<Void> requestCallback, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: turnOff");
            }
            if ((mask & 1) != 0) {
                apiVersion = ApiVersion.v6_0;
            }
            deviceControlApi.turnOffDevice(apiVersion, gatewayId, deviceId, requestCallback);
        }

        public static void turnOnDevice(DeviceControlApi deviceControlApi, ApiVersion apiVersion, String gatewayId, String deviceId, RequestCallback<Void> requestCallback, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: turnOn");
            }
            if ((mask & 1) != 0) {
                apiVersion = ApiVersion.v6_0;
            }
            deviceControlApi.turnOnDevice(apiVersion, gatewayId, deviceId, requestCallback);
        }
    }
}
