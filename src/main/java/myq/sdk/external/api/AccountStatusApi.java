package myq.sdk.external.api;

import kotlin.coroutines.Continuation;
import kotlin.Unit;
import myq.sdk.data.model.PromoEligibility;
import myq.sdk.data.model.v6.DeliveryIntegrationV6;
import myq.sdk.external.api.model.ApiError;
import myq.sdk.external.api.model.ApiResult;

/**
 * Suspend functions; each completes with an ApiResult carrying an ApiError on failure.
 */
public interface AccountStatusApi {
    Object getStatus(Continuation<? super ApiResult<? extends ApiError, DeliveryIntegrationV6>> continuation);

    /**
     * Success carries only Unit, so callers learn nothing beyond completion.
     */
    Object acknowledgeStatus(Continuation<? super ApiResult<? extends ApiError, Unit>> continuation);

    Object getStatusSummary(Continuation<? super ApiResult<? extends ApiError, ? extends PromoEligibility>> continuation);
}
