/*
 * Builds the analytics parameters for an added dealer from a DealerRecord: id, name, address,
 * phone and email under myq_dealer_ keys.
 */
package myq.sdk.internal.api.tracker.mappers.dealer_diagnostics

import myq.sdk.data.model.DealerRecord

internal class DealerAddedMapper {

    fun map(data: DealerRecord): Map<String, String> {
        // Id and phone fall back to an empty string when null, so every value in the map is a
        // non-null String.
        return mapOf(
            KEY_DEALER_ID to (data.dealerExtId ?: ""),
            KEY_DEALER_NAME to data.dealerName,
            KEY_DEALER_ADDRESS to data.fullAddress,
            KEY_DEALER_PHONE to (data.dealerPhone ?: ""),
            KEY_DEALER_EMAIL to data.contactEmail,
        )
    }

    private companion object {
        private const val KEY_DEALER_ID = "myq_dealer_id"
        private const val KEY_DEALER_NAME = "myq_dealer_name"
        private const val KEY_DEALER_ADDRESS = "myq_dealer_address"
        private const val KEY_DEALER_PHONE = "myq_dealer_phone"
        private const val KEY_DEALER_EMAIL = "myq_dealer_email"
    }
}
