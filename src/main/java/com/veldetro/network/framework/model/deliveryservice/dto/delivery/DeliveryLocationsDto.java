/*
 * Gson holder for a "delivery_locations" array of untyped elements. The constructor starts it
 * empty, so the getter gives an empty list rather than null when the key is absent.
 */
package com.veldetro.network.framework.model.deliveryservice.dto.delivery;

import java.util.ArrayList;

public final class DeliveryLocationsDto {

    @com.google.gson.annotations.SerializedName("delivery_locations")
    private final ArrayList<Object> deliveryLocations;

    public DeliveryLocationsDto() {
        deliveryLocations = new ArrayList();
    }

    public final ArrayList<Object> getDeliveryLocations() {
        return deliveryLocations;
    }
}
