package com.veldetro.network.framework.service.v6.gateway;

import com.veldetro.network.framework.network.retrofit.v6.gateways.GatewayApi;

/**
 * Sets the {@code gatewayApi} field of {@link GatewayService}.
 */
public final class GatewayInjector {
    /**
     * Overwrites gatewayApi on each call; a null service throws NullPointerException here.
     */
    public static void injectService(GatewayService service, GatewayApi gatewayApi) {
        service.api = gatewayApi;
    }
}
