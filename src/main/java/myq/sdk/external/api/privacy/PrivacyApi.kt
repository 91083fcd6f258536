/*
 * Adapts an internal privacy interactor to the public ConsentApi: each call starts an interactor
 * fetch and hands its result to the caller's Consumer through deliverResult.
 */
package myq.sdk.external.api.privacy

import androidx.core.util.Consumer
import myq.sdk.external.api.ConsentApi
import myq.sdk.external.api.model.ApiError
import myq.sdk.external.api.model.ApiResult
import myq.sdk.internal.api.privacy.PrivacyNetworkApi
import myq.sdk.internal.api.utils.deliverResult

/**
 * Any internal PrivacyApi implementation can replace the PrivacyNetworkApi default here.
 */
class PrivacyApi(
    private val gDPRInteractor: myq.sdk.internal.api.privacy.PrivacyApi = PrivacyNetworkApi()
) : ConsentApi {

    override fun getConsent(
        callback: Consumer<ApiResult<ApiError, Boolean>>
    ) = gDPRInteractor.fetchPrivacyConsent() { it.deliverResult(callback) }

    override fun setConsent(
        callback: Consumer<ApiResult<ApiError, Boolean>>
    ) = gDPRInteractor.fetchPrivacyOptOut() { it.deliverResult(callback) }
}
