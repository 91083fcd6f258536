package myq.sdk.external.api.device.property

import android.content.Context
import myq.sdk.common.misc.DeviceManager
import myq.sdk.common.misc.MyQTools

/**
 * Defaults come from MyQTools at construction; tests can pass their own manager and context. Each
 * method only delegates to the manager.
 */
class DevicePropertyProvider(
    private val deviceManager: DeviceManager = MyQTools.deviceManager,
    private val context: Context = MyQTools.application
) : DevicePropertyReader {

    override fun getPropertyValue(deviceId: String?): String {
        return deviceManager.getDeviceDescription(deviceId, context)
    }

    /**
     * Builds a unique name from name, deviceName and the group, via makeUniqueNameInGroup (name = id of the device being named, skipped when comparing).
     */
    override fun resolvePropertyValue(name: String?, deviceName: String?, uniqueDeviceNameType: DeviceManager.DeviceGroup?): String {
        return deviceManager.makeUniqueNameInGroup(name, deviceName, uniqueDeviceNameType)
    }

    override fun getPropertyName(deviceId: String?): String {
        return deviceManager.getSerialNumberById(deviceId)
    }
}
