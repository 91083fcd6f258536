package com.veldetro.network.framework.service.v6.delivery;

import com.veldetro.network.framework.network.retrofit.v6.delivery.DeliveryApi;

/**
 * Sets the Retrofit API field of {@link DeliveryService}.
 */
public final class DeliveryInjector {
    /**
     * Overwrites service.api on every call; a null api is stored unchanged.
     */
    public static void injectService(DeliveryService service, DeliveryApi api) {
        service.api = api;
    }
}
