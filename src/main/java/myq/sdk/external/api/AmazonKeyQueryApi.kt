package myq.sdk.external.api

import myq.sdk.data.model.delivery.amazonkey.AmazonKeyStatus
import myq.sdk.external.api.model.ApiResult

/**
 * Suspend functions. The error side of fetchAmazonKey's result is a String, not ApiError.
 */
interface AmazonKeyQueryApi {
    suspend fun fetchAmazonKey(): ApiResult<String, AmazonKeyStatus>

    suspend fun isKeySupported(): Boolean
}
