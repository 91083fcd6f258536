package myq.sdk.external.api;

import kotlin.coroutines.Continuation;
import myq.sdk.data.model.delivery.amazonkey.AmazonKeyStatus;
import myq.sdk.external.api.model.ApiResult;

/**
 * Suspend functions. The error side of fetchAmazonKey's result is a String, not ApiError.
 */
public interface AmazonKeyQueryApi {
    Object fetchAmazonKey(Continuation<? super ApiResult<String, ? extends AmazonKeyStatus>> continuation);

    Object isKeySupported(Continuation<? super Boolean> continuation);
}
