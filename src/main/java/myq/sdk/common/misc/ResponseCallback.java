package myq.sdk.common.misc;

import myq.sdk.data.model.errors.ApiError;

/**
 * Callbacks for one request. The loading flag brackets the request, a failure arrives through one
 * of the three error methods, and onComplete is the single common exit for every call.
 */
public interface ResponseCallback {

    /**
     * Called just before network request will happen and when it completes. To prepare your view
     * before receiving a response and then to hide after it is loaded. Loaded result can
     * either be find in {@link #onComplete()}, {@link #onErrorCode} or {@link #onApiError}.
     *
     * @param isLoading Loading state.
     */
    void onLoadingChanged(boolean isLoading);

    /**
     * Called once, just before method execution will exit.
     * You can use this method to perform common operations on all callback calls.
     */
    void onComplete();

    /**
     * Called if there was an error during request.
     */
    void onErrorCode(int errorCode, String networkCode, String errorMessage);

    /**
     * Called if there was an error during request.
     */
    void onApiError(ApiError apiError);


    /**
     * Called if there was an exception during request execution.
     */
    void onException(Throwable ex);
}
