/*
 * Garage door model that reads monitor-only mode from settings, defaulting to true. When the
 * sensor link reports an error, it replaces the inherited poll result with the sensor error
 * string.
 */
package myq.sdk.data.model.devices

import android.content.Context
import myq.sdk.common.DoorState
import myq.sdk.res.SR

open class GarageDoorDevice : DoorDevice() {
    override val isMonitorOnlyMode: Boolean
        get() = getBooleanSetting("monitor_only_mode", true)

    /**
     * Counts as OK when no error is flagged or no dps devices are learned. For example, an error
     * flag with 0 learned devices still gives true.
     */
    val isSensorCommOk: Boolean
        get() = (!getBooleanSetting("sensor_comm_error", false)
                || getIntSetting("number_of_learned_dps_devices", 0) == 0)

    override fun getPollInterval(deviceState: DoorState, time: Long, flag: Boolean): Int {
        return if (isSensorCommOk) {
            super.getPollInterval(deviceState, time, flag)
        } else SR.string.SensorCommError
    }

    override fun getDescription(context: Context): String {
        return context.getString(SR.string.GarageDoor)
    }
}
