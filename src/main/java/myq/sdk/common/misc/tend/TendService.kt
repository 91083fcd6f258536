package myq.sdk.common.misc.tend

import android.content.Context
import myq.sdk.external.api.model.ApiResult

/**
 * A class that represents an interface with methods for interacting with tend APIs
 * (a Kotlin interface: the fetch calls are suspend functions that Kotlin implementations override).
 */
interface TendService {

    /**
     * A method that initializes the Tend Connection with the given context
     * @param c A context to initialize the service with
     */
    fun initialize(c: Context)

    /**
     * A method that fetches the status of a device by its ID
     * @param deviceId A string of the ID of the device to get the status for
     * @return An ApiResult object containing the status of the device
     */
    suspend fun fetchDeviceStatus(deviceId: String): ApiResult<TendErrorResponse, DeviceStatus2>

    /**
     * A method that fetches the properties of a device by its ID
     * @param deviceId A string of the ID of the device to get the property state for
     * @return An ApiResult object containing the properties of the device
     */
    suspend fun fetchDeviceInfo(deviceId: String): ApiResult<TendErrorResponse, PropertyState>
}
