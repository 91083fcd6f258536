/*
 * Tracks WGDO setup on top of WifiReconfigurationTracker, and init sets the event, step names and
 * serial-number key. When a serial number is set, it settles the device type first, either keeping
 * one already set or inferring it from the serial. It then hands the serial to the parent.
 */
package myq.sdk.internal.api.tracker.other

import myq.sdk.common.misc.MyQUtils
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsEvent
import myq.sdk.internal.api.analytics.AnalyticsTracker
import myq.sdk.internal.api.tracker.other.WgdoTracker.WgdoEvent
import myq.sdk.internal.api.tracker.other.WgdoTracker.WgdoType

internal class WgdoSetupTracker(tracker: AnalyticsTracker) : WifiReconfigurationTracker(tracker), WgdoTracker {

    /**
     * Assigned in init and used as the serial-number parameter key.
     */
    private val WGDO_SERIAL_NUMBER: String

    init {
        WGDO_SERIAL_NUMBER = "wgdo_serial_number"
        analyticsEvent = AnalyticsEvent.WGDO_SETUP
        setupStartedName = WgdoEvent.WGDO_SETUP_STARTED.value
        serialNumParamName = WGDO_SERIAL_NUMBER
        connectedToDeviceName = WgdoEvent.MYQ_CONNECTED_TO_WGDO.value
        deviceRegisteredName = WgdoEvent.WGDO_REGISTERED.value
    }

    override fun setSerialNumber2(serialNumber: String?) {
        var deviceType: String? = null
        // A non-empty getDeviceType() wins. Otherwise the type is inferred from the serial, with
        // isOtherGatewayDevice checked before the wifigdogateway type; if nothing matches, the
        // type is null.
        if (!getDeviceType().isNullOrEmpty()) {
            deviceType = getDeviceType()
        } else if (MyQUtils.isOtherGatewayDevice(serialNumber)) {
            deviceType = WgdoType.BT_WGDO_TYPE.value
        } else if (MyQUtils.getDeviceType(serialNumber) == "wifigdogateway") {
            deviceType = WgdoType.WGDO_TYPE.value
        }
        // A null result is passed on as well, not skipped, and this happens before the serial
        // reaches the parent.
        setDeviceType2(deviceType)
        super<WifiReconfigurationTracker>.setSerialNumber2(serialNumber)
    }
}
