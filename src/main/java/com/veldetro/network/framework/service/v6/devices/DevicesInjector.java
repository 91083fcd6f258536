package com.veldetro.network.framework.service.v6.devices;

import com.veldetro.network.framework.network.retrofit.v6.devices.DoorOpenerApi;

/**
 * Sets the Retrofit API field of {@link GdoDeviceService}.
 */
public final class DevicesInjector {
    /**
     * The DoorOpenerApi goes into field api; later calls replace it unchecked.
     */
    public static void injectService(GdoDeviceService service, DoorOpenerApi retrofitService) {
        service.gdoServiceApi = retrofitService;
    }
}
