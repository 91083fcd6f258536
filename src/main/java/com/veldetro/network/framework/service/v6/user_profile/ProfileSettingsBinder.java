/*
 * Assigns the given SmartDeviceApi to the service's smartDeviceServiceV6Api field; a null service
 * throws NullPointerException.
 */
package com.veldetro.network.framework.service.v6.user_profile;

import com.veldetro.network.framework.network.retrofit.v6.profiles.SmartDeviceApi;

public final class ProfileSettingsBinder {

    public static void setEndpoint(final SmartDeviceService smartDeviceService, final SmartDeviceApi smartDeviceApi) {
        smartDeviceService.smartDeviceServiceV6Api = smartDeviceApi;
    }
}
