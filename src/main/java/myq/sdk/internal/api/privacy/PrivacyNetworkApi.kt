/*
 * Adapts two notification calls on the network client's device-settings API into the ApiResult
 * callbacks that PrivacyApi declares. Each method starts one asynchronous request and turns each
 * result the client reports into one ApiResult for the caller. Every failure becomes
 * ApiError.UnknownApiError carrying the client's error message.
 */
package myq.sdk.internal.api.privacy

import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.ApiCommunicator
import myq.sdk.common.misc.utils.identity
import myq.sdk.data.model.communication.method.base.MethodResult
import myq.sdk.external.api.model.ApiError
import myq.sdk.internal.api.ApiResult

internal class PrivacyNetworkApi(
    private val networkClient: ApiCommunicator = MyQTools.networkClient
) : PrivacyApi {

    override fun fetchPrivacyConsent(
        callback: (ApiResult<ApiError, Boolean>) -> Unit
    ) {
        // The when is the receiver of identity(), so as an expression it must cover every
        // MethodResult.Result subtype, and a Success passes the client's Boolean straight through.
        networkClient.deviceSettingsApi.getNotificationsEnabled { result ->
            (
                callback(
                    when (result) {
                        is MethodResult.Result.Success -> {
                            ApiResult.Success(result.value)
                        }

                        is MethodResult.Result.Error -> {
                            ApiResult.Error(ApiError.UnknownApiError(result.error.errorMessage))
                        }
                    }
                )
            ).identity()
        }
    }

    override fun fetchPrivacyOptOut(
        callback: (ApiResult<ApiError, Boolean>) -> Unit
    ) {
        // An Empty result has no value, so success is reported as the constant true.
        networkClient.deviceSettingsApi.disableNotifications { result ->
            (
                when (result) {
                    is MethodResult.Unsuccessful.Empty ->
                        callback(ApiResult.Success(true))
                    is MethodResult.Unsuccessful.Rejected ->
                        callback(ApiResult.Error(ApiError.UnknownApiError(result.error.errorMessage)))
                }
            ).identity()
        }
    }
}
