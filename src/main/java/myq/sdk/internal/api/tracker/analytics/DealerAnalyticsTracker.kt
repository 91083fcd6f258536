/*
 * Declares the calls for recording dealer and device analytics events. Callers pass domain records
 * such as DealerRecord and Device2, and small enums whose value strings serve as event labels. The
 * two data classes hold the same fields as the parameters of trackContactDealer and
 * trackHealthReportShared.
 */
package myq.sdk.internal.api.tracker.analytics

import myq.sdk.data.model.DealerRecord
import myq.sdk.data.model.Device2

interface DealerAnalyticsTracker {
    fun flush()

    fun trackDealerError(error: DealerErrorType)

    fun trackDealerViewed(dealer: DealerRecord)
    fun trackDealerAdded(dealer: DealerRecord)
    fun trackDealerDeleted(dealer: DealerRecord)
    fun trackDealerUpdated(dealer: DealerRecord)
    fun trackDealerSearchEnded()
    fun trackDeviceSelected(device: Device2)
    fun trackContactDealer(dealer: DealerRecord, contactDealer: ContactMethod)
    fun trackHealthReportShared(dealer: DealerRecord, device: Device2, dealerToCallMe: Boolean)
    fun trackDeviceOpened(device: Device2)
    fun trackDeviceAdded(device: Device2)
    fun trackDeviceUpdated(device: Device2)
    fun trackDeviceRemoved(device: Device2)


    /**
     * Takes a free-form event name, unlike the typed methods above.
     */
    fun trackEvent(eventName: String)

    /**
     * Each constant's value is a lowercase snake_case label, separate from the constant's own
     * name.
     */
    enum class DealerErrorType(val value: String) {
        UPDATE_DEALER_ERROR("update_dealer_error"),
        DELETE_DEALER_ERROR("delete_dealer_error"),
        EXISTING_DEALER_ERROR("existing_dealer_error")
    }

    enum class ContactMethod(val value: String) {
        EMAIL("email"),
        PHONE("phone"),
        ADDRESS("address")
    }

    data class ContactDealerAnalyticsDto(
        val dealer: DealerRecord,
        val contactDealer: ContactMethod
    )

    data class HealthReportSharedDto(
        val dealer: DealerRecord,
        val device: Device2,
        val dealerToCallMe: Boolean
    )
}
