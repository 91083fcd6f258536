/*
 * Tracks the registration flow through AccountListener callbacks. A refresh sends the start event
 * with no parameters. A loaded UserProfile goes through AccountRegistrationParamsMapper for the
 * complete event, and an updated UserRegistration goes through AccountDetailsParamsMapper for the
 * sign-up event.
 */
package myq.sdk.internal.api.tracker.analytics

import myq.sdk.data.model.UserProfile
import myq.sdk.data.model.UserRegistration
import myq.sdk.internal.api.tracker.Tracker2
import myq.sdk.internal.api.tracker.mappers.AccountDetailsParamsMapper
import myq.sdk.internal.api.tracker.mappers.AccountRegistrationParamsMapper

/**
 * Each mapper serves one input type: the complete event is built from a UserProfile and the
 * sign-up event from a UserRegistration.
 */
internal class UserRegistrationTracker(
    private val tracker: Tracker2,
    private val userRegistrationMapper: AccountDetailsParamsMapper = AccountDetailsParamsMapper(),
    private val userProfileRegistrationMapper: AccountRegistrationParamsMapper =
        AccountRegistrationParamsMapper(),
) : AccountListener {

    override fun onAccountRefresh() {
        tracker.trackEvent(EVENT_NAME_START)
    }

    override fun onAccountLoaded(user: UserProfile) {
        val params = userProfileRegistrationMapper.toParams(user)
        tracker.trackEvent(EVENT_NAME_COMPLETE, params)
    }

    override fun onAccountUpdated(user: UserRegistration) {
        val params = userRegistrationMapper.toParams(user)
        tracker.trackEvent(EVENT_NAME_SIGN_UP, params)
    }

    private companion object {
        private const val EVENT_NAME_START = "myq_registration_start"
        private const val EVENT_NAME_COMPLETE = "myq_registration_complete"
        private const val EVENT_NAME_SIGN_UP = "myq_registration_sign_up"
    }
}
