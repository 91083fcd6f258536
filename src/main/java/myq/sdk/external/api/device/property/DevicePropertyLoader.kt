package myq.sdk.external.api.device.property

import myq.sdk.common.misc.tend.PropertyState
import myq.sdk.common.misc.tend.TendErrorResponse
import myq.sdk.external.api.model.ApiResult

interface DevicePropertyLoader {
    /**
     * onError and onSuccess are separate callbacks for the failure and success cases.
     */
    fun wakeUpAsync(serialNumber: String, onError: (TendErrorResponse) -> Unit, onSuccess: (PropertyState) -> Unit)

    /** Wakes the device and returns its properties, or the Tend error. */
    suspend fun fetchPropertiesAsync(serialNumber: String): ApiResult<TendErrorResponse, PropertyState>
}
