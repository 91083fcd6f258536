package myq.sdk.common.misc.communication.method.v6

import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.model.v6.myaccountinvitations.MyAccountInvitationsV6Dto
import com.veldetro.network.framework.network.GenericNetworkResponse
import com.veldetro.network.framework.service.api.v6.guest_access.MyInvitationApi
import com.veldetro.utility.helpers.Logger
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.ResponseCallback
import myq.sdk.common.misc.communication.method.v6.api.ContactApi
import myq.sdk.data.model.communication.Communication
import myq.sdk.data.model.communication.method.base.MethodResult
import myq.sdk.data.model.mapper.from_network.v6.AccessScheduleV6Mapper
import myq.sdk.data.model.mapper.from_network.v6.MyAccountInvitationMapper
import myq.sdk.data.model.v6.MyAccountInvitationV6

/**
 * MyQ SDK : Guest invitation part of communicator methods.
 *
 * <p>MyQ SDK : Provides functionality for the guest management.</p>
 *
 * @property remoteService Pointer to a accepted type of REST methods.
 * @property myAccountInvitationV6DtoMapper Modifier for guests data.
 * @property crashlytics Picker to a crash reporter.
 *
 * @constructor Creates a guest invitation part of communicator methods instance to operate with guest invitation flow.
 *
 * @see ContactApi
 */
internal class GuestInvitationMethod @JvmOverloads constructor(
    private val remoteService: MyInvitationApi,
    private val myAccountInvitationV6DtoMapper: MyAccountInvitationMapper = MyAccountInvitationMapper(),
    private val crashlytics: ResponseCallback = MyQTools.crashlytics
): ContactApi {


    /**
     * Rejects the invitation on the server. The caller gets Empty.EMPTY on success or Rejected
     * otherwise, and a null callback means the outcome is dropped.
     */
    override fun deleteContact(invitationId: String, callback: ((MethodResult.Unsuccessful) -> Unit)?) {
        remoteService.rejectInvitation(invitationId, AcceptCallback(callback))
    }

    override fun getContacts(callback: ((MethodResult.Result<List<MyAccountInvitationV6>>) -> Unit)?) {
        remoteService.getMyInvitations(InvitationsCallback(callback, this))
    }

    /**
     * Accepts the invitation. DeclineCallback maps results exactly as AcceptCallback does, so the
     * caller sees the same Empty.EMPTY or Rejected outcomes.
     */
    override fun updateContact(invitationId: String, callback: ((MethodResult.Unsuccessful) -> Unit)?) {
        remoteService.acceptInvitation(invitationId, DeclineCallback(callback))
    }



    /**
     * Helper callback to process guest invitation answer requests.
     * @param callback User callback which will process operated by remote service json server response.
     * @property callback User callback which will process operated by remote service json server response.
     *
     * @see RequestCallback Basic abstract class for a request callback.
     */
    class DeclineCallback(
        private val callback: ((MethodResult.Unsuccessful) -> Unit)?
    ): RequestCallback<Void>(){

        /**
         * Reached when no HTTP response arrived, so the Rejected result wraps the throwable
         * instead of a response.
         */
        override fun onError(throwable: Throwable) {
            callback?.invoke(MethodResult.Unsuccessful.Rejected(Communication.ApiResult(throwable)))
        }

        /**
         * The Void body is never read; only the HTTP status decides. Empty.EMPTY is the success
         * signal for these body-less calls.
         */
        override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
            if (networkResponse.isSuccessful){
                callback?.invoke(MethodResult.Unsuccessful.Empty.EMPTY)
            }
            else {
                callback?.invoke(MethodResult.Unsuccessful.Rejected(Communication.ApiResult(networkResponse)))
            }
        }
    }



    /**
     * Helper callback to process guest invitation answer requests.
     * @param callback User callback which will process operated by remote service json server response.
     * @property callback User callback which will process operated by remote service json server response.
     *
     * @see RequestCallback Basic abstract class for a request callback.
     */
    class AcceptCallback(
        private val callback: ((MethodResult.Unsuccessful) -> Unit)?
    ): RequestCallback<Void>(){

        override fun onError(throwable: Throwable) {
            callback?.invoke(MethodResult.Unsuccessful.Rejected(Communication.ApiResult(throwable)))
        }

        override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
            if (networkResponse.isSuccessful){
                callback?.invoke(MethodResult.Unsuccessful.Empty.EMPTY)
            }
            else {
                callback?.invoke(MethodResult.Unsuccessful.Rejected(Communication.ApiResult(networkResponse)))
            }
        }
    }



    /**
     * Callback which will process answer operated by remote service json server for guest invitations request.
     * @param callback User callback which will process result of guest invitation data.
     * @param method Link to proceed result mapping and error processing.
     * @property callback User callback which will process result of guest invitation data.
     * @property method Link to proceed result mapping and error processing.
     *
     * @see RequestCallback Basic abstract class for a request callback.
     */
    class InvitationsCallback(
        private val callback: ((MethodResult.Result<List<MyAccountInvitationV6>>) -> Unit)?,
        private val method: GuestInvitationMethod
    ): RequestCallback<MyAccountInvitationsV6Dto>(){

        override fun onError(throwable: Throwable) {
            callback?.invoke(MethodResult.Result.Error(Communication.ApiResult(throwable)))
        }

        /**
         * With a null callback nothing is mapped, so mapping failures are neither logged nor
         * reported to crashlytics.
         */
        override fun onSuccess(networkResponse: GenericNetworkResponse<MyAccountInvitationsV6Dto>) {
            callback?.let { callback ->
                val result = if (networkResponse.isSuccessful){
                    val model = networkResponse.model
                    if (model != null){
                        try {
                            // A null invitation list in a successful response becomes an empty
                            // Success list, so "none" and "absent" look the same to callers.
                            val data = model.myAccountInvitations?.map {
                                method.myAccountInvitationV6DtoMapper.toInvitation(it)
                            }.orEmpty()
                            MethodResult.Result.Success(data)
                        } catch (exception: Exception){
                            // Any entry that fails to map fails the whole list; there is no
                            // partial result. Only the two mapper exception types are logged, but
                            // every exception is still reported and returned as Error.
                            when(exception){
                                is MyAccountInvitationMapper.MappingException ->
                                    Logger.errorMessage(
                                        message = "Error on my my account invitation mapping: ${exception.message}")
                                is AccessScheduleV6Mapper.ScheduleException ->
                                    Logger.errorMessage(
                                        message = "Error on my my account invitation (access schedule part) mapping: ${exception.message}")
                            }
                            method.crashlytics.onException(exception)
                            MethodResult.Result.Error(Communication.ApiResult(exception))
                        }
                    }
                    else {
                        // A successful status with no body still counts as an Error, carrying the
                        // response.
                        MethodResult.Result.Error(Communication.ApiResult(networkResponse))
                    }
                }
                else {
                    MethodResult.Result.Error(Communication.ApiResult(networkResponse))
                }
                callback.invoke(result)
            }
        }
    }
}
