/*
 * Extension helpers on DeviceInfo2 for alerts: weekdays from day flags, a name lookup through a
 * lazily built DeviceApiImpl, and a whole-day test.
 */
package myq.sdk.data.model.property.alert

import myq.sdk.common.misc.features.alerts.WeekDay
import myq.sdk.data.model.DeviceInfo2
import myq.sdk.external.api.DeviceApi
import myq.sdk.external.api.device.DeviceApiImpl

private val deviceApiLazy = lazy { DeviceApiImpl() }
private val deviceApi: DeviceApi by deviceApiLazy

/**
 * Flag i maps to the WeekDay constant at index i. For example, [true, false, true] gives the first
 * and third constants. More flags than constants would throw.
 */
internal fun DeviceInfo2.toAlertList(): ArrayList<WeekDay> =
        ArrayList<WeekDay>().apply {
            for (i in 0 until dayFlags.size) {
                if (dayFlags[i]) add(WeekDay.values()[i])
            }
        }

/**
 * Only a NullPointerException becomes an empty string; any other exception reaches the caller.
 */
internal fun DeviceInfo2.lookupName() =
        try {
            deviceApi.getPropertyValue(deviceId)
        } catch (ex: NullPointerException) {
            ""
        }

/**
 * An exact match is required, so an endTime of 86399 does not count.
 */
val DeviceInfo2.isFullDay: Boolean
    get() = (startTime == 0) && (endTime == 86340) // from 00:00 to 23:59, in seconds of the day
