/*
 * Wires a DeviceHistoryApi into a DeviceHistoryService by assigning the service's field directly,
 * without going through a setter.
 */
package com.veldetro.network.framework.service.v6.accounthistory;

import com.veldetro.network.framework.network.retrofit.v6.accounthistory.DeviceHistoryApi;

/**
 * Sets the Retrofit API field of {@link DeviceHistoryService}.
 */
public final class AccountHistoryAuxInjector {
    /**
     * Each call overwrites whatever API the service held before.
     */
    public static void injectService(DeviceHistoryService service, DeviceHistoryApi retrofitService) {
        service.deviceHistoryServiceV6 = retrofitService;
    }
}
