/*
 * Sends app events to the Kochava SDK through its static Tracker API, configuring it once with the
 * app GUID and unconfiguring it on stop. Each tracking method builds a Tracker.Event and sends it;
 * dealer and device events also log an info line, and device events carry a hardware label derived
 * from the device's type.
 */
package myq.sdk.internal.api.tracker.kochava

import android.content.Context
import com.veldetro.utility.helpers.Logger
import com.kochava.base.DeeplinkProcessedListener
import com.kochava.base.Tracker
import myq.sdk.data.model.Device2
import myq.sdk.data.model.devices.property.DeviceProperties

internal class KochavaTracker2 constructor(private val appContext: Context) : KochavaTracker {

    /**
     * The isConfigured check means repeated start calls configure the SDK only once.
     */
    override fun start() {
        if (!Tracker.isConfigured()) {
            val configuration = Tracker.Configuration(appContext)
                .setAppGuid(APP_GUID)
                .setLogLevel(android.util.Log.DEBUG)
            Tracker.configure(configuration)
        }
    }

    /**
     * Likewise, stop only unconfigures when a configuration is in place, so calling it twice or
     * before start does nothing.
     */
    override fun stop() {
        if (Tracker.isConfigured()) {
            Tracker.unConfigure(false)
        }
    }

    override fun trackEvent(dealerEvent: String, dealerName: String) {
        val data = Tracker.Event(dealerEvent).addCustom("dealer_name", dealerName)
        Tracker.sendEvent(data)
        Logger.infoMessage("Kochava: $dealerEvent: $dealerName")
    }

    override fun trackEventWithValue(event: String, name: String) {
        val data = Tracker.Event(event).setName(name)
        Tracker.sendEvent(data)
    }

    override fun trackScreen(event: String) {
        val data = Tracker.Event(event)
        Tracker.sendEvent(data)
    }

    /**
     * A null device sends and logs nothing.
     */
    override fun setDeviceProfile(device: Device2?) {
        device?.let {
            val deviceType = getDeviceHardwareType(it)
            val data = Tracker.Event(KochavaTracker.EventName.DEVICE_ADD.value)
                .addCustom("device_hardware", deviceType)
            Tracker.sendEvent(data)
            Logger.infoMessage("Kochava: ${KochavaTracker.EventName.DEVICE_ADD.value}: $deviceType")
        }
    }

    /**
     * Hands the deep link string, timeout and listener straight to the SDK; the result arrives
     * through the listener.
     */
    override fun processDeeplink(deeplinkData:String, timeout: Double, listener: DeeplinkProcessedListener) {
        Tracker.processDeeplink(deeplinkData, timeout, listener)
    }

    companion object {
        private const val APP_GUID = "KOCHAVA_APP_GUID"
    }

    // Maps the numeric device type id to the hardware label reported to Kochava
    @Suppress("CyclomaticComplexMethod")
    private fun getDeviceHardwareType(device: Device2): String {
        // Example: a non-hub device with typeId 19 yields "camera", while typeId 8 matches no
        // branch, logs an error and yields "unknown".
        when {
            // The hub checks come first, so a hub or smart hub gateway reports "hub" whatever its
            // typeId.
            DeviceProperties.isGatewayHub(device) || DeviceProperties.isSmartHubGateway(device) -> return "hub"
            device.typeId == 2 -> return "gdo"
            device.typeId == 3 -> return "lamp"
            device.typeId == 4 -> return "remote_led"
            device.typeId == 5 -> return "gate"
            // Two different ids, 1 and 15, share the same label.
            device.typeId == 1 || device.typeId == 15 -> return "ethernet_gateway"
            device.typeId == 7 -> return "vgdo"
            device.typeId == 9 -> return "cdo"
            device.typeId == 18 -> return "lockitron"
            device.typeId == 17 -> return "wgdo"
            device.typeId == 19 || device.typeId == 20 || device.typeId == 21 -> return "camera"
            else -> {
                Logger.errorMessage("Unexpected typeId")
                return "unknown"
            }
        }
    }
}
