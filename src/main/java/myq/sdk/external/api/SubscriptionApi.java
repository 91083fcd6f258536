package myq.sdk.external.api;

import com.veldetro.network.framework.model.subscriptionservice.SubscriptionStatus;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import myq.sdk.external.api.model.ApiError;
import myq.sdk.external.api.model.ApiResult;

/**
 * Mixes two styles. Cancel, fetch, purchase and restore answer through Function1 callbacks, while
 * the active check and the token fetch suspend.
 */
public interface SubscriptionApi {
    void cancelSubscription(String planId, String productId, Function1<? super ApiResult<? extends ApiError, Boolean>, Unit> callback);

    Object checkSubscriptionActive(Continuation<? super ApiResult<? extends ApiError, Boolean>> continuation);

    void fetchSubscription(String serialNumber, Function1<? super ApiResult<? extends ApiError, SubscriptionStatus>, Unit> callback);

    Object fetchSubscriptionToken(String subscriptionId, Continuation<? super String> continuation);

    /**
     * The plural form yields an array. The singular form yields one status, looked up by serial
     * number.
     */
    void fetchSubscriptions(Function1<? super ApiResult<? extends ApiError, SubscriptionStatus[]>, Unit> callback);

    void purchaseSubscription(String planId, Function1<? super ApiResult<? extends ApiError, Boolean>, Unit> callback);

    void restoreSubscriptions(Function1<? super ApiResult<? extends ApiError, Boolean>, Unit> callback);
}
