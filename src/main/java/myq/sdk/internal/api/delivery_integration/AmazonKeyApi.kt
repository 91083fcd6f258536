package myq.sdk.internal.api.delivery_integration

import myq.sdk.data.model.delivery.amazonkey.AmazonKeyStatus
import myq.sdk.internal.api.ApiResult

interface AmazonKeyApi {
    /**
     * The error side is a plain String, not an ApiError.
     */
    suspend fun getAmazonKey(): ApiResult<String, AmazonKeyStatus>
}
