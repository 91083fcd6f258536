/*
 * Converts alerts between the app's DeviceInfo2 form and the v6 network DTOs, in both directions.
 * Outgoing, toNetworkAlert turns DeviceInfo2's boolean flags into event and notification-type
 * strings, and its day flags and time range into one schedule entry per day. Incoming,
 * toAlertV6List turns DTOs into AlertV6 with defaults for missing fields, and toAlert folds an
 * AlertV6 back into flags. Both directions look the device up with Device2.findBySerial, so the
 * event words and the device type depend on which devices are known at call time. toAlert matches
 * on the same strings that the build methods write.
 */
package myq.sdk.data.model.mapper.from_network.v6

import com.veldetro.network.framework.model.v6.alert.AlertDetailsV6Dto
import com.veldetro.network.framework.model.v6.alert.AlertListV6Dto
import com.veldetro.network.framework.model.v6.alert.AlertScheduleV6Dto
import com.veldetro.network.framework.model.v6.alert.AlertV6Dto
import com.veldetro.network.framework.network.retrofit.deserializer.ScheduleUtils
import myq.sdk.data.model.Device2
import myq.sdk.data.model.DeviceInfo2
import myq.sdk.data.model.devices.property.DeviceProperties
import myq.sdk.data.model.v6.AlertDetailsV6
import myq.sdk.data.model.v6.AlertScheduleV6
import myq.sdk.data.model.v6.AlertV6

internal class AlertMapper {

    /**
     * Returns an empty list when no device matches deviceId2, whatever flags are set. For example,
     * a lock with notify-when-opened and notify-when-closed both set gives ["unlocked", "locked"].
     */
    private fun buildStates(deviceInfo: DeviceInfo2): ArrayList<String> {
        val device = Device2.findBySerial(deviceInfo.deviceId2)
        val states = ArrayList<String>()

        device?.let {
            // The "opened" word depends on the device's kind. If none of the three kind checks
            // match, nothing is added here.
            if (deviceInfo.isNotifyWhenOpened) {
                if (DeviceProperties.isLamp(it)) {
                    states.add("on")
                } else if (DeviceProperties.isLockDevice(it)) {
                    states.add("unlocked")
                } else if (DeviceProperties.isGarageDoor(it)) {
                    states.add("open")
                }
            }
            if (deviceInfo.isNotifyWhenClosed) {
                states.add(
                    if (DeviceProperties.isLamp(it)) {
                        "off"
                    } else if (DeviceProperties.isLockDevice(it)) {
                        "locked"
                    } else {
                        "closed"
                    }
                )
            }
            if (deviceInfo.stopped) {
                states.add("stopped")
            }
            if (deviceInfo.motionDetected) {
                states.add("motion_detected")
            }
            if (deviceInfo.personDetected) {
                states.add("person_detected")
            }
            if (deviceInfo.keyDelivery) {
                states.add("key_delivery")
            }
        }
        return states
    }

    /**
     * Adds one entry for each true day flag, and every entry has the same start and end time. If
     * no day flag is set, the list is empty.
     */
    private fun buildSchedules(deviceInfo: DeviceInfo2): ArrayList<AlertScheduleV6> {
        val schedules = ArrayList<AlertScheduleV6>()

        // For an all-day alert, fillDayFlags(true) is called on the input before the loop below
        // reads dayFlags, and the range is fixed at 00:00 to 23:59.
        val startTime = if (!deviceInfo.allDay) {
            ScheduleUtils.formatSeconds(deviceInfo.startTime)
        } else {
            deviceInfo.fillDayFlags(true)
            "00:00"
        }
        val endTime = if (!deviceInfo.allDay) {
            ScheduleUtils.formatSeconds(deviceInfo.endTime)
        } else {
            "23:59"
        }

        // ScheduleUtils.dayName turns the flag's index into the day string, which toAlert maps
        // back with dayIndex.
        for (i in deviceInfo.dayFlags.indices) {
            if (deviceInfo.dayFlags[i]) {
                schedules.add(AlertScheduleV6(ScheduleUtils.dayName(i), startTime, endTime))
            }
        }

        return schedules
    }

    /**
     * "Email" is written with a capital E, and toAlert compares these names ignoring case.
     */
    private fun buildNotificationMethods(deviceInfo: DeviceInfo2): ArrayList<String> {
        val notificationMethods = ArrayList<String>()

        if (deviceInfo.pushNotification) {
            notificationMethods.add("push_notification")
        }

        if (deviceInfo.emailNotification) {
            notificationMethods.add("Email")
        }

        return notificationMethods
    }

    fun toNetworkAlertsResponse(alerts: List<DeviceInfo2>): AlertListV6Dto {
        return AlertListV6Dto(alerts.map { toNetworkAlert(it) })
    }

    private fun toNetworkSchedule(schedule: AlertScheduleV6): AlertScheduleV6Dto {
        return AlertScheduleV6Dto(schedule.day, schedule.startTime, schedule.endTime)
    }

    /**
     * isEnabled comes only from the alert's visibility flag, and the device serial goes into the
     * details rather than the top level.
     */
    fun toNetworkAlert(alert: DeviceInfo2): AlertV6Dto {
        val states = buildStates(alert)
        val notificationMethods = buildNotificationMethods(alert)
        val schedules = buildSchedules(alert)

        val details = AlertDetailsV6Dto(
            schedule = schedules.map { toNetworkSchedule(it) },
            deviceSerialNumber = alert.deviceId2,
            notificationDelayMinutes = alert.notificationDelayMinutes
        )

        return AlertV6Dto(
            id = alert.id,
            displayName = alert.name,
            isEnabled = alert.isVisible,
            notificationEvents = states,
            notificationTypes = notificationMethods,
            details = details,
            linkedAlertId = alert.linkedAlertId
        )
    }

