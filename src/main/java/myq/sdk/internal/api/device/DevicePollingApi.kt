package myq.sdk.internal.api.device

import myq.sdk.data.model.Device2

interface DevicePollingApi {
    /**
     * Suspend function returning Boolean; the condition is a predicate over Device2.
     */
    suspend fun waitForDeviceCondition(deviceId: String, attempts: Int, attemptDelayMs: Long, predicate: (Device2) -> Boolean): Boolean
}
