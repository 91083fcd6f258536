/*
 * Sends an edited schedule for a guest invitation to the invitation schedule service, and reports
 * the outcome through an optional callback. updateAccessSchedule maps the
 * AccessScheduleItem.Schedule with toInvitationScheduleModel. It then passes the result, with the
 * account, invitation and schedule ids, to updateInvitationSchedule along with a
 * ScheduleUpdateCallback.
 */
package myq.sdk.common.misc.communication.method.v6

import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.network.GenericNetworkResponse
import com.veldetro.network.framework.service.api.v6.guest_access.GuestInvitationScheduleApi
import myq.sdk.common.misc.communication.method.v6.api.AccessScheduleUpdateApi
import myq.sdk.data.model.account.access_schedule.AccessScheduleItem
import myq.sdk.data.model.communication.Communication
import myq.sdk.data.model.communication.method.base.MethodResult
import myq.sdk.data.model.mapper.to_network.v6.AccessScheduleMapper

class InvitationScheduleUpdater @JvmOverloads constructor(
    private val remoteService: GuestInvitationScheduleApi,
    private val accessScheduleItemCreateUpdateMapper: AccessScheduleMapper = AccessScheduleMapper()
) : AccessScheduleUpdateApi {

    /**
     * Turns the body-less reply into a MethodResult.Unsuccessful: Empty.EMPTY when the status is
     * successful, otherwise Rejected wrapping either the failed response or the throwable from a
     * request error. With a null callback the outcome is ignored.
     */
    private class ScheduleUpdateCallback(
        private val callback: ((MethodResult.Unsuccessful) -> Unit)?
    ) : RequestCallback<Void>() {
        override fun onError(throwable: Throwable) {
            callback?.invoke(MethodResult.Unsuccessful.Rejected(Communication.ApiResult(throwable)))
        }

        override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
            if (networkResponse.isSuccessful) {
                callback?.invoke(MethodResult.Unsuccessful.Empty.EMPTY)
            } else {
                callback?.invoke(MethodResult.Unsuccessful.Rejected(Communication.ApiResult(networkResponse)))
            }
        }
    }

    /**
     *  Update existing guest invitation schedule
     */
    override fun updateAccessSchedule(
        accountId: String,
        invitationId: String,
        scheduleId: String,
        accessScheduleItem: AccessScheduleItem.Schedule,
        callback: ((MethodResult.Unsuccessful) -> Unit)?
    ) {
        // The mapping runs before the request is made and is not caught, so a mapper exception
        // reaches the caller of updateAccessSchedule instead of the callback.
        remoteService.updateInvitationSchedule(
            accountId,
            invitationId,
            scheduleId,
            accessScheduleItemCreateUpdateMapper.toInvitationScheduleModel(accessScheduleItem),
            ScheduleUpdateCallback(callback)
        )
    }

}
