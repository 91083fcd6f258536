package com.veldetro.network.framework.service.api.v6.deliveryintegration;

import com.veldetro.network.ApiVersion;
import com.veldetro.network.framework.RequestCallback;
import com.veldetro.network.framework.model.v6.deliveryintegration.DeliveryEligiblePartnersV6Dto;

import kotlin.Unit;

/**
 * Unlike the device-control APIs, the version comes last, after the callback. For that reason the
 * bridges below test bit 4 rather than bit 1.
 */
public interface DeliveryIntegrationApi {
    void getEligibleDeliveryPartners(String accountId, RequestCallback<DeliveryEligiblePartnersV6Dto> callback, ApiVersion ver);

    void linkDeliveryPartner(String partnerId, RequestCallback<Unit> callback, ApiVersion ver);

    /* Bridges for calls that omit the API version, which then defaults to v6_0. */
    public final class DefaultImpls {
        /**
         * A non-null handler is rejected before anything is sent, so the callback is never invoked
         * in that case.
         */
        public static void getEligibleDeliveryPartners(DeliveryIntegrationApi deliveryIntegrationApi, String accountId, RequestCallback<DeliveryEligiblePartnersV6Dto> requestCallback, ApiVersion apiVersion, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getEligibleDeliveryPartners");
            }
            // Bit 4 is 1 << 2, the slot of ver among (accountId, callback, ver). When the bit is
            // clear, the given version, null included, is passed through unchanged.
            if ((mask & 4) != 0) {
                apiVersion = ApiVersion.v6_0;
            }
            deliveryIntegrationApi.getEligibleDeliveryPartners(accountId, requestCallback, apiVersion);
        }

        public static void linkDeliveryPartner(DeliveryIntegrationApi deliveryIntegrationApi, String partnerId, RequestCallback<Unit> requestCallback, ApiVersion apiVersion, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: linkDeliveryPartner");
            }
            if ((mask & 4) != 0) {
                apiVersion = ApiVersion.v6_0;
            }
            deliveryIntegrationApi.linkDeliveryPartner(partnerId, requestCallback, apiVersion);
        }
    }
}
