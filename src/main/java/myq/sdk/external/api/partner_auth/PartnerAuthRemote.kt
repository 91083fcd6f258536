/*
 * Authenticates a partner by passing a subject token and acr values to a PartnerAuthApi, which
 * defaults to a new PartnerAuthService. The outcome comes back to the caller as an ApiResult
 * through a callback.
 */
package myq.sdk.external.api.partner_auth

import com.veldetro.network.framework.model.auth.DeliverySetupToken
import myq.sdk.external.api.AuthApi
import myq.sdk.external.api.model.ApiError
import myq.sdk.external.api.model.ApiResult
import myq.sdk.internal.api.partner_auth.PartnerAuthApi
import myq.sdk.internal.api.partner_auth.PartnerAuthService
import myq.sdk.internal.api.utils.deliverResult

/**
 * Remote implementation of AuthApi that exchanges a partner subject token through the
 * partner auth interactor.
 */
class PartnerAuthRemote(private val partnerAuthInteractor: PartnerAuthApi = PartnerAuthService()) : AuthApi {

	override fun authenticate(subjectToken: String, acrValues: String, callback: (ApiResult<ApiError, DeliverySetupToken>) -> Unit) {
		with(partnerAuthInteractor) {
			// The interactor's response goes through deliverResult, whose lambda forwards the
			// finished ApiResult to the caller's callback.
			authenticatePartner(subjectToken, acrValues) { it.deliverResult { result -> callback(result) } }
		}
	}
}
