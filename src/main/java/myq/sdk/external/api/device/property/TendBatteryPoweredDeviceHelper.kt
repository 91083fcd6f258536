/*
 * Loads a device's property state by serial number through the injected TendService, which
 * defaults to the shared MyQTools instance. The suspend method is the single path to the service,
 * and wakeUpAsync wraps it for callers that want callbacks instead of coroutines.
 */
package myq.sdk.external.api.device.property

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.tend.PropertyState
import myq.sdk.common.misc.tend.TendErrorResponse
import myq.sdk.common.misc.tend.TendService
import myq.sdk.external.api.model.ApiResult

class TendBatteryPoweredDeviceHelper(
    private val tendSDKManager: TendService = MyQTools.tendSDKManager
) : DevicePropertyLoader {

    /**
     * Returns the service's ApiResult unchanged, with no mapping, caching or retry.
     */
    override suspend fun fetchPropertiesAsync(serialNumber: String): ApiResult<TendErrorResponse, PropertyState> {
        return tendSDKManager.fetchDeviceInfo(serialNumber)
    }

    /**
     * Returns at once, and the callbacks run later. The scope is built per call and no reference
     * to it is kept, so the launched work can't be cancelled from here.
     */
    override fun wakeUpAsync(
        serialNumber: String,
        onError: (TendErrorResponse) -> Unit,
        onSuccess: (PropertyState) -> Unit
    ) {
        // Runs on the main dispatcher and hands the result to the matching callback
        CoroutineScope(Dispatchers.Main).launch {
            val result: ApiResult<TendErrorResponse, PropertyState> = fetchPropertiesAsync(serialNumber)

            // Success hands its data to onSuccess, and Failure hands its errorType to onError.
            when (result) {
                is ApiResult.Success -> onSuccess(result.data)
                is ApiResult.Failure -> onError(result.errorType)
            }
        }
    }
}
