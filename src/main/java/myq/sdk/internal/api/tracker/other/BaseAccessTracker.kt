/*
 * Shared base for access-related trackers: it holds one reusable Bundle and helpers that turn
 * roles, schedule types and device lists into analytics string values. Subclasses clear and refill
 * the bundle returned by getBundle for each event, then log it. Device guids are resolved through
 * DeviceManager to raw types, mapped by the AnalyticsTracker to DeviceType values, and joined into
 * one sorted, comma-separated, truncated string.
 */
package myq.sdk.internal.api.tracker.other

import android.os.Bundle
import myq.sdk.common.misc.DeviceManager
import myq.sdk.data.model.AccountRole
import myq.sdk.data.model.account.access_schedule.AccessScheduleItem
import myq.sdk.data.model.analytics.AnalyticsEvents.DeviceType
import myq.sdk.internal.api.analytics.AnalyticsTracker
import java.util.Comparator

internal abstract class BaseAccessTracker(
    private val deviceManager: DeviceManager,
    private val interactor: AnalyticsTracker
) {
    /**
     * Created once and returned as-is by getBundle, so every caller reads and mutates this same
     * instance.
     */
    private var bundle: Bundle

    init {
        bundle = Bundle()
    }

    class DeviceTypeComparator : Comparator<DeviceType?> {
        override fun compare(o1: DeviceType?, o2: DeviceType?): Int {
            // Orders by each type's value; both arguments must be non-null, because !! throws on a
            // null entry.
            return compareValues(o1!!.value, o2!!.value)
        }
    }

    internal enum class RoleValue(val value: String) {
        GUEST("guest"),
        CO_OWNER("co-owner")
    }

    internal enum class ScheduleType(val value: String) {
        ALWAYS("always"),
        TEMPORARY("temporary"),
        RECURRING("recurring")
    }

    fun getBundle(): Bundle {
        return bundle
    }

    protected fun roleToString(accountRole: AccountRole.RoleType): String {
        // Only Guest maps to "guest"; every other role type is reported as "co-owner".
        return when (accountRole) {
            AccountRole.RoleType.Guest -> RoleValue.GUEST.value
            else -> RoleValue.CO_OWNER.value
        }
    }

    protected fun deviceTypesToString(deviceTypes: Set<DeviceType?>): String {
        // sort
        val sortedSet: MutableList<DeviceType?> = ArrayList(deviceTypes)
        // Sorting first makes the output independent of set iteration order: a set whose values
        // sort as A then B always yields "A,B".
        sortedSet.sortWith(DeviceTypeComparator())

        // join
        val joined = StringBuilder()
        for (deviceType in sortedSet) {
            joined.append(deviceType)
            joined.append(',')
        }

        // remove last comma
        if (joined.isNotEmpty()) {
            // Drops the trailing comma, so "A,B," becomes "A,B"; an empty set leaves the builder
            // empty and this step is skipped.
            joined.setLength(joined.length - 1)
        }

        return interactor.truncateParamValue(joined.toString())
    }

    /**
     * A null list gives an empty result. An unknown guid or a missing type goes through
     * getDeviceType("") rather than being dropped, so there is one entry per input.
     */
    protected fun resolveDeviceTypes(deviceList: List<String?>?): List<DeviceType?> {
        return deviceList?.let { guids ->
            guids
                .map { guid -> this.deviceManager.findDevice(guid) }
                .map { device -> device?.deviceType }
                .map { deviceTypeRaw -> interactor.getDeviceType(deviceTypeRaw ?: "") }
        } ?: emptyList()
    }

    protected fun scheduleTypeOf(scheduleType: AccessScheduleItem.ScheduleType?): ScheduleType? {
        // A null schedule maps to null, which callers either store as a null value or leave out.
        return when (scheduleType) {
            AccessScheduleItem.ScheduleType.Always -> ScheduleType.ALWAYS
            AccessScheduleItem.ScheduleType.Recurring -> ScheduleType.RECURRING
            AccessScheduleItem.ScheduleType.Temporary -> ScheduleType.TEMPORARY
            null -> null
        }
    }
}
