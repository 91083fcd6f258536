/*
 * Connects the guest-access network service to the SDK's InvitationApi. Each method starts one
 * asynchronous request and turns the network callback into a MethodResult, which it passes to the
 * caller's optional callback. Listing and sending map the response body through
 * InvitationV6Mapper. When that mapping throws, the exception is logged, reported through the
 * crashlytics ResponseCallback and returned as an Error. The other operations have no body: they
 * report Unsuccessful.Empty on success, or Rejected wrapping the failed response or throwable.
 */
package myq.sdk.common.misc.communication.method.v6

import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.model.v6.accountinvitations.AccountInvitations
import com.veldetro.network.framework.model.v6.accountinvitations.CreateAccountInvitationResponseV6Dto
import com.veldetro.network.framework.network.GenericNetworkResponse
import com.veldetro.network.framework.service.api.v6.guest_access.InvitationApi as GuestAccessService
import com.veldetro.utility.helpers.Logger
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.ResponseCallback
import myq.sdk.common.misc.communication.method.v6.api.InvitationApi
import myq.sdk.data.model.account.invitation.AccountInvitation
import myq.sdk.data.model.communication.Communication
import myq.sdk.data.model.communication.method.base.MethodResult
import myq.sdk.data.model.mapper.from_network.v6.AccessScheduleV6Mapper
import myq.sdk.data.model.mapper.from_network.v6.InvitationV6Mapper
import myq.sdk.data.model.mapper.to_network.v6.AccountInvitationMapper
import myq.sdk.data.model.v6.AccountInvitationV6

