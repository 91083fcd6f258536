package com.veldetro.myq.features.wifi

import androidx.core.util.Consumer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import myq.sdk.external.api.DeviceQueryApi
import myq.sdk.external.api.device.model.DeviceGatewayResult

/**
 * Asks the cloud for the gateway a provisioned device registered as, and hands the answer to
 * WiFiSetupViewModel (a Java class, which cannot call the suspending query itself).
 */
internal fun fetchGatewayDetails(
    scope: CoroutineScope,
    api: DeviceQueryApi,
    serialNumber: String?,
    provisioningType: String,
    callback: Consumer<DeviceGatewayResult>
): Job = scope.launch {
    callback.accept(api.fetchDeviceDetails(serialNumber.orEmpty(), provisioningType))
}
