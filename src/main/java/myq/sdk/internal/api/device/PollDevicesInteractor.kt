/*
 * Repeatedly reads a device from the shared DeviceManager until a caller-supplied predicate holds
 * or the attempts run out, returning whether it ever held.
 */
package myq.sdk.internal.api.device

import com.veldetro.utility.helpers.Logger
import kotlinx.coroutines.delay
import myq.sdk.common.misc.DeviceManager
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.utils.awaitSubscriptions
import myq.sdk.data.model.Device2

internal class PollDevicesInteractor(
    private val deviceManager: DeviceManager = MyQTools.deviceManager
) : DevicePollingApi {
    override suspend fun waitForDeviceCondition(
        deviceId: String,
        attempts: Int,
        attemptDelayMs: Long,
        predicate: (Device2) -> Boolean
    ): Boolean {
        // With attempts of zero or less the loop never runs and false is returned at once.
        for (i in 1..attempts) {
            Logger.debugTagged(logTag, "Polling devices, attempt #$i")

            // Each attempt first awaits the manager's subscriptions and then looks the device up;
            // a device that is not found counts as a failed attempt.
            deviceManager.awaitSubscriptions()
            val device = deviceManager.findDevice(deviceId)

            // If condition is met, stop polling
            if (device != null && predicate(device)) {
                return true
            }

            // do not wait on last iteration
            if (i != attempts) {
                delay(attemptDelayMs)
            }
        }

        Logger.debugTagged(logTag, "All attempts failed")
        return false
    }
    private companion object {
        val logTag = PollDevicesInteractor::class.java.simpleName
    }
}
