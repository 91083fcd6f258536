/*
 * Maps each DeviceRemote operation onto a single DeviceManager call, with MyQTools' shared
 * instance as the default. It keeps no state of its own.
 */
package myq.sdk.external.api.device.remote

import myq.sdk.common.misc.DeviceManager
import myq.sdk.common.misc.MyQTools

class RemoteDeviceController(
    private val deviceManager: DeviceManager = MyQTools.deviceManager
) : DeviceRemote {
    override fun startRemote() {
        deviceManager.reloadDevices()
    }

    override fun disconnect() {
        deviceManager.cancelScheduledRefresh()
    }

    /**
     * Both arguments reach refreshDevicesFor exactly as given, nulls included.
     */
    override fun sendCommand(serialNumber: String?, callback: DeviceManager.DeviceListCallback?) {
        deviceManager.refreshDevicesFor(serialNumber, callback)
    }

    override fun reconnect() {
        deviceManager.scheduleRefresh()
    }

    override fun setRemoteCallback(remoteCallback: DeviceManager.DeviceListCallback?) {
        deviceManager.refreshAndNotify(remoteCallback)
    }
}
