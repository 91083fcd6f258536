/*
 * Sends phone-notification requests through the dealer API of the shared network client and
 * returns each reply to the caller as an ApiResult. In both methods the reply lambda maps an Empty
 * result to Success(true) and a Rejected result to an Error holding UnknownApiError with the
 * server's error message. No state is kept between calls, so the methods can be called in any
 * order.
 */
package myq.sdk.internal.api.notification

import com.veldetro.network.framework.model.v6.notification.CreatePhoneNotificationMetadataV6Dto
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.ApiCommunicator
import myq.sdk.common.misc.utils.identity
import myq.sdk.data.model.communication.method.base.MethodResult
import myq.sdk.external.api.model.ApiError
import myq.sdk.internal.api.ApiResult

class NotificationService(
    private val networkClient: ApiCommunicator = MyQTools.networkClient
) : NotificationApi {
    override fun fetchNotificationStatus(
        phoneId: String,
        callback: (ApiResult<ApiError, Boolean>) -> Unit
    ) {
        // The request sent here is deleteNotification for the phone id; an Empty reply carries no
        // data, so the callback gets a fixed true.
        networkClient.dealerApi.deleteNotification(phoneId) { result ->
            // Used as an expression so every result type has to be handled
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

    override fun updateNotificationSettings(
       phoneId: String,
       dto: CreatePhoneNotificationMetadataV6Dto,
       callback: (ApiResult<ApiError, Boolean>) -> Unit
    ) {
        // The DTO is forwarded unchanged with the phone id, and the reply is mapped the same way
        // as in fetchNotificationStatus.
        networkClient.dealerApi.updateNotification(
            phoneId,
            dto
        ) { result ->
            // Used as an expression so every result type has to be handled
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
