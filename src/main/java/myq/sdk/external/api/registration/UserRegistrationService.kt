package myq.sdk.external.api.registration

import myq.sdk.data.model.UserRegistration
import myq.sdk.external.api.RegistrationApi
import myq.sdk.external.api.model.ApiResult
import myq.sdk.internal.api.registration.RegistrationNetworkApi
import myq.sdk.internal.api.registration.RegistrationNetworkApiImpl
import myq.sdk.internal.api.utils.deliverResult

/**
 * The default interactor can be replaced through the constructor, for example with a stub in
 * tests.
 */
class UserRegistrationService(
    private val userCreationInteractor: RegistrationNetworkApi = RegistrationNetworkApiImpl()
) : RegistrationApi {
    override fun submitRegistration(
        user: UserRegistration, callback: (ApiResult<out RegistrationResult?, Boolean>?) -> Unit
    ) {
        // The interactor's raw result goes through deliverResult rather than straight to the
        // caller.
        userCreationInteractor.registerAccount(user) { deliverResult(it,callback)}
    }
}
