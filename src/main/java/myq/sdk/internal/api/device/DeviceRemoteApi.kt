package myq.sdk.internal.api.device

import myq.sdk.external.api.device.model.DeviceGatewayResult
import myq.sdk.external.api.device.model.DeviceStatusResult
import myq.sdk.internal.api.ApiResult as InternalApiResult

interface DeviceRemoteApi {
    suspend fun getDeviceSettings(): DeviceStatusResult

    /**
     * Wraps its outcome in ApiResult with a String error.
     */
    suspend fun removeDevice(serialNumber: String): InternalApiResult<String, Unit>

    /**
     * Returns DeviceGatewayResult directly, not wrapped in ApiResult.
     */
    suspend fun getDeviceStatus(serialNumber: String, deviceType: String): DeviceGatewayResult
}
