/*
 * Lists and removes the guests of an account through the guest service, and turns network replies
 * into MethodResult values for optional callbacks. getLocations fetches guests with getGuests, and
 * GuestsListCallback maps each entry of accountUsers into an AccountGuestV6. updateLocation calls
 * removeGuest, and DeleteCallback reports Empty.EMPTY on success or Rejected on failure. Mapping
 * failures are logged, sent to crashlytics.onException and returned as Error. The callback
 * therefore receives either the complete list or an error, never a partial list.
 */
package myq.sdk.common.misc.communication.method.v6

import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.model.v6.accountguests.AccountGuests
import com.veldetro.network.framework.network.GenericNetworkResponse
import com.veldetro.network.framework.service.api.v6.guest_access.GuestApi
import com.veldetro.utility.helpers.Logger
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.ResponseCallback
import myq.sdk.common.misc.communication.method.v6.api.LocationApi
import myq.sdk.data.model.communication.Communication
import myq.sdk.data.model.communication.method.base.MethodResult
import myq.sdk.data.model.mapper.from_network.v6.AccessScheduleV6Mapper
import myq.sdk.data.model.mapper.from_network.v6.GuestV6Mapper
import myq.sdk.data.model.v6.AccountGuestV6

@SuppressWarnings("TooGenericExceptionCaught")
internal class AccountGuestManager @JvmOverloads constructor(
    private val remoteService: GuestApi,
    private val accountGuestV6DtoMapper: GuestV6Mapper = GuestV6Mapper(),
    private val crashlytics: ResponseCallback = MyQTools.crashlytics
) : LocationApi {

    /**
     *  Get the list of guests
     */
    override fun getLocations(
        accountId: String,
        callback: ((MethodResult.Result<List<AccountGuestV6>>) -> Unit)?
    ) {
        remoteService.getGuests(accountId, GuestsListCallback(callback))
    }

    /**
     * Declared inner so it can reach the outer mapper and the crashlytics field.
     */
    private inner class GuestsListCallback(
        private val callback: ((MethodResult.Result<List<AccountGuestV6>>) -> Unit)?
    ) : RequestCallback<AccountGuests>() {

        override fun onError(throwable: Throwable) {
            callback?.invoke(MethodResult.Result.Error(Communication.ApiResult(throwable)))
        }

        /**
         * Three failure paths each give Result.Error: an unsuccessful status, a successful status
         * with a null model, and an exception thrown while mapping.
         */
        override fun onSuccess(networkResponse: GenericNetworkResponse<AccountGuests>) {
            callback?.invoke(
                if (networkResponse.isSuccessful) {
                    networkResponse.model?.let { model ->
                        try {
                            // A null accountUsers gives an empty list, so a reply without that
                            // field reports Success with no guests rather than an error; three
                            // users map to a three-element list in the same order.
                            val list = model.accountUsers?.map {
                                accountGuestV6DtoMapper.toGuest(it)
                            } ?: listOf()
                            MethodResult.Result.Success(list)
                        } catch (e: Exception) {
                            // Only the three listed mapper exceptions get a specific log line; any
                            // other exception skips logging but still reaches crashlytics and the
                            // Error result.
                            when (e) {
                                is GuestV6Mapper.GuestMapperException ->
                                    Logger.errorMessage("Error on account guests mapping: ${e.message}")
                                is AccessScheduleV6Mapper.ScheduleException.UnsupportedScheduleType ->
                                    Logger.errorMessage(
                                        "Error on account guests mapping (unsupported access schedule type): ${e.message}")
                                is AccessScheduleV6Mapper.ScheduleException.UnsupportedRecurringType ->
                                    Logger.errorMessage(
                                        "Error on account guests mapping (unsupported access schedule recurring type): ${e.message}")
                            }
                            crashlytics.onException(e)
                            MethodResult.Result.Error(Communication.ApiResult(e))
                        }
                    } ?: MethodResult.Result.Error(Communication.ApiResult(networkResponse))
                } else {
                    MethodResult.Result.Error(Communication.ApiResult(networkResponse))
                }
            )
        }
    }

    /**
     * Not inner, unlike GuestsListCallback, because it uses no state from the outer class.
     */
    private class DeleteCallback(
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
     *  Delete a guest.
     */
    override fun updateLocation(
        accountId: String,
        accountGuestId: String,
        callback: ((MethodResult.Unsuccessful) -> Unit)?
    ) {
        // Removes the guest named by accountGuestId; the reply carries no body, so only the status
        // decides the result.
        remoteService.removeGuest(accountId, accountGuestId, DeleteCallback(callback))
    }
}
