/*
 * Forwards smart-device requests to tendCloudApi and turns the MethodResult each call reports into
 * an ApiResult for the caller's lambda. Id lookups go through StringListResultHandler, which
 * passes the Success value on. The other two calls use handlers over MethodResult.Unsuccessful,
 * where Empty counts as Success(true) and Rejected becomes an error. Every error path keeps only
 * the error's message, wrapped in ApiError.UnknownApiError.
 */
package myq.sdk.internal.api.smartdevice

import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.ApiCommunicator
import myq.sdk.common.misc.utils.identity
import myq.sdk.common.misc.utils.feature.FeatureFlags
import myq.sdk.data.model.communication.method.base.MethodResult
import myq.sdk.data.model.notifications.azure.AzureNotification
import myq.sdk.external.api.model.ApiError
import myq.sdk.internal.api.ApiResult

/**
 * Internal implementation of the [SmartDeviceApi]
 */
internal class SmartDeviceApiImpl(
    private val networkClient: ApiCommunicator = MyQTools.networkClient,
    private val features: FeatureFlags = MyQTools.features,
    private val azureNotification: AzureNotification = MyQTools.azureNotification
) : SmartDeviceApi {

    override fun fetchSmartDevices(
        smartDeviceId: String,
        callback: (ApiResult<ApiError, List<String>>) -> Unit
    ) {
        // The list of ids reaches the caller only through StringListResultHandler, once
        // tendCloudApi invokes it.
        networkClient.tendCloudApi.getSmartDeviceIds(smartDeviceId, StringListResultHandler(callback))
    }

    override fun isSmartDeviceOnline(
        smartDeviceId: String,
        callback: (ApiResult<ApiError, Boolean>) -> Unit
    ) {
        networkClient.tendCloudApi.deleteSmartDevices(smartDeviceId, BooleanResultHandler(callback))
    }

    override fun setSmartDeviceEnabled(
        smartDeviceUUID: String,
        deviceToken: String,
        callback: (ApiResult<ApiError, Boolean>) -> Unit
    ) {
        // The hub name is read from azureNotification on each call, so whatever hub the injected
        // notifier holds at that moment is sent along with the UUID and token.
        networkClient.tendCloudApi.registerSmartDevices(
            smartDeviceUUID,
            deviceToken,
            azureNotification.hubName,
            ActionResultHandler(callback)
        )
    }

    /**
     * Wrapping the when in parentheses and calling identity() on it makes it an expression, so the
     * compiler requires every Result subtype to be handled; a new subtype will not compile until a
     * branch is added here.
     */
    private class StringListResultHandler(private val callback: (ApiResult<ApiError, List<String>>) -> Unit): (MethodResult.Result<List<String>>) -> Unit {
        override fun invoke(result: MethodResult.Result<List<String>>) {
            (when (result) {
                is MethodResult.Result.Success -> callback(ApiResult.Success(result.value))
                is MethodResult.Result.Error -> callback(ApiResult.Error(ApiError.UnknownApiError(result.error.errorMessage)))
            }).identity()
        }
    }
    /**
     * Empty means the call finished with no payload and is treated as success; Rejected carries
     * the error whose message is forwarded.
     */
    private class BooleanResultHandler(private val callback: (ApiResult<ApiError, Boolean>) -> Unit): (MethodResult.Unsuccessful) -> Unit {
        override fun invoke(result: MethodResult.Unsuccessful) {
            (when (result) {
                is MethodResult.Unsuccessful.Empty -> callback(ApiResult.Success(true))
                is MethodResult.Unsuccessful.Rejected -> callback(ApiResult.Error(ApiError.UnknownApiError(result.error.errorMessage)))
            }).identity()
        }
    }

    /**
     * Same mapping as BooleanResultHandler, kept as a separate type for the registration call.
     */
    private class ActionResultHandler(private val callback: (ApiResult<ApiError, Boolean>) -> Unit): (MethodResult.Unsuccessful) -> Unit {
        override fun invoke(result: MethodResult.Unsuccessful) {
            (when (result) {
                is MethodResult.Unsuccessful.Empty -> callback(ApiResult.Success(true))
                is MethodResult.Unsuccessful.Rejected -> callback(ApiResult.Error(ApiError.UnknownApiError(result.error.errorMessage)))
            }).identity()
        }
    }
}
