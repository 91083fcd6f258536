/*
 * Records a login: each onResult call turns the user's identity provider into parameters with
 * RegistrationParamsMapper and sends one myq_app_login event.
 */
package myq.sdk.internal.api.tracker.analytics

import myq.sdk.data.model.UserProfile
import myq.sdk.internal.api.tracker.Tracker2
import myq.sdk.internal.api.tracker.mappers.RegistrationParamsMapper

internal class IdentityProviderTracker(
    private val tracker: Tracker2,
    private val identityProviderMapper: RegistrationParamsMapper = RegistrationParamsMapper(),
) : ResultListener {
    override fun onResult(identityProvider: UserProfile.IdentityProvider) {
        val params = identityProviderMapper.toParams(identityProvider)
        tracker.trackEvent(EVENT_NAME, params)
    }

    private companion object {
        private const val EVENT_NAME = "myq_app_login"
    }
}
