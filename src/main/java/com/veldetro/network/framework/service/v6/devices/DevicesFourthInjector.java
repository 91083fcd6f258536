package com.veldetro.network.framework.service.v6.devices;

import com.veldetro.network.framework.network.retrofit.v6.devices.VkpApi;

/**
 * Sets the Retrofit API field of {@link DeviceService}.
 */
public final class DevicesFourthInjector {
    /**
     * The VkpApi lands in deviceApi; no null check, and the last call wins.
     */
    public static void injectService(DeviceService service, VkpApi retrofitService) {
        service.api = retrofitService;
    }
}
