package myq.sdk.external.api

import myq.sdk.data.model.PromoEligibility
import myq.sdk.data.model.v6.DeliveryIntegrationV6
import myq.sdk.external.api.model.ApiError
import myq.sdk.external.api.model.ApiResult

/**
 * Suspend functions; each completes with an ApiResult carrying an ApiError on failure.
 */
interface AccountStatusApi {
    suspend fun getStatus(): ApiResult<ApiError, DeliveryIntegrationV6>

    /**
     * Success carries only Unit, so callers learn nothing beyond completion.
     */
    suspend fun acknowledgeStatus(): ApiResult<ApiError, Unit>

    suspend fun getStatusSummary(): ApiResult<ApiError, PromoEligibility>
}
