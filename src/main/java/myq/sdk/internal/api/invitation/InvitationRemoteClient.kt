/*
 * Acts on a single invitation by its id through the scene API: sendInvitation calls deleteContact
 * and removeInvitation calls updateContact. Both expect an Unsuccessful result, where Empty means
 * the request went through and Rejected becomes an InvitationStatusFailure carrying the server's
 * error code and message. Results reach the caller only through the callback.
 */
package myq.sdk.internal.api.invitation

import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.ApiCommunicator
import myq.sdk.common.misc.utils.identity
import myq.sdk.data.model.Invitation
import myq.sdk.data.model.communication.method.base.MethodResult
import myq.sdk.external.api.invitation.model.InvitationStatus
import myq.sdk.internal.api.ApiResult

/**
 * No account store is used, so these requests carry no selected account id and are keyed only by
 * invitation id.
 */
internal class InvitationRemoteClient(
    private val networkClient: ApiCommunicator = MyQTools.networkClient,
) : InvitationMemberApi {

    override fun sendInvitation(
        invitation: Invitation,
        callback: (ApiResult<InvitationStatus, Unit>) -> Unit,
    ) {
        // Only invitation.id is sent; no other field of the Invitation is used by this request.
        networkClient.sceneApi
            .deleteContact(invitation.id) { result ->
                when (result) {
                    is MethodResult.Unsuccessful.Rejected -> {
                        // Unlike the list and installer clients, this keeps the error code, so
                        // callers can tell rejection causes apart.
                        InvitationStatus.InvitationStatusFailure(result.error.errorCode, result.error.errorMessage)
                            .let { error ->
                                callback(ApiResult.Error(error))
                            }
                    }
                    MethodResult.Unsuccessful.Empty -> {
                        callback(ApiResult.Success(Unit))
                    }
                }.identity()
            }
    }

    override fun removeInvitation(
        invitation: Invitation,
        callback: (ApiResult<InvitationStatus, Unit>) -> Unit,
    ) {
        networkClient.sceneApi
            .updateContact(invitation.id) { result ->
                when (result) {
                    is MethodResult.Unsuccessful.Rejected -> {
                        InvitationStatus.InvitationStatusFailure(result.error.errorCode, result.error.errorMessage)
                            .let { errorInfo ->
                                callback(ApiResult.Error(errorInfo))
                            }
                    }
                    // Empty carries no data, so success is reported as Unit.
                    MethodResult.Unsuccessful.Empty -> {
                        callback(ApiResult.Success(Unit))
                    }
                }.identity()
            }
    }
}
