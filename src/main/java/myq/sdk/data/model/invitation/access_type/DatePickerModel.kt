/*
 * Builds picker inputs from a DateRangeAccess and reads its current dates on every call. Date
 * scopes keep only the calendar day, moved by toUtcCalendar to midnight in a UTC calendar, while
 * time scopes pass the local calendar unchanged.
 */
package myq.sdk.data.model.invitation.access_type

import java.util.Calendar
import myq.sdk.common.misc.utils.addMillis
import myq.sdk.common.misc.utils.asCalendar

class DatePickerModel(private val access: AccessWindow.DateRangeAccess) : PickerScopeBase() {

    fun startDateScope(): DatePickerScope {
        // Uses today's date as the picker's minimum, so the picker cannot offer a start date
        // before today.
        val threshold = toUtcCalendar(access.todayDate.asCalendar())
        val currentSelection = toUtcCalendar(access.startDate.asCalendar())

        return DatePickerScope(
            currentSelection = currentSelection,
            minimumThreshold = threshold
        )
    }

    fun startTimeScope(): TimePickerScope {
        val currentSelection = access.startDate.asCalendar()
        return TimePickerScope(currentSelection)
    }

    fun endDateScope(): DatePickerScope {
        // Sets the earliest end to whichever is later, today or start plus one duration. For
        // example, a start of 23:30 on March 3 makes the minimum end date March 4.
        val minThreshold = Calendar.getInstance().apply {
            this.setTimeInMillis(
                when {
                    access.startDate.time + AccessWindow.duration() <= access.todayDate.time -> access.todayDate.time
                    else -> access.startDate.time + AccessWindow.duration()
                }
            )
        }

        val currentSelection = toUtcCalendar(access.endDate.asCalendar())
        return DatePickerScope(
            currentSelection = currentSelection,
            minimumThreshold = toUtcCalendar(minThreshold)
        )
    }

    fun endTimePickerScope(): TimePickerScope {
        val currentSelection = access.endDate.asCalendar()
        return TimePickerScope(currentSelection)
    }

    data class DatePickerScope(
        val currentSelection: Calendar,
        val minimumThreshold: Calendar
    )
}
