package myq.sdk.external.api

import myq.sdk.data.model.Device2
import myq.sdk.external.api.device.model.DeviceGatewayResult
import myq.sdk.external.api.device.model.DeviceStatusResult
import myq.sdk.external.api.model.ApiResult

/**
 * Suspending device queries used during device set-up.
 */
interface DeviceQueryApi {
    suspend fun fetchDeviceDetails(deviceId: String, gatewayId: String): DeviceGatewayResult

    suspend fun fetchDeviceInfo(): DeviceStatusResult

    suspend fun fetchDeviceLabel(serialNumber: String): ApiResult<String, Unit>

    suspend fun enterLearnMode(deviceId: String): ApiResult<String, Unit>

    /**
     * The condition is tested against a Device2, and the Boolean outcome is returned.
     */
    suspend fun pollUntil(
        deviceSerialNumber: String,
        maxTries: Int,
        pollDelayMs: Long,
        shouldStopPolling: (Device2) -> Boolean
    ): Boolean?
}
