/*
 * Bridges a device-list refresh back to the suspended getDeliveryOptions call. When devices load,
 * it resumes the continuation with whether the interactor's device manager now lists any garage
 * doors outside monitor-only mode.
 */
package myq.sdk.internal.api.delivery_integration

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import myq.sdk.common.misc.DeviceManager
import myq.sdk.data.model.Device2
import myq.sdk.data.model.communication.Communication

internal class DeviceListCallback(
    private val continuation: Continuation<Boolean>,
    private val deliveryIntegrationInteractor: DeliveryIntegrationInteractor,
) : DeviceManager.DeviceListCallback {
    override fun onDevicesLoaded(
        value: Communication.ApiResult,
        data: List<Device2>,
    ) {
        continuation.resume(
            deliveryIntegrationInteractor.deviceManager.gdoDevicesExcludeMonitorOnlyMode.isNotEmpty(),
        )
    }
}
