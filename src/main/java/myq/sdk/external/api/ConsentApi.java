/*
 * Declares a read and a write of consent, both reporting a Boolean success or an ApiError to an
 * AndroidX Consumer.
 */
package myq.sdk.external.api;

import androidx.core.util.Consumer;

import myq.sdk.external.api.model.ApiError;
import myq.sdk.external.api.model.ApiResult;

public interface ConsentApi {
    void getConsent(Consumer<ApiResult<ApiError, Boolean>> callback);

    void setConsent(Consumer<ApiResult<ApiError, Boolean>> callback);
}
