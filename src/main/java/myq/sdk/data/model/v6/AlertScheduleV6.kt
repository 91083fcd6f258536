/*
 * One schedule window, given as day, start and end strings.
 */
package myq.sdk.data.model.v6

data class AlertScheduleV6(
    val day: String = "",
    val startTime: String = "",
    val endTime: String = "",
)
