package myq.sdk.internal.api.device

import myq.sdk.internal.api.ApiResult

interface DeviceRenameApi {
    /**
     * Only the device id is passed, and errors arrive as a plain String.
     */
    suspend fun enterLearnMode(deviceSerial : String): ApiResult<String, Unit>
}
