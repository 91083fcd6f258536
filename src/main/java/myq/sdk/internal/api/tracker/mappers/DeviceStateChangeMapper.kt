/*
 * Builds a device state change event: the device type is renamed through DeviceTypeMapper, and the
 * current and desired states become labels that depend on the raw type.
 */
package myq.sdk.internal.api.tracker.mappers

import myq.sdk.common.DoorState
import myq.sdk.internal.api.tracker.analytics.DeviceAnalyticsTracker

internal class DeviceStateChangeMapper(private val deviceSetupTypeMcdpMapper: DeviceTypeMapper = DeviceTypeMapper()) {
    /**
     * mapStateName gets the raw type, not the mapped one, so "virtualgaragedooropener" is reported
     * as "gdo" but is still matched under the door opener branch.
     */
    fun mapDeviceState(data: DeviceAnalyticsTracker.DeviceInteractionAnalyticsDto): Map<String, String?> {
        return mapOf(
            "myq_device_type" to deviceSetupTypeMcdpMapper.mapDeviceType(data.deviceType),
            "myq_device_serial_number" to data.deviceSerialNumber,
            "myq_device_parent_serial_number" to data.deviceParentSerialNumber.orEmpty(),
            "current_state" to mapStateName(data.deviceType, data.currentState),
            "desired_state" to mapStateName(data.deviceType, data.desiredState),
        )
    }

    /**
     * Any state that does not fit the device's branch, or any type not listed, gives "unknown";
     * for example, ("lamp", LOCKED) and ("locks", ON) both do.
     */
    private fun mapStateName(deviceType: String, doorState: DoorState): String {
        return when (deviceType) {
            "garagedooropener",
            "commercialdooropener",
            "gate",
            "wifigaragedooropener",
            "virtualgaragedooropener",
            -> {
                when (doorState) {
                    // A tilt switch reading of not closed is reported as open.
                    DoorState.OPEN, DoorState.NOT_CLOSED_TILT_SWITCH -> "open"
                    DoorState.STOPPED -> "stopped"
                    DoorState.CLOSED -> "closed"
                    else -> "unknown"
                }
            }
            "lockitron",
            "locks",
            -> {
                when (doorState) {
                    DoorState.LOCKED -> "locked"
                    DoorState.UNLOCKED -> "unlocked"
                    else -> "unknown"
                }
            }
            "bluetooth-camera",
            "tendcamera",
            "hawkeye-camera",
            -> {
                // Cameras report only live stream states.
                when (doorState) {
                    DoorState.LIVE_STREAM_PLAYING -> "live_stream_playing"
                    DoorState.LIVE_STREAM_STOPPED -> "live_stream_stopped"
                    else -> "unknown"
                }
            }
            "lamp" -> {
                when (doorState) {
                    DoorState.ON -> "on"
                    DoorState.OFF -> "off"
                    else -> "unknown"
                }
            }
            else -> "unknown"
        }
    }
}
