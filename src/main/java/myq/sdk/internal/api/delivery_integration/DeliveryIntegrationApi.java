package myq.sdk.internal.api.delivery_integration;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import myq.sdk.data.model.PromoEligibility;
import myq.sdk.data.model.v6.DeliveryIntegrationV6;
import myq.sdk.external.api.model.ApiError;
import myq.sdk.internal.api.ApiResult;

/**
 * Suspend functions whose error side is always some ApiError subtype.
 */
public interface DeliveryIntegrationApi {

    Object getDeliveryOptions(Continuation<? super ApiResult<? extends ApiError, ? extends PromoEligibility>> continuation);

    Object getDeliveryStatus(Continuation<? super ApiResult<? extends ApiError, DeliveryIntegrationV6>> continuation);

    /**
     * Success carries Unit, so only the error side has data.
     */
    Object disableDelivery(Continuation<? super ApiResult<? extends ApiError, Unit>> continuation);
}
