package myq.sdk.internal.api.tracker.other

import myq.sdk.common.misc.DeviceManager
import myq.sdk.data.model.AccountRole.RoleType
import myq.sdk.data.model.account.access_schedule.AccessScheduleItem.ScheduleType
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsEvent
import myq.sdk.internal.api.analytics.AnalyticsTracker
import myq.sdk.internal.api.tracker.other.AccessUpdateTracker.ManageGuestAction.REVOKE_USER_ACCESS
import myq.sdk.internal.api.tracker.other.AccessUpdateTracker.ManageGuestAction.UPDATE_USER
import myq.sdk.internal.api.tracker.other.AccessUpdateTracker.ManageGuestParam.ACCOUNT_USER_ID
import myq.sdk.internal.api.tracker.other.AccessUpdateTracker.ManageGuestParam.DEVICES
import myq.sdk.internal.api.tracker.other.AccessUpdateTracker.ManageGuestParam.NAME
import myq.sdk.internal.api.tracker.other.AccessUpdateTracker.ManageGuestParam.PREVIOUS_SCHEDULE
import myq.sdk.internal.api.tracker.other.AccessUpdateTracker.ManageGuestParam.ROLE
import myq.sdk.internal.api.tracker.other.AccessUpdateTracker.ManageGuestParam.SCHEDULE

class GuestAccessTracker(deviceManager: DeviceManager, interactor: AnalyticsTracker)
    : BaseAccessTracker(deviceManager,interactor), AccessUpdateTracker
{

    private val analyticsInteractor: AnalyticsTracker = interactor

    override fun trackUpdateUser(
        role: RoleType,
        previousSchedule: ScheduleType?,
        schedule: ScheduleType?,
        accountUserId: String,
        devices: List<String>?
    ) {
        // The bundle is a field reused across calls. Clearing it keeps keys from an earlier event,
        // such as PREVIOUS_SCHEDULE, out of this one.
        bundle.clear()
        bundle.putString(NAME.value, UPDATE_USER.value)
        bundle.putString(ROLE.value, roleToString(role))
        // A null schedule still puts the key, with a null value.
        bundle.putString(SCHEDULE.value, scheduleTypeOf(schedule)?.value)
        bundle.putString(PREVIOUS_SCHEDULE.value, scheduleTypeOf(previousSchedule)?.value)
        bundle.putString(ACCOUNT_USER_ID.value, accountUserId)
        // toSet drops repeats, so several devices of one type report that type once.
        val devAccess = resolveDeviceTypes(devices).toSet()
        bundle.putString(DEVICES.value, deviceTypesToString(devAccess))
        analyticsInteractor.logEventWithBundle(AnalyticsEvent.MANAGE_GUEST, bundle)
    }

    override fun trackRevokeUserAccess(
        role: RoleType,
        schedule: ScheduleType?,
        accountUserId: String,
        devices: List<String>?
    ) {
        // Clearing matters here too: without it, a PREVIOUS_SCHEDULE left by trackUpdateUser would
        // ride along on the revoke event.
        bundle.clear()
        bundle.putString(NAME.value, REVOKE_USER_ACCESS.value)
        bundle.putString(ROLE.value, roleToString(role))
        bundle.putString(SCHEDULE.value, scheduleTypeOf(schedule)?.value)
        bundle.putString(ACCOUNT_USER_ID.value, accountUserId)
        val devAccess = resolveDeviceTypes(devices).toSet()
        bundle.putString(DEVICES.value, deviceTypesToString(devAccess))
        analyticsInteractor.logEventWithBundle(AnalyticsEvent.MANAGE_GUEST, bundle)
    }
}
