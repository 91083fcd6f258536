package myq.sdk.common.misc.features.setup.smartgaragehub

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import myq.sdk.common.misc.DeviceManager
import myq.sdk.common.misc.MyQTools
import myq.sdk.data.model.Device2
import myq.sdk.data.model.RequestState
import myq.sdk.data.model.communication.Communication

internal class SmartGarageHubSetupChecker(
    private val deviceManager: DeviceManager = MyQTools.deviceManager
) : SmartGarageHubSetup {

    /**
     * Reloads the selected account's devices and suspends until the load reports back. The coroutine resumes only from inside that
     * callback, so this call waits for as long as the load takes.
     */
    override suspend fun registerHub(serialNumber: String): RequestState = suspendCoroutine { cont ->
        deviceManager.refreshAndNotify(object : DeviceManager.DeviceListCallback {
            override fun onDevicesLoaded(result: Communication.ApiResult?, deviceList: List<Device2>?) {
                val device = deviceManager.findDevice(serialNumber)
                // The callback's own result and list are not read. The hub is looked up by serial
                // after the load finishes, and an unknown serial gives NOT_REQUIRED.
                cont.resume(device?.setupStartedName ?: RequestState.NOT_REQUIRED)
            }
        })
    }
}
