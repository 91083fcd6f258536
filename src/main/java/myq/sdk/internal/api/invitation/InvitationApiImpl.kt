/*
 * Carries out invitation actions for an account over the user API and maps each asynchronous
 * MethodResult onto an ApiResult passed to the caller's callback. acceptInvitation sends a
 * CreateInvitation together with the store's selected account id, and on success it returns the
 * server value as an InvitedState. The other three methods forward an account id and an invitation
 * id and report Unit on an empty result. Every failure becomes a GenericInvitationFailure with a
 * code and a message, and only the accept path rewrites codes.
 */
package myq.sdk.internal.api.invitation

import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.ApiCommunicator
import myq.sdk.common.misc.utils.identity
import myq.sdk.data.model.account.invitation.AccountInvitation
import myq.sdk.data.model.communication.method.base.MethodResult
import myq.sdk.external.api.invitation.model.InvitationFailure
import myq.sdk.internal.api.ApiResult
import myq.sdk.internal.api.account.data.AccountDataImpl
import myq.sdk.internal.api.account.data.AccountDataStore
import myq.sdk.internal.api.invitation.model.InvitationState
import myq.sdk.data.model.account.invitation.AccountInvitation.CreateInvitation

internal class InvitationApiImpl(
    private val networkClient: ApiCommunicator = MyQTools.networkClient,
    private val accountDataInteractor: AccountDataStore = AccountDataImpl(),
) : InvitationRequestApi {

    override fun acceptInvitation(
        invitation: AccountInvitation.CreateInvitation,
        callback: (ApiResult<InvitationFailure, InvitationState>) -> Unit,
    ) {
        // Only accept sends the selected account id. Decline, resend and cancel identify the
        // invitation by accountId and invitationId alone.
        networkClient.userApi
            .sendInvitation(
                accountDataInteractor.getSelectedAccountId(),
                invitation,
            ) { result ->
                when (result) {
                    is MethodResult.Result.Success -> {
                        // The success value is wrapped unchanged in InvitedState, so the state
                        // holds whatever the server returned for the sent invitation.
                        callback(ApiResult.Success(InvitationState.InvitedState(result.value)))
                    }
                    is MethodResult.Result.Error -> {
                        // Known return codes become send-error keys, any other code is passed on unchanged
                        val sendErrorCode = when (val returnCode = result.error.errorCode) {
                            "400.100" -> "error_send_invalid_schedule"
                            "400.121" -> "error_send_invite_is_already_exists"
                            "400.122" -> "error_send_guest_is_already_invited"
                            "400.125" -> "error_send_maximum_allowed_guest_count_reached"
                            else -> returnCode
                        }
                        // Example: return code 400.121 yields the key
                        // error_send_invite_is_already_exists, while an unlisted code such as
                        // 500.001 reaches the caller as 500.001; the server message is kept in
                        // both cases.
                        InvitationFailure.GenericInvitationFailure(sendErrorCode, result.error.errorMessage)
                            .let { error ->
                                callback(ApiResult.Error(error))
                            }
                    }
                }
            }
    }

    /**
     * Forwards the Delete request's account and invitation ids to the user API's acceptInvitation
     * call, and passes a rejection's error code through without any mapping.
     */
    override fun declineInvitation(
        invitation: AccountInvitation.Delete,
        callback: (ApiResult<InvitationFailure, Unit>) -> Unit,
    ) {
        // The when is the receiver of identity(), so it is an expression and must cover both
        // Rejected and Empty.
        networkClient.userApi
            .acceptInvitation(invitation.accountId, invitation.invitationId) { result ->
                when (result) {
                    is MethodResult.Unsuccessful.Rejected -> {
                        InvitationFailure.GenericInvitationFailure(result.error.errorCode, result.error.errorMessage)
                            .let { error ->
                                callback(ApiResult.Error(error))
                            }
                    }
                    is MethodResult.Unsuccessful.Empty -> {
                        callback(ApiResult.Success(Unit))
                    }
                }.identity()
            }
    }

    /**
     * Forwards the Extend request's ids to the user API's cancelInvitation call and reports Unit
     * once that call comes back empty.
     */
    override fun resendInvitation(
        invitation: AccountInvitation.Extend,
        callback: (ApiResult<InvitationFailure, Unit>) -> Unit,
    ) {
        networkClient.userApi
            .cancelInvitation(invitation.accountId, invitation.invitationId) { result ->
                when (result) {
                    is MethodResult.Unsuccessful.Rejected -> {
                        InvitationFailure.GenericInvitationFailure(result.error.errorCode, result.error.errorMessage)
                            .let { error ->
                                callback(ApiResult.Error(error))
                            }
                    }
                    is MethodResult.Unsuccessful.Empty -> {
                        callback(ApiResult.Success(Unit))
                    }
                }.identity()
            }
    }

    /**
     * Forwards the UpgradeToCoOwner request's ids to the user API's declineInvitation call. Like
     * the other id-only methods it gets no success payload, so Empty is the success case.
     */
    override fun cancelInvitation(
        invitation: AccountInvitation.UpgradeToCoOwner,
        callback: (ApiResult<InvitationFailure, Unit>) -> Unit,
    ) {
        networkClient.userApi
            .declineInvitation(invitation.accountId, invitation.invitationId) { result ->
                when (result) {
                    is MethodResult.Unsuccessful.Rejected -> {
                        InvitationFailure.GenericInvitationFailure(result.error.errorCode, result.error.errorMessage)
                            .let { error ->
                                callback(ApiResult.Error(error))
                            }
                    }
                    is MethodResult.Unsuccessful.Empty -> {
                        callback(ApiResult.Success(Unit))
                    }

                }.identity()
            }
    }
}
