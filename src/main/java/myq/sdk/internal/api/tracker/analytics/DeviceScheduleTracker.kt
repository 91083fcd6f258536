/*
 * Reports schedule changes to analytics. Each call wraps the rule, device types and source in a
 * ScheduleAnalyticsDto. ScheduleParamsMapper turns that DTO into parameters, which go to Tracker2
 * under an event name from the companion object.
 */
package myq.sdk.internal.api.tracker.analytics

import myq.sdk.data.model.AutomationRule
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.internal.api.tracker.Tracker2
import myq.sdk.internal.api.tracker.mappers.DeviceParamsMapper
import myq.sdk.internal.api.tracker.mappers.ScheduleParamsMapper

/**
 * Both mappers default to new instances, so callers only need to pass the tracker unless they
 * supply their own mappers.
 */
internal class DeviceScheduleTracker(
    private val tracker: Tracker2,
    private val mapper: ScheduleParamsMapper = ScheduleParamsMapper(),
    private val viewMapper: DeviceParamsMapper = DeviceParamsMapper(),
) : ScheduleAnalyticsTracker {

    override fun trackScheduleCreated(
        schedule: AutomationRule,
        deviceTypes: List<String>,
        source: AnalyticsEvents.Source,
    ) {
        // Created schedules go through ScheduleParamsMapper and are reported as EVENT_NAME_CREATE.
        val params = mapper.toParams(ScheduleAnalyticsTracker.ScheduleAnalyticsDto(schedule, deviceTypes, source))
        tracker.trackEvent(EVENT_NAME_CREATE, params)
    }

    override fun trackScheduleUpdated(
        schedule: AutomationRule,
        deviceTypes: List<String>,
        source: AnalyticsEvents.Source,
    ) {
        // An update builds the same DTO as a creation and uses the same mapper, so both produce
        // parameters of the same shape.
        val params = mapper.toParams(ScheduleAnalyticsTracker.ScheduleAnalyticsDto(schedule, deviceTypes, source))
        tracker.trackEvent(EVENT_NAME_CREATE, params)
    }

    private companion object {
        private const val EVENT_NAME_CREATE = "myq_create_device_schedule"
        private const val EVENT_NAME_VIEW = "myq_view_device_schedule"
    }
}
