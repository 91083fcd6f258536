/*
 * Adapts the internal Amazon Key interactor to the public query interface. fetchAmazonKey passes
 * the interactor's result through toResult, while isKeySupported makes the same call and reduces
 * it to a yes-or-no eligibility answer.
 */
package myq.sdk.external.api.delivery_integration

import myq.sdk.data.model.delivery.amazonkey.AmazonKeyStatus
import myq.sdk.external.api.AmazonKeyQueryApi
import myq.sdk.external.api.model.ApiResult
import myq.sdk.external.api.model.toResult
import myq.sdk.internal.api.ApiResult as ApiResponse
import myq.sdk.internal.api.delivery_integration.AmazonKeyApi
import myq.sdk.internal.api.delivery_integration.AmazonKeyInteractor

internal class AmazonKeyApiImpl (
    private val amazonKeyInteractor: AmazonKeyApi = AmazonKeyInteractor()
) : AmazonKeyQueryApi {

    override suspend fun fetchAmazonKey(): ApiResult<String, AmazonKeyStatus> {
        val result = amazonKeyInteractor.getAmazonKey()
        return result.toResult()
    }

    override suspend fun isKeySupported(): Boolean {
        val result = amazonKeyInteractor.getAmazonKey()

        // An error result leaves success null, so the method returns false instead of passing the
        // error on; only a success whose status reports isEligible() yields true.
        val success = result as? ApiResponse.Success
        val status = success?.data

        return status?.isEligible() == true
    }
}
