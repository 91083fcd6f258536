/*
 * Declares two reads with no parameters, one for privacy consent and one for privacy opt-out, each
 * giving the callback a Boolean or an ApiError.
 */
package myq.sdk.internal.api.privacy;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import myq.sdk.external.api.model.ApiError;
import myq.sdk.internal.api.ApiResult;

public interface PrivacyApi {
    void fetchPrivacyConsent(Function1<? super ApiResult<? extends ApiError, Boolean>, Unit> callback);

    void fetchPrivacyOptOut(Function1<? super ApiResult<? extends ApiError, Boolean>, Unit> callback);
}
