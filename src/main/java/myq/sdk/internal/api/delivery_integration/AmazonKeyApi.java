package myq.sdk.internal.api.delivery_integration;

import kotlin.coroutines.Continuation;

import myq.sdk.data.model.delivery.amazonkey.AmazonKeyStatus;
import myq.sdk.internal.api.ApiResult;

public interface AmazonKeyApi {

    /**
     * The error side is a plain String, not an ApiError.
     */
    Object getAmazonKey(Continuation<? super ApiResult<String, ? extends AmazonKeyStatus>> continuation);
}
