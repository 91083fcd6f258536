/*
 * Groups an alert's schedule windows with its device serial and delay in minutes.
 */
package myq.sdk.data.model.v6

data class AlertDetailsV6 (
    val schedule: List<AlertScheduleV6>,
    val deviceSerialNumber: String,
    val notificationDelayMinutes: Int
)
