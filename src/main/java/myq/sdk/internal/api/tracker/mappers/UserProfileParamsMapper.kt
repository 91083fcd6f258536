/*
 * Builds the analytics profile parameters from a user profile, covering identity, contact, postal
 * address, time zone, language, analytics id and two notification flags, all as strings.
 */
package myq.sdk.internal.api.tracker.mappers

import myq.sdk.data.model.UserProfile

internal class UserProfileParamsMapper {

    /**
     * Booleans go through toString and give "true" or "false"; every other field is placed in the
     * map as it is, with no trimming or reformatting.
     */
    fun toParams(data: UserProfile): Map<String, String> = with(data) {
        return mapOf(
            "first_name" to firstName,
            "last_name" to lastName,
            "myq_account_email" to email,
            "phone" to mobilePhone,
            "country" to countryCode,
            "address_line1" to streetName,
            "address_line2" to street2Name,
            "city" to cityName,
            "state" to stateCode,
            "zip_code" to streetPostalCode,
            "time_zone" to timeZoneId,
            "language" to culture,
            "analytics_id" to analyticsId,
            "offers_notification" to isEmailOptedIn.toString(),
            "diagnostic_notification" to isPushOptedIn.toString()
        )
    }
}
