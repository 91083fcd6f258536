/*
 * Builds analytics parameters describing how an account was registered, choosing between email and
 * single sign-on details from the profile's current identity provider.
 */
package myq.sdk.internal.api.tracker.mappers

import myq.sdk.data.model.UserProfile

internal class AccountRegistrationParamsMapper {

    fun toParams(data: UserProfile): Map<String, String> {
        // Only the MYQ provider counts as email registration; every other provider is reported as
        // sso with its value as the partner name, and both branches carry the email and user id.
        return if (data.currentIdentityProvider == UserProfile.IdentityProvider.MYQ) {
            mapOf(
                "myq_registration_type" to "email",
                "myq_account_email" to data.email,
                "myq_user_id" to data.userId
            )
        } else {
            mapOf(
                "myq_registration_type" to "sso",
                "myq_sso_partner" to data.currentIdentityProvider.value,
                "myq_account_email" to data.email,
                "myq_user_id" to data.userId
            )
        }
    }
}
