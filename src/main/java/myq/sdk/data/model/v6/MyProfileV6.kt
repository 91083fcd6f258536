/*
 * Holds one user's profile, reusing TimeZoneInfo and UserProfile types.
 */
package myq.sdk.data.model.v6

import myq.sdk.data.model.TimeZoneInfo
import myq.sdk.data.model.UserProfile

/**
 * Every field has a default, so MyProfileV6() compiles with no arguments; both allow flags start
 * true, both opt-ins false and the provider MYQ.
 */
data class MyProfileV6 (
    val userId: String = "",
    val email: String = "",
    val firstName: String = "",
    val lastName: String = "",
    val timezone: TimeZoneInfo = TimeZoneInfo(),
    val phoneNumber: String = "",
    val cultureCode: String = "",
    val address: UserProfile.Address = UserProfile.Address(),
    val mailingListOptIn: Boolean = false,
    val diagnosticsOptIn: Boolean = false,
    val analyticsId: String = "",
    val allowEmailChange: Boolean = true,
    val allowPasswordChange: Boolean = true,
    val currentIdentityProvider: UserProfile.IdentityProvider = UserProfile.IdentityProvider.MYQ,
)
