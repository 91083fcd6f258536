package com.veldetro.network.framework.service.v6.devices;

import com.veldetro.network.framework.network.retrofit.v6.devices.LockApi;

/**
 * Sets the Retrofit API field of {@link LockService}.
 */
public final class DevicesThirdInjector {
    /**
     * Stores into lockApi, not api; the previous value is overwritten.
     */
    public static void injectService(LockService service, LockApi retrofitService) {
        service.api = retrofitService;
    }
}
