package myq.sdk.internal.api.tracker.analytics

import myq.sdk.data.model.DealerRecord
import myq.sdk.data.model.Device2
import myq.sdk.internal.api.tracker.Tracker2
import myq.sdk.internal.api.tracker.mappers.dealer_diagnostics.ContactDealerMapper
import myq.sdk.internal.api.tracker.mappers.dealer_diagnostics.DealerAddedMapper
import myq.sdk.internal.api.tracker.mappers.dealer_diagnostics.DealerSelectedMapper
import myq.sdk.internal.api.tracker.mappers.dealer_diagnostics.DeviceDiagnosticsViewedMapper
import myq.sdk.internal.api.tracker.mappers.dealer_diagnostics.HealthReportMapper
import myq.sdk.internal.api.tracker.mappers.dealer_diagnostics.HealthReportSharedMapper
import myq.sdk.internal.api.tracker.analytics.DealerAnalyticsTracker.HealthReportSharedDto
import myq.sdk.internal.api.tracker.analytics.DealerAnalyticsTracker.DealerErrorType
import myq.sdk.internal.api.tracker.analytics.DealerAnalyticsTracker.ContactMethod
import myq.sdk.internal.api.tracker.analytics.DealerAnalyticsTracker.ContactDealerAnalyticsDto

/**
 * Specific implementation of the dealer diagnostics events analytics tracker.
 *
 */
internal class DealerDiagnosticsTracker(
    private val tracker: Tracker2,
    private val dealerSelectedMapper: DealerSelectedMapper = DealerSelectedMapper(),
    private val dealerAddedMapper: DealerAddedMapper = DealerAddedMapper(),
    private val deviceDiagnosticsViewed: DeviceDiagnosticsViewedMapper = DeviceDiagnosticsViewedMapper(),
    private val healthReportMapper: HealthReportMapper = HealthReportMapper(),
    private val contactDealerMCDPMapper: ContactDealerMapper = ContactDealerMapper(),
    private val healthReportSharedMCDPMapper: HealthReportSharedMapper = HealthReportSharedMapper(),
) : DealerAnalyticsTracker {

    /**
     * Logs a diagnostic event when dealer selection has ended successfully
     * @param dealer the dealer information
     */
    override fun trackDealerViewed(dealer: DealerRecord) {
        tracker.trackEvent(
            "myq_diagnostics_dealer_selected",
            dealerSelectedMapper.map(dealer)
        )
    }

    /**
     * Logs a diagnostic event when a dealer has been added
     * @param dealer the record of the selected dealer
     */
    override fun trackDealerAdded(dealer: DealerRecord) {
        tracker.trackEvent(
            "myq_diagnostics_dealer_added",
            dealerAddedMapper.map(dealer)
        )
    }

    /**
     * Logs a diagnostic event when adding a dealer has completed
     * @param dealer the record of the selected dealer
     */
    override fun trackDealerUpdated(dealer: DealerRecord) {
        // This reuses the dealer-added mapper, so this event carries the same parameters as
        // myq_diagnostics_dealer_added.
        tracker.trackEvent(
            "myq_diagnostics_dealer_added_complete",
            dealerAddedMapper.map(dealer)
        )
    }

    /**
     * Logs a diagnostic event when a dealer has been replaced
     * @param dealer the record of the selected dealer
     */
    override fun trackDealerDeleted(dealer: DealerRecord) {
        // This also reuses the dealer-added mapper, giving the same parameter set as the added and
        // added-complete events.
        tracker.trackEvent(
            "myq_diagnostics_dealer_replaced",
            dealerAddedMapper.map(dealer)
        )
    }

    /**
     * Will log whenever a zip code is entered
     * @param zipCode the zip code entered
     */
    override fun trackEvent(zipCode: String) {
        // The zip code goes out exactly as entered, with no mapping or validation here.
        tracker.trackEvent(
            "myq_diagnostics_enter_zipcode",
            mapOf("myq_dealer_zipcode" to zipCode)
        )
    }

    /**
     * Will log whenever the health status of a device is viewed
     * @param device the device that was viewed
     */
    override fun trackDeviceOpened(device: Device2) {
        tracker.trackEvent(
            "myq_diagnostics_health_status_viewed",
            deviceDiagnosticsViewed.map(device)
        )
    }

    /**
     * Will log whenever sharing of the health report is started
     * @param device the device that was modified
     */
    override fun trackDeviceAdded(device: Device2) {
        tracker.trackEvent(
            "myq_diagnostics_health_report_share_start",
            healthReportMapper.map(device)
        )
    }

    /**
     * Will log whenever sharing of the health report is stopped
     * @param device the device that was modified
     */
    override fun trackDeviceRemoved(device: Device2) {
        tracker.trackEvent(
            "myq_diagnostics_health_report_sharing_stopped",
            healthReportMapper.map(device)
        )
    }

    /**
     * Will log whenever sharing of the health report has completed
     */
    override fun flush() {
        // No parameters are sent, and null is passed rather than an empty map.
        tracker.trackEvent(
            "myq_diagnostics_health_report_share_complete",
            null
        )
    }

    /**
     * Will log whenever the health report is finished
     * @param device the device of the health report
     */
    override fun trackDeviceSelected(device: Device2) {
        tracker.trackEvent(
            "myq_diagnostics_health_report_finish",
            healthReportMapper.map(device)
        )
    }

    /**
     * Will log whenever adding a dealer is started
     */
    override fun trackDealerSearchEnded() {
        // This passes only the event name, with no parameter map argument.
        tracker.trackEvent(
            "myq_diagnostics_add_dealer_start"
        )
    }

    /**
     * Will be logged anytime there is a user initiated contact with a dealer
     * @param dealer the dealer that was selected
     * @param contactType the method of handling the dealer contact
     */
    override fun trackContactDealer(
        dealer: DealerRecord,
        contactType: ContactMethod
    ) {
        // Dealer and contact method are wrapped in one DTO because the mapper takes a single
        // argument.
        val dto = ContactDealerAnalyticsDto(
            dealer = dealer,
            contactDealer = contactType
        )
        tracker.trackEvent(
            "myq_diagnostics_contact_dealer",
            contactDealerMCDPMapper.map(dto)
        )
    }

    /**
     * Will log whenever dealer data fails to fetch or update
     * @param errorType a mapped error type
     */
    override fun trackDealerError(errorType: DealerErrorType) {
        // The map value is the DealerErrorType itself, not a string form of it.
        tracker.trackEvent(
            "myq_diagnostics_dealer_error",
            mapOf(
                "myq_dealer_error" to errorType,
            )
        )
    }

    /**
     * Will be called when the health report of a device has been shared with a dealer
     */
    override fun trackHealthReportShared(
        dealer: DealerRecord,
        device: Device2,
        shouldNotifyPrimary: Boolean
    ) {
        // The notify flag travels with dealer and device in one DTO, and the mapper builds all the
        // event parameters from it.
        val dto = HealthReportSharedDto(
            dealer = dealer,
            device = device,
            dealerToCallMe = shouldNotifyPrimary
        )
        tracker.trackEvent(
            "myq_diagnostics_health_report_shared",
            healthReportSharedMCDPMapper.map(dto)
        )
    }

    /**
     * Will log whenever the health report of a device fails
     */
    override fun trackDeviceUpdated(device: Device2) {
        // HealthReportMapper is shared with the share start, sharing stopped and finish events, so
        // all four carry the same device parameters.
        tracker.trackEvent(
            "myq_diagnostics_health_report_error",
            healthReportMapper.map(device)
        )
    }
}
