package myq.sdk.data.model.invitation.access_type

import java.util.Calendar
import java.util.TimeZone

abstract class PickerScopeBase {

    /**
     * Keeps only the local calendar date, as midnight UTC. Local 23:30 on the 2nd at UTC-5 stays
     * the 2nd, not 04:30 on the 3rd.
     */
    protected fun toUtcCalendar(localCalendar: Calendar): Calendar {
        return Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
            // Clears the calendar's fields to their default values
            this.clear()

            // Copies the local date into the UTC calendar
            this[Calendar.YEAR] = localCalendar[Calendar.YEAR]
            this[Calendar.MONTH] = localCalendar[Calendar.MONTH]
            this[Calendar.DAY_OF_MONTH] = localCalendar[Calendar.DAY_OF_MONTH]
        }
    }

    data class TimePickerScope(
        val currentSelection: Calendar,
    )
}
