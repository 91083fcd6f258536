/*
 * Maps each call on the internal delivery-integration interactor onto the public account-status
 * interface. An internal Success becomes ApiResult.Success, and an internal Error becomes
 * ApiResult.Failure carrying its errorType. Each method makes exactly one interactor call and
 * keeps no state, so the methods may be called in any order.
 */
package myq.sdk.external.api.delivery_integration

import myq.sdk.data.model.PromoEligibility
import myq.sdk.data.model.v6.DeliveryIntegrationV6
import myq.sdk.external.api.AccountStatusApi
import myq.sdk.external.api.model.ApiError
import myq.sdk.external.api.model.ApiResult
import myq.sdk.internal.api.ApiResult as ApiResponse
import myq.sdk.internal.api.delivery_integration.DeliveryIntegrationApi
import myq.sdk.internal.api.delivery_integration.DeliveryIntegrationInteractor

internal class DeliveryIntegrationApiImpl(
    private val deliveryIntegrationInteractor: DeliveryIntegrationApi = DeliveryIntegrationInteractor()
) : AccountStatusApi {

    override suspend fun getStatus(): ApiResult<ApiError, DeliveryIntegrationV6> {
        return when (val result = deliveryIntegrationInteractor.getDeliveryStatus()) {
            is ApiResponse.Success -> ApiResult.Success(result.data)
            is ApiResponse.Error -> ApiResult.Failure(result.errorType)
        }
    }

    /**
     * Acknowledging the status is carried out by the interactor's disableDelivery call. Whatever
     * that call returns on success is dropped, and Unit is returned in its place.
     */
    override suspend fun acknowledgeStatus(): ApiResult<ApiError, Unit> {
        return when (val result = deliveryIntegrationInteractor.disableDelivery()) {
            is ApiResponse.Success -> {
                result.data
                ApiResult.Success(Unit)
            }
            is ApiResponse.Error -> ApiResult.Failure(result.errorType)
        }
    }

    /**
     * The summary comes from getDeliveryOptions, whose success data is returned as
     * PromoEligibility, while errors map as in getStatus.
     */
    override suspend fun getStatusSummary(): ApiResult<ApiError, PromoEligibility> {
        return when (val result = deliveryIntegrationInteractor.getDeliveryOptions()) {
            is ApiResponse.Success -> ApiResult.Success(result.data)
            is ApiResponse.Error -> ApiResult.Failure(result.errorType)
        }
    }
}
