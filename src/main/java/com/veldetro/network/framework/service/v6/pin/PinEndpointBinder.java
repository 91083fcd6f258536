/*
 * Assigns the given PinApi to the service's userDevicePinV6ServiceApi field, replacing any earlier
 * value.
 */
package com.veldetro.network.framework.service.v6.pin;

import com.veldetro.network.framework.network.retrofit.v6.pin.PinApi;

public final class PinEndpointBinder {

    public static void setEndpoint(final PinService pinService, final PinApi pinApi) {
        pinService.userDevicePinV6ServiceApi = pinApi;
    }
}
