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
    private val networkClient: ApiCommunicator = MyQTools.getNetworkClient(),
): GuestScheduleApi {
    /**
     * Matches GuestAccessScheduleApi's reply handling, but targets an invitation's schedule rather
     * than an existing guest's.
     */
    override fun updateGuestAccess(
        accountId: String,
        invitationId: String,
        scheduleId: String,
        accessScheduleItem: AccessScheduleItem.Schedule,
        callback: (ApiResult<GuestApiError, Unit>) -> Unit
    ) {
        // Goes through the V6 method API, not the legacy device API.
        networkClient.getV6MethodApi().updateGuestAccess(
            accountId = accountId,
            invitationId = invitationId,
            scheduleId = scheduleId,
            accessSchedule = accessScheduleItem,
        ) { response: MethodResult.Unsuccessful<String> ->
            when (response) {
                is MethodResult.Unsuccessful.Rejected -> {
                    // Rejected replies become a GenericGuestApiError with the server's return code
                    // and message.
                    callback(
                        ApiResult.Error(
                            GuestApiError.GenericGuestApiError(
                                returnCode = response.error.returnCode(),
                                errorMessage = response.error.errorMessage(),
                            )
                        )
                    )
                }
                is MethodResult.Unsuccessful.Empty -> {
                    // Empty means the update was accepted; there is no body, so success carries
                    // Unit.
                    callback(ApiResult.Success(data = Unit))
                }
            }
        }
    }
}
