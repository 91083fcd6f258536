package myq.sdk.external.api

import android.location.Location
import myq.sdk.data.model.DealerRecord
import myq.sdk.external.api.model.ApiError
import myq.sdk.external.api.model.ApiResult

/**
 * Every method is a Kotlin suspend function; the Object return is either the finished ApiResult or
 * the coroutine suspension marker.
 */
interface DeviceLocationApi {
    suspend fun getDevicesForAccount(zipCode: String): ApiResult<ApiError, List<DealerRecord>>

    suspend fun getDevicesForGroup(dealerName: String): ApiResult<ApiError, List<DealerRecord>>

    suspend fun getDevicesNearLocation(location: Location): ApiResult<ApiError, List<DealerRecord>>

    suspend fun getDevicesForUser(dealerId: String): ApiResult<ApiError, List<DealerRecord>>

    /**
     * These two yield a single DealerRecord instead of a list, and take no input.
     */
    suspend fun getNearestDevice(): ApiResult<ApiError, DealerRecord?>

    suspend fun getCurrentDevice(): ApiResult<ApiError, DealerRecord?>
}