    /**
     * A null item list gives an empty list, but any item without details makes toAlertV6 throw,
     * which fails the whole call.
     */
    fun toAlertV6List(getAllAlertsResponse: AlertListV6Dto): List<AlertV6> {
        return getAllAlertsResponse.items?.map { toAlertV6(it) } ?: emptyList()
    }

    /**
     * Builds a new DeviceInfo2, so any flag not named in the events or types keeps the value a new
     * instance starts with.
     */
    fun toAlert(alertV6: AlertV6): DeviceInfo2 {
        val alert = DeviceInfo2()
        alert.id = alertV6.id
        alert.name = alertV6.displayName
        alert.isVisible = alertV6.isEnabled
        alert.linkedAlertId = alertV6.linkedAlertId

        alertV6.notificationEvents.forEach {
            // Event words are matched exactly, so a word in another case, such as "Open", sets
            // nothing, and unknown words are ignored.
            if (it == "unlocked" || it == "on" || it == "open") {
                alert.isNotifyWhenOpened = true
            }
            if (it == "closed" || it == "locked" || it == "off") {
                alert.isNotifyWhenClosed = true
            }
            if (it == "stopped") {
                alert.stopped = true
            }
            if (it == "motion_detected") {
                alert.motionDetected = true
            }
            if (it == "person_detected") {
                alert.personDetected = true
            }
            if (it == "key_delivery") {
                alert.keyDelivery = true
            }
        }

        alertV6.notificationTypes.forEach {
            if (it.equals("push_notification", true)) {
                alert.pushNotification = true
            }
            if (it.equals("Email", true)) {
                alert.emailNotification = true
            }
        }

        alert.notificationDelayMinutes = alertV6.details.notificationDelayMinutes
        alert.deviceId2 = alertV6.details.deviceSerialNumber
        // The device alert screens read the alert's id and device serial from Rule's target and
        // summary, where the v5 alert parser put them.
        alert.target = alert.id
        alert.summary = alert.deviceId2
        // deviceType is set only when the serial is found among the known devices; otherwise it
        // keeps its initial value.
        val device = Device2.findBySerial(alert.deviceId2)
        if (device != null) {
            alert.deviceType = device.deviceType2
        }

        // Clears the first seven day flags so that only the days named in the schedule end up set.
        for (i in 0..6) {
            alert.dayFlags[i] = false
        }

        // Each entry overwrites the start and end time, so when entries differ, the last entry's
        // times apply to all days.
        alertV6.details.schedule.forEach {
            alert.startTime = ScheduleUtils.parseTimeToSeconds(it.startTime)
            alert.endTime = ScheduleUtils.parseTimeToSeconds(it.endTime)
            val dayIndex = ScheduleUtils.dayIndex(it.day)
            // An entry whose day name makes dayIndex return -1 is skipped instead of failing the
            // mapping.
            if (dayIndex > -1) {
                alert.dayFlags[dayIndex] = true
            }
        }

        // 86340 seconds is 23:59 (23 × 3600 + 59 × 60), the same end time buildSchedules writes
        // for all-day alerts. A 00:00 to 23:59 schedule therefore reads back as all day when
        // allDaysSelected also holds.
        alert.allDay = alert.startTime == 0 && alert.endTime == 86340 && alert.allDaysSelected()

        return alert
    }

    /**
     * Null day and time strings become empty strings instead of failing.
     */
    private fun toAccessSchedule(scheduleV6: AlertScheduleV6Dto): AlertScheduleV6 {
        return AlertScheduleV6(
            day = scheduleV6.day.orEmpty(),
            startTime = scheduleV6.startTime.orEmpty(),
            endTime = scheduleV6.endTime.orEmpty()
        )
    }

    /**
     * Throws UnsupportedDetailsException when details are absent. Other missing fields default to
     * empty strings, empty lists or a zero delay, and a null isEnabled counts as false.
     */
    private fun toAlertV6(alertV6Dto: AlertV6Dto): AlertV6 {
        val details = alertV6Dto.details?.run {
            AlertDetailsV6(
                schedule = schedule?.map(::toAccessSchedule) ?: emptyList(),
                deviceSerialNumber = deviceSerialNumber.orEmpty(),
                notificationDelayMinutes = notificationDelayMinutes ?: 0
            )
        } ?: throw MappingException.UnsupportedDetailsException(alertV6Dto.details?.deviceSerialNumber)

        return AlertV6(
            id = alertV6Dto.id.orEmpty(),
            displayName = alertV6Dto.displayName.orEmpty(),
            isEnabled = alertV6Dto.isEnabled == true,
            notificationEvents = alertV6Dto.notificationEvents ?: emptyList(),
            notificationTypes = alertV6Dto.notificationTypes ?: emptyList(),
            details = details,
            linkedAlertId = alertV6Dto.linkedAlertId.orEmpty()
        )
    }

    /**
     * Extends IllegalArgumentException, so callers that catch that type also catch these mapping
     * failures.
     */
    sealed class MappingException(message: String) : IllegalArgumentException(message) {

        class UnsupportedDetailsException(details: String?) : MappingException("Unsupported Details: $details")
    }
}
