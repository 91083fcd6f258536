/*
 * Flattens an alert analytics DTO into string properties: the alert's name, selected device
 * states, notification flags, active time window and weekdays. Device states come from
 * getDeviceStates, which picks labels by device type.
 */
package myq.sdk.internal.api.tracker.mappers

import java.text.SimpleDateFormat
import java.util.Locale
import myq.sdk.common.misc.MyQUtils
import myq.sdk.data.model.DeviceInfo2
import myq.sdk.data.model.devices.DeviceType3
import myq.sdk.data.model.property.alert.toAlertList
import myq.sdk.internal.api.tracker.analytics.AlertTracker

internal class AlertMapper {
    fun toAlertProperties(data: AlertTracker.AlertAnalyticsDto): Map<String, String?> {
        // A new formatter per call keeps SimpleDateFormat, which holds mutable state, from being
        // shared between calls; Locale.US pins the HH:mm output, while weekday names use the
        // default locale.
        val hrmmSdf: SimpleDateFormat = SimpleDateFormat("HH:mm", Locale.US)
        val locale = Locale.getDefault()

        // Inside with, bare names such as name, startTime and allDay refer to data.alert.
        with(data.alert) {
            // The two delay flags are complements: a delay of 0 gives immediately_flag "true" and
            // remind_me_flag "false", and a delay of 15 gives the reverse; custom_time_flag is the
            // negation of allDay.
            return mapOf<String, String?>(
                "myq_device_type" to data.deviceType,
                "name" to name,
                "device_states" to getDeviceStates(this).joinToString(", ", "[", "]"),
                "immediately_flag" to (notificationDelayMinutes == 0).toString(),
                "remind_me_flag" to (notificationDelayMinutes != 0).toString(),
                "push_flag" to pushNotification.toString(),
                "email_flag" to emailNotification.toString(),
                "start_time" to hrmmSdf.format(MyQUtils.calendarFromSeconds(startTime).time),
                "end_time" to hrmmSdf.format(MyQUtils.calendarFromSeconds(endTime).time),
                "weekdays" to this.toAlertList().joinToString(
                    separator = ", ",
                    prefix = "[",
                    postfix = "]",
                    transform = { it.toString().lowercase(locale).capitalize(locale) }),
                "custom_time_flag" to (!allDay).toString()
            )
        }
    }

    /**
     * Labels are added in a fixed order per type; for example, a garage door opener notifying on
     * open and stopped gives [open, stopped]. Types not listed yield an empty list, which formats
     * as [].
     */
    private fun getDeviceStates(e: DeviceInfo2): ArrayList<String> {
        val friendlyNames = ArrayList<String>()
        when (e.deviceType) {
            DeviceType3.LAMP -> {
                if (e.isNotifyWhenOpened) friendlyNames.add("on")
                if (e.isNotifyWhenClosed) friendlyNames.add("off")
            }

            DeviceType3.LOCK -> {
                if (e.isNotifyWhenOpened) friendlyNames.add("unlocked")
                if (e.isNotifyWhenClosed) friendlyNames.add("locked")
            }

            DeviceType3.GDO,
            DeviceType3.WGDO,
            DeviceType3.VGDO,
            DeviceType3.GATE,
            DeviceType3.CDO -> {
                if (e.isNotifyWhenOpened) friendlyNames.add("open")
                if (e.isNotifyWhenClosed) friendlyNames.add("closed")
                if (e.stopped) friendlyNames.add("stopped")
            }

            DeviceType3.CAMERA_BLUETOOTH,
            DeviceType3.CAMERA_HAWKEYE -> {
                if (e.motionDetected) friendlyNames.add("motion_detected")
                if (e.keyDelivery) friendlyNames.add("key_delivery")
                if (e.personDetected) friendlyNames.add("person_detected")
            }
            else -> {
            }
        }
        return friendlyNames
    }
}
