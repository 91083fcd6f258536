/*
 * Gives time pickers the current start and end of a TimeRangeAccess as calendars, reading them
 * fresh on each call so they reflect edits made through the setters.
 */
package myq.sdk.data.model.invitation.access_type

import myq.sdk.common.misc.utils.addMillis
import myq.sdk.common.misc.utils.asCalendar

class TimePickerModel(private val access: AccessWindow.TimeWindowAccess.TimeRangeAccess) : PickerScopeBase() {

    fun startScope(): TimePickerScope {
        val currentSelection = access.start.asCalendar()
        return TimePickerScope(currentSelection)
    }

    fun endScope(): TimePickerScope {
        val currentSelection = access.end.asCalendar()
        return TimePickerScope(currentSelection)
    }
}
