package myq.sdk.internal.api.tracker.other

import myq.sdk.common.misc.MyQUtils
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsEvent
import myq.sdk.internal.api.analytics.AnalyticsTracker

internal class WgdoSetupTracker(tracker: AnalyticsTracker) : WifiReconfigurationTracker(tracker), WgdoTracker {

    /**
     * A fixed key, set once in init and registered as this tracker's serial parameter name.
     */
    private val WGDO_SERIAL_NUMBER: String

    init {
        WGDO_SERIAL_NUMBER = "wgdo_serial_number"
        setAnalyticsEvent(AnalyticsEvent.WGDO_SETUP)
        setSetupStartedName(WgdoEvent.WGDO_SETUP_STARTED.value)
        setSerialNumParamName(WGDO_SERIAL_NUMBER)
        setConnectedToDeviceName(WgdoEvent.MYQ_CONNECTED_TO_WGDO.value)
        setDeviceRegisteredName(WgdoEvent.WGDO_REGISTERED.value)
    }

    override fun setSerialNumber2(serialNumber: String?) {
        var deviceType: String? = null
        // A non-empty deviceType3 wins. Otherwise the type is inferred from the serial, with
        // isOtherGatewayDevice checked before the wifigdogateway type; if nothing matches, the
        // type is null.
        if (!deviceType3.isNullOrEmpty()) {
            deviceType = deviceType3
        } else if (MyQUtils.isOtherGatewayDevice(serialNumber)) {
            deviceType = WgdoType.BT_WGDO_TYPE.value
        } else if (MyQUtils.getNormalizedType(serialNumber) == "wifigdogateway") {
            deviceType = WgdoType.WGDO_TYPE.value
        }
        setDeviceType2(deviceType)
        super.setSerialNumber2(serialNumber)
    }
}
