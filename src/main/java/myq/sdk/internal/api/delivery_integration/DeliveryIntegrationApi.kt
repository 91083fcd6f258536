package myq.sdk.internal.api.delivery_integration

import myq.sdk.data.model.PromoEligibility
import myq.sdk.data.model.v6.DeliveryIntegrationV6
import myq.sdk.external.api.model.ApiError
import myq.sdk.internal.api.ApiResult

/**
 * Suspend functions whose error side is always some ApiError subtype.
 */
interface DeliveryIntegrationApi {
    suspend fun getDeliveryStatus(): ApiResult<ApiError, DeliveryIntegrationV6>

    /**
     * Success carries Unit, so only the error side has data.
     */
    suspend fun disableDelivery(): ApiResult<ApiError, Unit>

    suspend fun getDeliveryOptions(): ApiResult<ApiError, PromoEligibility>
}
