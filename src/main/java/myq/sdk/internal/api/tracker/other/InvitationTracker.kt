/*
 * Logs guest invitation actions as MANAGE_INVITATION analytics events. Each track method clears
 * the bundle shared through getBundle and writes an event name, the role string, the schedule, an
 * invitation id or relationship, and the device types. It then passes the bundle to
 * logEventWithBundle. Device guids are resolved and deduplicated with the base helpers before they
 * are joined into one string.
 */
package myq.sdk.internal.api.tracker.other

import myq.sdk.common.misc.DeviceManager
import myq.sdk.data.model.AccountRole
import myq.sdk.data.model.account.access_schedule.AccessScheduleItem
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsEvent
import myq.sdk.data.model.invitation.guest_details.GuestDetails
import myq.sdk.internal.api.analytics.AnalyticsTracker
import myq.sdk.internal.api.tracker.other.GuestTracker.GuestEvent
import myq.sdk.internal.api.tracker.other.GuestTracker.GuestParam

internal class InvitationTracker(deviceManager: DeviceManager, interactor: AnalyticsTracker) :
    BaseAccessTracker(deviceManager, interactor), GuestTracker {

    /**
     * A second reference to the same AnalyticsTracker given to the base class, whose own field is
     * private.
     */
    private val interactor: AnalyticsTracker

    init {
        this.interactor = interactor
    }

    override fun trackSendInvitation(
        accountRole: AccountRole.RoleType, scheduleType: AccessScheduleItem.ScheduleType?,
        invitationId: String, attachedDevices: List<String?>?
    ) {
        // Clearing first keeps keys from an earlier call, such as RELATIONSHIP_OTHER_VALUE or
        // PREVIOUS_SCHEDULE, out of this event.
        getBundle().clear()
        getBundle().putString(GuestParam.NAME.value, GuestEvent.REVOKE_INVITATION.value)
        getBundle().putString(GuestParam.ROLE.value, roleToString(accountRole))
        // A null schedule is stored as a null string value under the schedule key, not omitted.
        getBundle().putString(GuestParam.SCHEDULE.value, scheduleTypeOf(scheduleType)?.value)
        getBundle().putString(GuestParam.INVITATION_ID.value, invitationId)
        // toSet collapses repeats, so three attached devices of which two share a type yield two
        // entries in the joined string.
        val deviceTypes = resolveDeviceTypes(attachedDevices).toSet()
        getBundle().putString(GuestParam.DEVICES.value, deviceTypesToString(deviceTypes))
        interactor.logEventWithBundle(AnalyticsEvent.MANAGE_INVITATION, getBundle())
    }

    override fun trackResendInvitation(
        accountRole: AccountRole.RoleType,
        scheduleType: AccessScheduleItem.ScheduleType?,
        relationship: GuestDetails,
        attachedDevices: List<String?>?
    ) {
        getBundle().clear()
        getBundle().putString(GuestParam.NAME.value, GuestEvent.SEND_INVITATION.value)
        getBundle().putString(GuestParam.ROLE.value, roleToString(accountRole))

        // In this method the schedule key is written only when the schedule is non-null.
        scheduleTypeOf(scheduleType)?.let { schedule ->
            getBundle().putString(GuestParam.SCHEDULE.value, schedule.value)
        }

        // Empty guest details are reported as FAMILY and Named details as OTHER.
        val guestRelationship = when(relationship) {
            is GuestDetails.Empty -> GuestTracker.GuestRelationship.FAMILY
            is GuestDetails.Named -> GuestTracker.GuestRelationship.OTHER
        }

        getBundle().putString(GuestParam.RELATIONSHIP.value, guestRelationship.value)
        // Only OTHER adds the free-text label taken from the details.
        if(guestRelationship == GuestTracker.GuestRelationship.OTHER) {
            getBundle().putString(GuestParam.RELATIONSHIP_OTHER_VALUE.value, relationship.label)
        }
        val deviceTypes = resolveDeviceTypes(attachedDevices).toSet()
        getBundle().putString(GuestParam.DEVICES.value, deviceTypesToString(deviceTypes))
        interactor.logEventWithBundle(AnalyticsEvent.MANAGE_INVITATION, getBundle())
    }

    override fun trackUpdateInvitation(
        accountRole: AccountRole.RoleType,
        fromSchedule: AccessScheduleItem.ScheduleType?,
        toSchedule: AccessScheduleItem.ScheduleType?,
        invitationId: String,
        attachedDevices: List<String?>?
    ) {
        getBundle().clear()
        getBundle().putString(GuestParam.NAME.value, GuestEvent.UPDATE_INVITATION.value)
        getBundle().putString(GuestParam.ROLE.value, roleToString(accountRole))
        getBundle().putString(GuestParam.SCHEDULE.value, scheduleTypeOf(toSchedule)?.value)
        // Both the new and the previous schedule are recorded, each stored as null when its input
        // is null.
        getBundle().putString(GuestParam.PREVIOUS_SCHEDULE.value, scheduleTypeOf(fromSchedule)?.value)
        getBundle().putString(GuestParam.INVITATION_ID.value, invitationId)
        val deviceTypes = resolveDeviceTypes(attachedDevices).toSet()
        getBundle().putString(GuestParam.DEVICES.value, deviceTypesToString(deviceTypes))
        interactor.logEventWithBundle(AnalyticsEvent.MANAGE_INVITATION, getBundle())
    }

    override fun trackRevokeInvitation(
        accountRole: AccountRole.RoleType, scheduleType: AccessScheduleItem.ScheduleType?,
        invitationId: String, attachedDevices: List<String?>?
    ) {
        getBundle().clear()
        getBundle().putString(GuestParam.NAME.value, GuestEvent.RESEND_INVITATION.value)
        getBundle().putString(GuestParam.ROLE.value, roleToString(accountRole))
        getBundle().putString(GuestParam.SCHEDULE.value, scheduleTypeOf(scheduleType)?.value)
        getBundle().putString(GuestParam.INVITATION_ID.value, invitationId)
        val deviceTypes = resolveDeviceTypes(attachedDevices).toSet()
        getBundle().putString(GuestParam.DEVICES.value, deviceTypesToString(deviceTypes))
        interactor.logEventWithBundle(AnalyticsEvent.MANAGE_INVITATION, getBundle())
    }
}
