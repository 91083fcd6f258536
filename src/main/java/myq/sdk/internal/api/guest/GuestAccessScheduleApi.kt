/*
 * Stores an access schedule for one account guest by sending it through the auth API, then reports
 * the outcome to the caller as an ApiResult. The network layer hands back only an
 * unsuccessful-shaped result, and the when block maps each of its two cases onto error or success.
 */
package myq.sdk.internal.api.guest

import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.ApiCommunicator
import myq.sdk.data.model.account.access_schedule.AccessScheduleItem
import myq.sdk.data.model.communication.method.base.MethodResult
import myq.sdk.external.api.guest.model.GuestApiError
import myq.sdk.internal.api.ApiResult

internal class GuestAccessScheduleApi(
    private val networkClient: ApiCommunicator = MyQTools.networkClient
): GuestAccessScheduleApi2 {
    override fun addGuestAccess(
        accountId: String,
        accountGuestId: String,
        accessScheduleId: String,
        accessScheduleItem: AccessScheduleItem.Schedule,
        callback: (ApiResult<GuestApiError, Unit>) -> Unit
    ) {
        networkClient.authApi.saveAccessSchedule(
            accountId,
            accountGuestId,
            accessScheduleId,
            accessScheduleItem
        ) { response: MethodResult.Unsuccessful ->
            when (response) {
                is MethodResult.Unsuccessful.Rejected -> {
                    // A rejection is surfaced as a generic guest error that keeps the server's
                    // error code and message unchanged.
                    callback(
                        ApiResult.Error(
                            GuestApiError.GenericGuestApiError(
                                code = response.error.errorCode,
                                message = response.error.errorMessage,
                            )
                        )
                    )
                }
                is MethodResult.Unsuccessful.Empty -> {
                    // Empty means the call finished without an error, which is treated as success
                    // with no payload.
                    callback(ApiResult.Success(data = Unit))
                }
            }
        }
    }
}
