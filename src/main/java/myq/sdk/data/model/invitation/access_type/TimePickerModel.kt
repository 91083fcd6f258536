package myq.sdk.data.model.invitation.access_type

import myq.sdk.common.misc.utils.DateUtils

/**
 * Each scope is a fresh local calendar of the current start or end, read at call time.
 */
class TimePickerModel(private val access: AccessWindow.TimeWindowAccess.TimeRangeAccess) : PickerScopeBase() {

    fun startScope(): TimePickerScope {
        val currentSelection = DateUtils.asCalendar(access.start)
        return TimePickerScope(currentSelection)
    }

    fun endScope(): TimePickerScope {
        val currentSelection = DateUtils.asCalendar(access.end)
        return TimePickerScope(currentSelection)
    }
}
