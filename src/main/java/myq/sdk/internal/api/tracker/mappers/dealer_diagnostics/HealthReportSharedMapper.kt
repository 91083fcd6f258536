/*
 * Produces one flat string map for a shared health report. The device supplies its fields and
 * fault codes, the dealer supplies its contact fields, and one call-me entry is added.
 */
package myq.sdk.internal.api.tracker.mappers.dealer_diagnostics

import myq.sdk.internal.api.tracker.analytics.DealerAnalyticsTracker

/**
 * Combines HealthReportMapper and DealerAddedMapper to create a comprehensive analytics mapper
 * for health report shared events
 */
internal class HealthReportSharedMapper(
    private val healthReportMapper: HealthReportMapper = HealthReportMapper(),
    private val dealerAddedMapper: DealerAddedMapper = DealerAddedMapper(),
) {

    fun map(data: DealerAnalyticsTracker.HealthReportSharedDto): Map<String, String> {
        val attributes = healthReportMapper.map(data.device)
        val attributes2 = dealerAddedMapper.map(data.dealer)
        // The two maps share no keys, so putAll order loses nothing. The call-me flag, written
        // last, holds the toString text of dealerToCallMe.
        return HashMap<String, String>().apply {
            putAll(attributes)
            putAll(attributes2)
            this[KEY_CALL_ME] = data.dealerToCallMe.toString()
        }
    }

    private companion object {
        private const val KEY_CALL_ME = "myq_dealer_call_me"
    }
}
