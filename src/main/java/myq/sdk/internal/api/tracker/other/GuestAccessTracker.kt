/*
 * Logs guest access updates and revocations as MANAGE_GUEST events. Both methods fill the bundle
 * obtained from the inherited getBundle, mapping role, schedule and device ids to text through
 * inherited helpers before logging. The update also records the schedule the guest had before.
 */
package myq.sdk.internal.api.tracker.other

import myq.sdk.common.misc.DeviceManager
import myq.sdk.data.model.AccountRole.RoleType
import myq.sdk.data.model.account.access_schedule.AccessScheduleItem
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsEvent
import myq.sdk.internal.api.analytics.AnalyticsTracker
import myq.sdk.internal.api.tracker.other.AccessUpdateTracker.AccessUpdateEvent.REVOKE_USER_ACCESS
import myq.sdk.internal.api.tracker.other.AccessUpdateTracker.AccessUpdateEvent.UPDATE_USER
import myq.sdk.internal.api.tracker.other.AccessUpdateTracker.AccessUpdateParam.ACCOUNT_USER_ID
import myq.sdk.internal.api.tracker.other.AccessUpdateTracker.AccessUpdateParam.DEVICES
import myq.sdk.internal.api.tracker.other.AccessUpdateTracker.AccessUpdateParam.NAME
import myq.sdk.internal.api.tracker.other.AccessUpdateTracker.AccessUpdateParam.PREVIOUS_SCHEDULE
import myq.sdk.internal.api.tracker.other.AccessUpdateTracker.AccessUpdateParam.ROLE
import myq.sdk.internal.api.tracker.other.AccessUpdateTracker.AccessUpdateParam.SCHEDULE

internal class GuestAccessTracker(deviceManager: DeviceManager, interactor: AnalyticsTracker)
    : BaseAccessTracker(deviceManager,interactor), AccessUpdateTracker
{

    // The same AnalyticsTracker handed to the base class, kept here for logging.
    private val analyticsInteractor: AnalyticsTracker = interactor

    override fun trackUpdateUser(
        role: RoleType,
        previousSchedule: AccessScheduleItem.ScheduleType?,
        schedule: AccessScheduleItem.ScheduleType?,
        accountUserId: String,
        devices: List<String>?
    ) {
        // Both methods write through getBundle across many calls and then log it, so it must hand
        // back one bundle. Clearing first keeps keys from an earlier event, such as
        // PREVIOUS_SCHEDULE after an update, out of a revoke.
        getBundle().clear()
        getBundle().putString(NAME.value, UPDATE_USER.value)
        getBundle().putString(ROLE.value, roleToString(role))
        // When scheduleTypeOf yields null, the key is still put, with a null value.
        getBundle().putString(SCHEDULE.value, scheduleTypeOf(schedule)?.value)
        getBundle().putString(PREVIOUS_SCHEDULE.value, scheduleTypeOf(previousSchedule)?.value)
        getBundle().putString(ACCOUNT_USER_ID.value, accountUserId)
        // toSet drops repeated device types, so two devices of the same type are listed once.
        val devAccess = resolveDeviceTypes(devices).toSet()
        getBundle().putString(DEVICES.value, deviceTypesToString(devAccess))
        analyticsInteractor.logEventWithBundle(AnalyticsEvent.MANAGE_GUEST, getBundle())
    }

    override fun trackRevokeUserAccess(
        role: RoleType,
        schedule: AccessScheduleItem.ScheduleType?,
        accountUserId: String,
        devices: List<String>?
    ) {
        getBundle().clear()
        getBundle().putString(NAME.value, REVOKE_USER_ACCESS.value)
        getBundle().putString(ROLE.value, roleToString(role))
        getBundle().putString(SCHEDULE.value, scheduleTypeOf(schedule)?.value)
        getBundle().putString(ACCOUNT_USER_ID.value, accountUserId)
        val devAccess = resolveDeviceTypes(devices).toSet()
        getBundle().putString(DEVICES.value, deviceTypesToString(devAccess))
        analyticsInteractor.logEventWithBundle(AnalyticsEvent.MANAGE_GUEST, getBundle())
    }
}
