/*
 * Turns MethodResult callbacks from the shared network client into ApiResult values. Each method
 * picks a network endpoint and starts the call. Success maps to ApiResult.Success with the same
 * value, and Error maps to ApiResult.Error, with the error message wrapped in UnknownApiError. No
 * state is kept between calls, and the caller's lambda runs inside the network callback.
 */
package myq.sdk.internal.api.general

import com.veldetro.network.framework.model.userservice.Country
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.MyQUtils
import myq.sdk.common.misc.communication.ApiCommunicator
import myq.sdk.common.misc.utils.identity
import myq.sdk.data.model.TimeZoneInfo
import myq.sdk.data.model.communication.method.base.MethodResult
import myq.sdk.external.api.model.ApiError
import myq.sdk.internal.api.ApiResult

/** Thin wrapper: MethodResult callbacks → [ApiResult]. */
internal class GeneralService(
    private val networkClient: ApiCommunicator = MyQTools.networkClient,
) : GeneralApi {

    override fun updateGeneralSetting(
        name: String,
        brand: String,
        callback: (ApiResult<ApiError, String>) -> Unit,
    ) {
        // userId also acts as the branch flag. When logged in it is null; when logged out it is
        // the string form of MyQUtils.getRegionCode().
        val userId = if (networkClient.isLoggedIn())
            null
        else
            MyQUtils.getRegionCode().toString()

        // In the logged-in case, only name and brand go to cameraApi.getConfirmationCode, and no
        // region code is sent.
        if (userId == null) {
            networkClient.cameraApi.getConfirmationCode(
                name,
                brand,
            ) { result: MethodResult.Result<String> ->
                (callback(when (result) {
                    is MethodResult.Result.Success -> ApiResult.Success(result.value)
                    is MethodResult.Result.Error -> ApiResult.Error(ApiError.UnknownApiError(result.error.errorMessage))
                })).identity()
            }
        } else {
            // In the logged-out case, the region code string is sent to v6EventsApi.getUserId as
            // its third argument.
            networkClient.v6EventsApi.getUserId(
                name,
                brand,
                userId,
            ) { result: MethodResult.Result<String> ->
                (callback(when (result) {
                    is MethodResult.Result.Success -> ApiResult.Success(result.value)
                    is MethodResult.Result.Error -> ApiResult.Error(ApiError.UnknownApiError(result.error.errorMessage))
                })).identity()
            }
        }
    }

    override fun fetchUserServices(
        callback: (ApiResult<ApiError, List<Country>>) -> Unit,
    ) {
        // On success the Country list is passed on unchanged, with no filtering or sorting here.
        networkClient.v6EventsApi.getUsers { result ->
            val apiResult = when (result) {
                is MethodResult.Result.Success -> ApiResult.Success(result.value)
                is MethodResult.Result.Error -> ApiResult.Error(ApiError.UnknownApiError(result.error.errorMessage))
            }
            callback(apiResult).identity()
        }
    }

    override fun fetchNotifications(
        callback: (ApiResult<ApiError, List<TimeZoneInfo>>) -> Unit,
    ) {
        // Results come from v6EventsApi.getPermissions and are delivered as a TimeZoneInfo list,
        // mapped the same way as in fetchUserServices.
        networkClient.v6EventsApi.getPermissions { result ->
            val apiResult = when (result) {
                is MethodResult.Result.Success -> ApiResult.Success(result.value)
                is MethodResult.Result.Error -> ApiResult.Error(ApiError.UnknownApiError(result.error.errorMessage))
            }
            callback(apiResult).identity()
        }
    }
}
