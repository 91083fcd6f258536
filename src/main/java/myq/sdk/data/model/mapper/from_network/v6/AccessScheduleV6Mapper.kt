/*
 * Turns the four network access-schedule DTOs (guest, invitation, created-invitation response and
 * my-invitation) into the one AccessScheduleItem model. Each public map method only unpacks its
 * DTO's fields and hands them to parseSchedule. parseSchedule gives ids and device lists non-null
 * defaults, matches type strings without regard to case, parses dates through IsoDateFormatter and
 * the time zone through NetworkModelMapper, and expands day letters into a set. An unknown
 * schedule or recurring type throws a ScheduleException, which is an IllegalArgumentException.
 */
package myq.sdk.data.model.mapper.from_network.v6

import com.veldetro.network.framework.model.v6.accountguests.AccountGuests
import com.veldetro.network.framework.model.v6.accountinvitations.AccountInvitations
import com.veldetro.network.framework.model.v6.accountinvitations.CreateAccountInvitationResponseV6Dto
import com.veldetro.network.framework.model.v6.myaccountinvitations.MyAccountInvitationsV6Dto
import myq.sdk.common.misc.utils.IsoDateFormatter
import myq.sdk.data.model.TimeZoneInfo
import myq.sdk.data.model.account.access_schedule.AccessScheduleItem
import java.util.Date

/**
 * Both collaborators default to new instances, and callers can pass their own formatter and
 * time-zone mapper instead.
 */
