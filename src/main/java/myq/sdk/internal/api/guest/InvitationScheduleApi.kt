/*
 * Sends a changed access schedule for an invitation to the device API and reports the outcome
 * through a callback as an ApiResult. The callback receives only an unsuccessful-shaped result, so
 * a rejection becomes an error and an empty reply becomes success.
 */
package myq.sdk.internal.api.guest

import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.ApiCommunicator
import myq.sdk.data.model.account.access_schedule.AccessScheduleItem
import myq.sdk.data.model.communication.method.base.MethodResult
import myq.sdk.external.api.guest.model.GuestApiError
import myq.sdk.internal.api.ApiResult

/**
 * Updates the access schedule of a guest invitation
 */
internal class InvitationScheduleApi(
    private val networkClient: ApiCommunicator = MyQTools.networkClient,
): GuestScheduleApi {
    override fun updateGuestAccess(
        accountId: String,
        invitationId: String,
        scheduleId: String,
        accessScheduleItem: AccessScheduleItem.Schedule,
        callback: (ApiResult<GuestApiError, Unit>) -> Unit
    ) {
        // Goes through the access-schedule update API, not the one addGuestAccess uses.
        networkClient.deviceApi.updateAccessSchedule(
            accountId,
            invitationId,
            scheduleId,
            accessScheduleItem,
        ) { response: MethodResult.Unsuccessful ->
            when (response) {
                is MethodResult.Unsuccessful.Rejected -> {
                    // The server's error code and message pass through unchanged inside a generic
                    // guest error.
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
                    // Empty carries no error, so the update is reported as successful with a Unit
                    // payload.
                    callback(ApiResult.Success(data = Unit))
                }
            }
        }
    }
}
