/*
 * Reports how a user registered from the identity provider alone: MYQ gives email registration,
 * and any other provider gives sso plus the provider's value as partner, matching
 * AccountRegistrationParamsMapper without email or user id.
 */
package myq.sdk.internal.api.tracker.mappers

import myq.sdk.data.model.UserProfile

internal class RegistrationParamsMapper {
    fun toParams(data: UserProfile.IdentityProvider): Map<String, String> {
        return when (data) {
            UserProfile.IdentityProvider.MYQ -> mapOf("myq_registration_type" to "email")
            else -> data.let { ip ->
                mapOf(
                    "myq_registration_type" to "sso",
                    "myq_sso_partner" to ip.value
                )
            }
        }
    }
}
