package myq.sdk.common.misc.utils

import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import myq.sdk.common.misc.DeviceManager
import myq.sdk.data.model.Device2
import myq.sdk.data.model.communication.Communication

/**
 * Suspends until the device manager reports back through its callback and returns
 * the result together with the delivered devices.
 */
suspend fun DeviceManager.awaitSubscriptions(): Pair<Communication.ApiResult, List<Device2>> = suspendCancellableCoroutine { cont ->
    refreshAndNotify(object : DeviceManager.DeviceListCallback {
        override fun onDevicesLoaded(result: Communication.ApiResult, devices: List<Device2>?) {
            // A continuation may resume only once, so a second callback call would throw
            // IllegalStateException. A failed load delivers no list, given here as empty.
            cont.resume(Pair(result, devices.orEmpty()))
        }
    })
}
