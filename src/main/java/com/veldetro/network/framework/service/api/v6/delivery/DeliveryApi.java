package com.veldetro.network.framework.service.api.v6.delivery;

import com.veldetro.network.framework.RequestCallback;
import com.veldetro.network.framework.model.v6.delivery.DeliveryLocationsV6Dto;

import java.util.Map;

/**
 * This api interface represents the delivery endpoints in V6.
 */
public interface DeliveryApi {

    /**
     * This method is used to get delivery info.
     *
     * @param queryStr     The query parameters used to identify the delivery locations.
     */
    void fetchDeliveryInfo(Map<String, String> queryStr, RequestCallback<DeliveryLocationsV6Dto> callback);
}