class AccessScheduleV6Mapper(
    private val stringDateFormatter: IsoDateFormatter = IsoDateFormatter(),
    private val timeZoneV6Mapper: NetworkModelMapper = NetworkModelMapper()
) {
    
    /**
     * The four public methods are identical apart from the DTO class they accept, so any change to
     * parseSchedule's parameters must be repeated in each of them.
     */
    fun mapGuestSchedule(networkModel: AccountGuests.AccountGuest.AccessSchedule) =
        parseSchedule(
            id = networkModel.id,
            scheduleType = networkModel.scheduleType,
            frontStartDate = networkModel.startDate,
            frontEndDate = networkModel.endDate,
            timeZone = networkModel.timezone,
            recurringType = networkModel.recurringType,
            recurringValue = networkModel.recurringValue,
            dateStartTime = networkModel.recurringStartTime,
            dateEndTime = networkModel.recurringEndTime,
            allowedDevices = networkModel.allowedDevices
        )
    
    /**
     * Same unpacking as mapGuestSchedule, for entries of an account's invitation list.
     */
    fun mapInvitationSchedule(networkModel: AccountInvitations.AccountInvitation.AccessSchedule) =
        parseSchedule(
            id = networkModel.id,
            scheduleType = networkModel.scheduleType,
            frontStartDate = networkModel.startDate,
            frontEndDate = networkModel.endDate,
            timeZone = networkModel.timezone,
            recurringType = networkModel.recurringType,
            recurringValue = networkModel.recurringValue,
            dateStartTime = networkModel.recurringStartTime,
            dateEndTime = networkModel.recurringEndTime,
            allowedDevices = networkModel.allowedDevices
        )
    
    /**
     * Same unpacking, for the schedules returned after an invitation is created.
     */
    fun mapInvitationSummarySchedule(networkModel: CreateAccountInvitationResponseV6Dto.AccessSchedule) =
        parseSchedule(
            id = networkModel.id,
            scheduleType = networkModel.scheduleType,
            frontStartDate = networkModel.startDate,
            frontEndDate = networkModel.endDate,
            timeZone = networkModel.timezone,
            recurringType = networkModel.recurringType,
            recurringValue = networkModel.recurringValue,
            dateStartTime = networkModel.recurringStartTime,
            dateEndTime = networkModel.recurringEndTime,
            allowedDevices = networkModel.allowedDevices
        )
    
    /**
     * Same unpacking, for invitations addressed to the current account.
     */
    fun mapMyInvitationSchedule(networkModel: MyAccountInvitationsV6Dto.MyAccountInvitation.AccessSchedule) =
        parseSchedule(
            id = networkModel.id,
            scheduleType = networkModel.scheduleType,
            frontStartDate = networkModel.startDate,
            frontEndDate = networkModel.endDate,
            timeZone = networkModel.timezone,
            recurringType = networkModel.recurringType,
            recurringValue = networkModel.recurringValue,
            dateStartTime = networkModel.recurringStartTime,
            dateEndTime = networkModel.recurringEndTime,
            allowedDevices = networkModel.allowedDevices
        )
    
    /**
     * Builds one AccessScheduleItem in fixed steps. The schedule type is checked first and can
     * throw before anything else is parsed. An unsupported recurring type is only found after the
     * time zone and both dates have been mapped. Recurring start and end times are passed through
     * as raw strings.
     */
    private fun parseSchedule(
        id: String?,
        scheduleType: String?,
        frontStartDate: String?,
        frontEndDate: String?,
        timeZone: String?,
        recurringType: String?,
        recurringValue: String?,
        dateStartTime: String?,
        dateEndTime: String?,
        allowedDevices: List<String>?
    ): AccessScheduleItem {
        
        // A missing id becomes an empty string instead of failing, so a missing id and an empty id
        // look the same afterwards.
        val finalScheduleId: String = id ?: ""
        
        // # 1 step #
        
        val finalScheduleType = scheduleType?.let {
            
            // Matching ignores case, so "ALWAYS", "Always" and "always" all give Always. A null
            // type throws UnsupportedScheduleType with "null" in its message, and any other text
            // throws with that text in the message.
            when {
                
                it.equals(other = ALWAYS, ignoreCase = true) ->
                    AccessScheduleItem.ScheduleType.Always
                
                it.equals(other = TEMPORARY, ignoreCase = true) ->
                    AccessScheduleItem.ScheduleType.Temporary
                
                it.equals(other = RECURRING, ignoreCase = true) ->
                    AccessScheduleItem.ScheduleType.Recurring
                
                else -> throw ScheduleException.UnsupportedScheduleType(scheduleType = it)
                
            }
            
        } ?: throw ScheduleException.UnsupportedScheduleType()
        
        // # 2 step #
        
        val finalTimeZone: TimeZoneInfo = timeZoneV6Mapper.mapToModel(timeZone)
        
        // # 3 step #
        
        val finalFrontStartDate: Date? = frontStartDate?.let {
            // A missing string gives null without calling the formatter; a present string takes
            // whatever date parseFallback returns.
            stringDateFormatter.parseFallback(it).date
        }
        
        val finalFrontEndDate: Date? = frontEndDate?.let {
            stringDateFormatter.parseFallback(it).date
        }
        
        // # 4 step #
        
        val finalRecurringType: AccessScheduleItem.RecurringType? = when {
            
            // A missing recurring type is accepted and gives null, whatever the schedule type is.
            // Only "weekly" in any case maps to Weekly, and any other text throws
            // UnsupportedRecurringType naming it.
            recurringType == null -> null
            
            recurringType.equals(other = WEEKLY, ignoreCase = true) ->
                AccessScheduleItem.RecurringType.Weekly
            
            else -> throw ScheduleException.UnsupportedRecurringType(recurringType)
            
        }
        
        // # 5 step #
        
        // Each letter is a day code ('R' is Thursday, 'U' is Sunday); unknown letters are skipped
        val finalRecurringValue: AccessScheduleItem.RecurringValue? = recurringValue?.let { string ->
            
            val list: List<AccessScheduleItem.RecurringValue.DayOfWeek> = string.mapNotNull { char ->
                
                when (char) {
                    'M' -> AccessScheduleItem.RecurringValue.DayOfWeek.Monday
                    'T' -> AccessScheduleItem.RecurringValue.DayOfWeek.Tuesday
                    'W' -> AccessScheduleItem.RecurringValue.DayOfWeek.Wednesday
                    'R' -> AccessScheduleItem.RecurringValue.DayOfWeek.Thursday
                    'F' -> AccessScheduleItem.RecurringValue.DayOfWeek.Friday
                    'S' -> AccessScheduleItem.RecurringValue.DayOfWeek.Saturday
                    'U' -> AccessScheduleItem.RecurringValue.DayOfWeek.Sunday
                    else -> null
                }
                
            }
            
            // A repeated letter counts once: "MWM" gives Monday and Wednesday. Lowercase letters
            // are skipped, and an empty string gives an empty set, not null.
            AccessScheduleItem.RecurringValue(
                items = list.toSet()
            )
            
        }
        
        // # 6 step #
        
        val finalAllowedDevices: List<String> = allowedDevices ?: emptyList()
        
        // A null device list has already become empty, so allowedDevicesSNList is never null. The
        // recurring start and end times reach the model exactly as received.
        return AccessScheduleItem(
            id = finalScheduleId,
            scheduleType = finalScheduleType,
            startDate = finalFrontStartDate,
            endDate = finalFrontEndDate,
            timezone = finalTimeZone,
            recurringType = finalRecurringType,
            recurringValue = finalRecurringValue,
            recurringStartTime = dateStartTime,
            recurringEndTime = dateEndTime,
            allowedDevicesSNList = finalAllowedDevices
        )
        
    }
    
    /**
     * Wire spellings of the supported types. Comparisons in parseSchedule ignore case, so these
     * constants fix only the letters.
     */
    private companion object {
        const val ALWAYS = "always"
        const val TEMPORARY = "temporary"
        const val RECURRING = "recurring"
        const val WEEKLY = "weekly"
    }
    
    /**
     * Both subclasses extend IllegalArgumentException, so a catch for that type also catches
     * schedule failures. The message embeds the offending value or "null"; for example,
     * UnsupportedScheduleType() gives "Schedule type (null) doesn't supported".
     */
    sealed class ScheduleException(override val message: String?) : IllegalArgumentException(message) {
        /**
         * Thrown for a null schedule type as well as for unknown text.
         */
        class UnsupportedScheduleType(scheduleType: String? = null) :
            ScheduleException("Schedule type ($scheduleType) doesn't supported")
        
        /**
         * Thrown only for a non-null recurring type other than "weekly", since a null recurring
         * type maps to null.
         */
        class UnsupportedRecurringType(recurringType: String? = null) :
            ScheduleException("Recurring type ($recurringType) doesn't supported")
    }
    
}
