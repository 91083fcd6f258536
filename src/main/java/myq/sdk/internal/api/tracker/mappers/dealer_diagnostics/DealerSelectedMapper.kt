/*
 * Maps a selected DealerRecord to three analytics parameters (id, name and postal code), sending a
 * missing id or postal code as an empty string.
 */
package myq.sdk.internal.api.tracker.mappers.dealer_diagnostics

import myq.sdk.data.model.DealerRecord

internal class DealerSelectedMapper {

    fun map(data: DealerRecord): Map<String, String> {
        return mapOf(
            KEY_DEALER_ID to (data.dealerExtId ?: ""),
            KEY_DEALER_NAME to data.dealerName,
            KEY_DEALER_ZIPCODE to (data.dealerPostalCode ?: ""),
        )
    }

    private companion object {
        private const val KEY_DEALER_ID = "myq_dealer_id"
        private const val KEY_DEALER_NAME = "myq_dealer_name"
        private const val KEY_DEALER_ZIPCODE = "myq_dealer_zipcode"
    }
}
