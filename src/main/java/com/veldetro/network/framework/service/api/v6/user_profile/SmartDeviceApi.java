package com.veldetro.network.framework.service.api.v6.user_profile;

import com.veldetro.network.ApiVersion;
import com.veldetro.network.framework.RequestCallback;
import com.veldetro.network.framework.model.userservice.Channels;
import com.veldetro.network.framework.model.v6.myprofile.RegisterSmartDeviceV6Dto;

/**
 * Smart-device tag operations.
 */
public interface SmartDeviceApi {

    void getSmartDevicesTags(
            String userId,
            RequestCallback<Channels> callback,
            ApiVersion apiVersion);

    void deleteSmartDevices(
            String userId,
            RequestCallback<Void> callback,
            ApiVersion apiVersion);

    void registerSmartDevices(
            String userId,
            RegisterSmartDeviceV6Dto tagInfo,
            RequestCallback<Void> callback,
            ApiVersion apiVersion);

    /**
     * Default-argument helpers: when the mask bit of the version parameter is set,
     * {@link ApiVersion#v6_0} is used instead of the passed version.
     */
    final class DefaultImpls {
        /**
         * userId is parameter 0 and callback 1, so apiVersion's bit is 4 (1 << 2).
         */
        public static void deleteSmartDevices$default(SmartDeviceApi api, String userId, RequestCallback callback,
                ApiVersion apiVersion, int mask, Object superCall) {
            // A non-null superCall throws before the interface method runs; the same holds in each
            // helper here.
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: deleteSmartDevices");
            }
            api.deleteSmartDevices(userId, callback, (mask & 4) != 0 ? ApiVersion.v6_0 : apiVersion);
        }

        /**
         * Same layout as deleteSmartDevices: bit 4.
         */
        public static void getSmartDevicesTags$default(SmartDeviceApi api, String userId, RequestCallback callback,
                ApiVersion apiVersion, int mask, Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getSmartDevicesTags");
            }
            api.getSmartDevicesTags(userId, callback, (mask & 4) != 0 ? ApiVersion.v6_0 : apiVersion);
        }

        /**
         * tagInfo shifts apiVersion to parameter 3, so this helper tests bit 8 (1 << 3). Testing
         * bit 4, as the other helpers do, would test the callback's bit instead.
         */
        public static void registerSmartDevices$default(SmartDeviceApi api, String userId,
                RegisterSmartDeviceV6Dto tagInfo, RequestCallback callback, ApiVersion apiVersion, int mask,
                Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: registerSmartDevices");
            }
            api.registerSmartDevices(userId, tagInfo, callback, (mask & 8) != 0 ? ApiVersion.v6_0 : apiVersion);
        }
    }
}
