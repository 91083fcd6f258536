/*
 * Wires a DeliveryIntegrationApi into a DeliveryIntegrationService by assigning the service's
 * field directly, without going through a setter.
 */
package com.veldetro.network.framework.service.v6.deliveryintegration;

import com.veldetro.network.framework.network.retrofit.v6.deliveryintegration.DeliveryIntegrationApi;

/**
 * Sets the Retrofit API field of {@link DeliveryIntegrationService}.
 */
public final class DeliveryIntegrationInjector {
    /**
     * A later call replaces the API stored by an earlier one.
     */
    public static void injectService(DeliveryIntegrationService service, DeliveryIntegrationApi api) {
        service.deliveryIntegrationServiceV6Api = api;
    }
}
