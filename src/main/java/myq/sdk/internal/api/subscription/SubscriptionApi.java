package myq.sdk.internal.api.subscription;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

import com.veldetro.network.framework.model.subscriptionservice.SubscriptionStatus;
import myq.sdk.external.api.model.ApiError;
import myq.sdk.internal.api.ApiResult;

public interface SubscriptionApi {
    void cancelSubscription(String serialNumber, Function1<? super ApiResult<? extends ApiError, Boolean>, Unit> callback);

    /**
     * From Kotlin this is a suspending call, like hasActiveSubscription. Java callers get the
     * result or the suspension marker, with the value delivered later through the continuation.
     */
    Object fetchSubscriptionId(String deviceSerialNumber, Continuation<? super ApiResult<? extends ApiError, String>> continuation);

    /**
     * This returns an array of SubscriptionStatus, not a List.
     */
    void fetchSubscriptions(Function1<? super ApiResult<? extends ApiError, SubscriptionStatus[]>, Unit> callback);

    void fetchSubscription(String deviceSerialNumber, Function1<? super ApiResult<? extends ApiError, SubscriptionStatus>, Unit> callback);

    Object hasActiveSubscription(Continuation<? super ApiResult<? extends ApiError, Boolean>> continuation);

    void restoreSubscriptions(Function1<? super ApiResult<? extends ApiError, Boolean>, Unit> callback);

    void updateSubscription(String serialNumber, String planId, Function1<? super ApiResult<? extends ApiError, Boolean>, Unit> callback);
}
