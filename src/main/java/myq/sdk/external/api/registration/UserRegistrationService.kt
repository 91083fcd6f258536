/*
 * Exposes account registration by passing each submitted user to an internal registration
 * interactor and relaying its result to the caller's callback through deliverResult.
 */
package myq.sdk.external.api.registration

import myq.sdk.data.model.UserRegistration
import myq.sdk.external.api.RegistrationApi
import myq.sdk.external.api.model.ApiResult
import myq.sdk.internal.api.registration.RegistrationNetworkApi
import myq.sdk.internal.api.utils.deliverResult

/**
 * Defaults to the network implementation, and another can be passed in.
 */
class UserRegistrationService(
    private val userCreationInteractor: myq.sdk.internal.api.registration.RegistrationApi = RegistrationNetworkApi()
) : RegistrationApi {
    override fun submitRegistration(
        user: UserRegistration, callback: (ApiResult<out RegistrationResult?, Boolean>?) -> Unit
    ) {
        // The caller's callback is wired into the interactor's completion lambda, so it runs only
        // when that lambda does.
        userCreationInteractor.registerAccount(user) { it.deliverResult(callback)}
    }
}
