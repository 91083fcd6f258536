/*
 * Implements the public SubscriptionApi by delegating every call to one injected internal
 * subscription interactor. Callback-style methods wrap the caller's lambda in a small adapter, so
 * internal results arrive as external ApiResults. The suspend methods instead await the interactor
 * and map its result in place. No state is held beyond that interactor.
 */
package myq.sdk.external.api.subscription

import com.veldetro.network.framework.model.subscriptionservice.SubscriptionStatus
import myq.sdk.external.api.SubscriptionApi
import myq.sdk.external.api.model.ApiError
import myq.sdk.external.api.model.ApiResult
import myq.sdk.internal.api.ApiResult as InternalApiResult
import myq.sdk.internal.api.subscription.CameraSubscriptionInteractor

/**
 * The interactor defaults to CameraSubscriptionInteractor; another internal SubscriptionApi can
 * be passed in, for example in tests.
 */
internal class SubscriptionApiImpl(private val cameraSubscriptionInteractor: myq.sdk.internal.api.subscription.SubscriptionApi = CameraSubscriptionInteractor()) :
    SubscriptionApi {

    override fun fetchSubscription(
        serialNumber: String,
        callback: (ApiResult<ApiError, SubscriptionStatus?>) -> Unit
    ) {
        cameraSubscriptionInteractor.fetchSubscription(serialNumber, SubscriptionTypeCallback(callback))
    }

    /**
     * Success keeps the interactor's Boolean as is, and Error becomes Failure with the same
     * errorType; as a when expression it must cover every internal result case.
     */
    override suspend fun checkSubscriptionActive(): ApiResult<ApiError, Boolean> {
        return when (val result = cameraSubscriptionInteractor.hasActiveSubscription()) {
            is InternalApiResult.Success -> ApiResult.Success(result.data)
            is InternalApiResult.Error -> ApiResult.Failure(result.errorType)
        }
    }

    override fun fetchSubscriptions(
        callback: (ApiResult<ApiError, Array<SubscriptionStatus>?>) -> Unit
    ) {
        cameraSubscriptionInteractor.fetchSubscriptions(SubscriptionTypesCallback(callback))
    }

    override suspend fun fetchSubscriptionToken(serialNumber: String?): String? {
        // Any internal Error becomes null, so a caller cannot tell a failure from a Success whose
        // data is null; a null serial number is passed on unchanged.
        return when (val result = cameraSubscriptionInteractor.fetchSubscriptionId(serialNumber)) {
            is InternalApiResult.Success -> result.data
            is InternalApiResult.Error -> null
        }
    }

    override fun cancelSubscription(
        serialNumber: String,
        subscriptionPlan: String?,
        callback: (ApiResult<ApiError, Boolean>) -> Unit
    ) {
        // Forwards to the interactor's updateSubscription with the plan, which may be null, and
        // routes the Boolean outcome through SubscriptionFlagCallback.
        cameraSubscriptionInteractor.updateSubscription(
            serialNumber,
            subscriptionPlan,
            SubscriptionFlagCallback(callback)
        )
    }

    override fun restoreSubscriptions(callback: (ApiResult<ApiError, Boolean>) -> Unit) {
        cameraSubscriptionInteractor.restoreSubscriptions(AnySubscriptionCallback(callback))
    }

    override fun purchaseSubscription(
        serialNumber: String,
        callback: (ApiResult<ApiError, Boolean>) -> Unit
    ) {
        cameraSubscriptionInteractor.cancelSubscription(serialNumber, CameraSubscribedCallback(callback))
    }
}
