/*
 * Builds the flat string map of account details attached to an analytics event from a user
 * registration, taking names, email, address country and postal code, time zone, language and the
 * two opt-in choices.
 */
package myq.sdk.internal.api.tracker.mappers

import myq.sdk.data.model.UserRegistration

internal class AccountDetailsParamsMapper {

    /**
     * Booleans are sent as "true" or "false" text because every value in the returned map must be
     * a String.
     */
    fun toParams(data: UserRegistration): Map<String, String> = with(data) {
        return mapOf(
            "first_name" to firstName,
            "last_name" to lastName,
            "myq_account_email" to email,
            "country" to address.country.code,
            "zip_code" to address.streetPostalCode,
            "time_zone" to timeZoneIdWithoutDst,
            "language" to culture,
            "offers_notification" to isOptInMailingList.toString(),
            "diagnostic_notification" to isOptInDiagnosticData.toString()
        )
    }
}
