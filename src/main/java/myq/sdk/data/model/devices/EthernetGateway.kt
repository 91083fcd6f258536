/*
 * Gateway device model that describes itself as a hub. It sets its type string to
 * "ethernetgateway" at construction and reports a fixed UNKNOWN fallback state. Its helper checks
 * read the type, a flag on the state and a boolean setting.
 */
package myq.sdk.data.model.devices

import android.content.Context
import myq.sdk.common.DoorState
import myq.sdk.data.model.Device2
import myq.sdk.res.SR

/**
 * Device for ethernet gateway device.
 */
class EthernetGateway : Device2() {

    private val gatewayState: DoorState

    override fun getDescription(context: Context): String {
        return context.getString(SR.string.Hub)
    }

    override val subtypeName: String
        get() = ""

    override val fallbackState: DoorState
        get() = gatewayState

    /**
     * gatewayState has no initializer, so this block must assign it before fallbackState can be
     * read.
     */
    init {
        deviceType = "ethernetgateway"
        gatewayState = DoorState.UNKNOWN
    }

    /**
     * Since init sets deviceType to "ethernetgateway", this is true only if deviceType is
     * reassigned later.
     */
    fun isArrayentDevice(): Boolean {
        return deviceType == "arrayent"
    }

    /**
     * Returns false when state is null, and otherwise the state's isAllowBluetoothLock flag.
     */
    fun hasBootloader(): Boolean {
        var hasBootloader = false

        if (state != null) {
            hasBootloader = state!!.isAllowBluetoothLock
        }

        return hasBootloader
    }

    /**
     * Returns whether a pending bootload was abandoned.
     */
    fun isBootloaderAbandoned(): Boolean {
        // A missing setting reads as false.
        return getBooleanSetting("pending_bootload_abandoned", false)
    }
}