internal class AccountInvitationMethod @JvmOverloads constructor(
    private val remoteService: GuestAccessService,
    private val accountInvitationMapper: InvitationV6Mapper = InvitationV6Mapper(),
    private val createInvitationMapper: AccountInvitationMapper = AccountInvitationMapper(),
    private val crashlytics: ResponseCallback = MyQTools.crashlytics
) : InvitationApi {

    override fun getInvitations(
        accountId: String,
        callback: ((MethodResult.Result<List<AccountInvitationV6>>) -> Unit)?
    ) {
        remoteService.getInvitations(
            accountId,
            object : RequestCallback<AccountInvitations>() {
                override fun onSuccess(networkResponse: GenericNetworkResponse<AccountInvitations>) {
                    // When callback is null, nothing is mapped, so mapping errors in that case are
                    // never logged or reported.
                    if (callback != null) {
                        // A non-successful response and a successful response with a null body
                        // both end in the Error branch, built from networkResponse.
                        val model = if (networkResponse.wasSuccessful()) networkResponse.model else null
                        val result: MethodResult.Result<List<AccountInvitationV6>> =
                            if (model != null) {
                                try {
                                    // A null accountInvitations yields Success with an empty list,
                                    // not an error. If a single item fails to map, the whole call
                                    // becomes an Error, so no partial list is returned.
                                    MethodResult.Result.Success(model.accountInvitations?.map {
                                        accountInvitationMapper.toInvitation(it)
                                    } ?: listOf())
                                } catch (ex: Exception) {
                                    // Only the two mapper exception types get a specific log line.
                                    // Any other exception is not logged here but is still reported
                                    // and returned as Error.
                                    when (ex) {
                                        is InvitationV6Mapper.InvitationMapperException -> {
                                            Logger.errorMessage("Error on account invitation mapping: ${ex.message}")
                                        }
                                        is AccessScheduleV6Mapper.ScheduleException -> {
                                            Logger.errorMessage("Error on account invitation (access schedule part) mapping: ${ex.message}")
                                        }
                                    }
                                    // The exception is reported before it is wrapped, so the crash
                                    // record holds the original exception.
                                    crashlytics.onException(ex)
                                    MethodResult.Result.Error(Communication.ApiResult(ex))
                                }
                            } else MethodResult.Result.Error(Communication.ApiResult(networkResponse))
                        callback(result)
                    }
                }

                override fun onError(throwable: Throwable) {
                    // Transport failures reach the caller as an Error wrapping the throwable,
                    // without a crashlytics report, unlike mapping failures.
                    callback?.invoke(MethodResult.Result.Error(Communication.ApiResult(throwable)))
                }
            })
    }

    override fun acceptInvitation(
        accountId: String,
        invitationId: String,
        callback: ((MethodResult.Unsuccessful) -> Unit)?
    ) {
        remoteService.deleteInvitation(
            accountId,
            invitationId,
            object : RequestCallback<Void>() {
                override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
                    // With a Void body, success is judged by wasSuccessful alone. Empty means the
                    // operation finished with no failure to report.
                    if (networkResponse.wasSuccessful()) {
                        callback?.invoke(MethodResult.Unsuccessful.Empty)
                    } else callback?.invoke(MethodResult.Unsuccessful.Rejected(Communication.ApiResult(networkResponse)))
                }

                override fun onError(throwable: Throwable) {
                    // Transport errors and rejected responses share the Rejected case. They differ
                    // only in whether ApiResult wraps a throwable or the response.
                    callback?.invoke(MethodResult.Unsuccessful.Rejected(Communication.ApiResult(throwable)))
                }
            })
    }

    override fun declineInvitation(
        accountId: String,
        invitationId: String,
        callback: ((MethodResult.Unsuccessful) -> Unit)?
    ) {
        remoteService.resendInvitation(
            accountId,
            invitationId,
            object : RequestCallback<Void>() {
                override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
                    // The outcome follows the same Empty or Rejected rule as the other body-less
                    // operations.
                    if (networkResponse.wasSuccessful()) {
                        callback?.invoke(MethodResult.Unsuccessful.Empty)
                    } else callback?.invoke(MethodResult.Unsuccessful.Rejected(Communication.ApiResult(networkResponse)))
                }

                override fun onError(throwable: Throwable) {
                    callback?.invoke(MethodResult.Unsuccessful.Rejected(Communication.ApiResult(throwable)))
                }
            })
    }

    override fun sendInvitation(
        accountId: String,
        invitation: AccountInvitation.CreateInvitation,
        callback: ((MethodResult.Result<AccountInvitationV6>) -> Unit)?
    ) {
        // The request body is mapped while the arguments are evaluated, before the service is
        // called. An exception from toNetworkInvitation therefore propagates to the caller
        // synchronously, and no callback is invoked.
        remoteService.sendInvitation(
            accountId,
            createInvitationMapper.toNetworkInvitation(invitation),
            object : RequestCallback<CreateAccountInvitationResponseV6Dto>() {
                override fun onSuccess(networkResponse: GenericNetworkResponse<CreateAccountInvitationResponseV6Dto>) {
                    // As in getInvitations, a null callback skips both mapping and the error
                    // reporting that comes with it.
                    if (callback != null) {
                        val model = if (networkResponse.wasSuccessful()) networkResponse.model else null
                        val result: MethodResult.Result<AccountInvitationV6> =
                            if (model != null) {
                                try {
                                    // The create response is a single DTO, so it is mapped with
                                    // toInvitationSummary rather than mapped item by item.
                                    MethodResult.Result.Success(
                                        accountInvitationMapper.toInvitationSummary(
                                            model
                                        )
                                    )
                                } catch (ex: Exception) {
                                    // The log messages name the create response, which keeps these
                                    // failures apart from listing failures in the logs.
                                    when (ex) {
                                        is InvitationV6Mapper.InvitationMapperException -> {
                                            Logger.errorMessage("Error on account invitation create response mapping: ${ex.message}")
                                        }
                                        is AccessScheduleV6Mapper.ScheduleException -> {
                                            Logger.errorMessage("Error on account invitation create response (access schedule part) mapping: ${ex.message}")
                                        }
                                    }
                                    crashlytics.onException(ex)
                                    // The mapping exception itself becomes the Error payload, so
                                    // the caller cannot tell it apart from a transport throwable
                                    // by type of wrapper alone.
                                    MethodResult.Result.Error(Communication.ApiResult(ex))
                                }
                            } else MethodResult.Result.Error(Communication.ApiResult(networkResponse))
                        callback(result)
                    }
                }

                override fun onError(throwable: Throwable) {
                    callback?.invoke(MethodResult.Result.Error(Communication.ApiResult(throwable)))
                }
            })
    }

    override fun cancelInvitation(
        accountId: String,
        invitationId: String,
        callback: ((MethodResult.Unsuccessful) -> Unit)?
    ) {
        remoteService.cancelInvitation(
            accountId,
            invitationId,
            object : RequestCallback<Void>() {
                override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
                    // A non-successful status becomes Rejected carrying the response, so the
                    // caller can inspect the server's answer.
                    if (networkResponse.wasSuccessful()) {
                        callback?.invoke(MethodResult.Unsuccessful.Empty)
                    } else {
                        callback?.invoke(MethodResult.Unsuccessful.Rejected(Communication.ApiResult(networkResponse)))
                    }
                }

                override fun onError(throwable: Throwable) {
                    // A request that never produced a response reports Rejected with the
                    // throwable. No crash report is made here.
                    callback?.invoke(MethodResult.Unsuccessful.Rejected(Communication.ApiResult(throwable)))
                }
            })
    }
}
