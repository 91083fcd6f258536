/*
 * Flattens a contact-dealer DTO into a string map of analytics parameters. It holds the selected
 * contact option's value and the dealer's id, name, address, phone and email, each under a fixed
 * myq_ key.
 */
package myq.sdk.internal.api.tracker.mappers.dealer_diagnostics

import myq.sdk.internal.api.tracker.analytics.DealerAnalyticsTracker

internal class ContactDealerMapper {

    fun map(data: DealerAnalyticsTracker.ContactDealerAnalyticsDto): Map<String, String> {
        // If dealerExtId or dealerPhone is null, toString gives the text "null" here, whereas
        // DealerAddedMapper sends an empty string for those keys.
        return mapOf(
            KEY_CONTACT_SELECTED to data.contactDealer.value,
            KEY_DEALER_ID to data.dealer.dealerExtId.toString(),
            KEY_DEALER_NAME to data.dealer.dealerName,
            KEY_DEALER_ADDRESS to data.dealer.fullAddress,
            KEY_DEALER_PHONE to data.dealer.dealerPhone.toString(),
            KEY_DEALER_EMAIL to data.dealer.contactEmail,
        )
    }

    private companion object {

        private const val KEY_CONTACT_SELECTED = "myq_contact_selected"
        private const val KEY_DEALER_ID = "myq_dealer_id"
        private const val KEY_DEALER_NAME = "myq_dealer_name"
        private const val KEY_DEALER_ADDRESS = "myq_dealer_address"
        private const val KEY_DEALER_PHONE = "myq_dealer_phone"
        private const val KEY_DEALER_EMAIL = "myq_dealer_email"
    }
}
