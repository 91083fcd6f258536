/*
 * Sends an edited schedule for an account guest to the guest access schedule service, and reports
 * the outcome through an optional callback. saveAccessSchedule converts the
 * AccessScheduleItem.Schedule into the network model with the to-network mapper. It then passes
 * that model, the three ids and an UpdateCallback to updateGuestAccessSchedule. UpdateCallback
 * turns the asynchronous reply into a MethodResult.Unsuccessful: Empty.EMPTY for a successful
 * response, or Rejected wrapping the response or the thrown error.
 */
package myq.sdk.common.misc.communication.method.v6

import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.network.GenericNetworkResponse
import com.veldetro.network.framework.service.api.v6.guest_access.GuestAccessScheduleApi
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.ResponseCallback
import myq.sdk.common.misc.communication.method.v6.api.AccessScheduleApi
import myq.sdk.data.model.account.access_schedule.AccessScheduleItem
import myq.sdk.data.model.communication.Communication
import myq.sdk.data.model.communication.method.base.MethodResult
import myq.sdk.data.model.mapper.from_network.v6.AccessScheduleV6Mapper
import myq.sdk.data.model.mapper.to_network.v6.AccessScheduleMapper

class AccessScheduleUpdater @JvmOverloads constructor(
    private val remoteService: GuestAccessScheduleApi,
    private val accessScheduleV6DtoMapper: AccessScheduleV6Mapper = AccessScheduleV6Mapper(),
    private val accessScheduleItemCreateUpdateMapper: AccessScheduleMapper = AccessScheduleMapper(),
    private val crashlytics: ResponseCallback = MyQTools.crashlytics
) : AccessScheduleApi {

    /**
     * Wraps the caller's callback; when that callback is null, every outcome is dropped without
     * notice.
     */
    private class UpdateCallback(
        private val callback: ((MethodResult.Unsuccessful) -> Unit)?
    ) : RequestCallback<Void>() {
        override fun onError(throwable: Throwable) {
            callback?.invoke(MethodResult.Unsuccessful.Rejected(Communication.ApiResult(throwable)))
        }

        override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
            // A response can arrive with a failure status, so onSuccess checks isSuccessful
            // instead of treating arrival as success.
            if (networkResponse.isSuccessful) {
                callback?.invoke(MethodResult.Unsuccessful.Empty.EMPTY)
            } else {
                callback?.invoke(MethodResult.Unsuccessful.Rejected(Communication.ApiResult(networkResponse)))
            }
        }
    }

    /**
     *  Update the schedule
     */
    override fun saveAccessSchedule(
        accountId: String,
        accountGuestId: String,
        accessScheduleId: String,
        accessScheduleItem: AccessScheduleItem.Schedule,
        callback: ((MethodResult.Unsuccessful) -> Unit)?
    ) {
        // The mapping runs before the request and is not caught, so an exception from
        // toGuestScheduleModel propagates to the caller of saveAccessSchedule instead of reaching
        // the callback.
        remoteService.updateGuestAccessSchedule(
            accountId,
            accountGuestId,
            accessScheduleId,
            accessScheduleItemCreateUpdateMapper.toGuestScheduleModel(accessScheduleItem),
            UpdateCallback(callback)
        )
    }
}
