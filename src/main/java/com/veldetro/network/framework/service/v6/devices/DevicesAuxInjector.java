package com.veldetro.network.framework.service.v6.devices;

import com.veldetro.network.framework.network.retrofit.v6.devices.LampApi;

/**
 * Sets the Retrofit API field of {@link LampDeviceService}.
 */
public final class DevicesAuxInjector {
    /**
     * The LampApi goes into field api; a null service throws NullPointerException.
     */
    public static void injectService(LampDeviceService service, LampApi retrofitService) {
        service.lampServiceApi = retrofitService;
    }
}
