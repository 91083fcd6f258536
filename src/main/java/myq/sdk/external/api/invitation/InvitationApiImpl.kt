package myq.sdk.external.api.invitation

import myq.sdk.data.model.Invitation
import myq.sdk.data.model.account.invitation.AccountInvitation
import myq.sdk.external.api.InvitationApi
import myq.sdk.external.api.invitation.model.InvitationFailure
import myq.sdk.external.api.invitation.model.InvitationStatus
import myq.sdk.external.api.model.ApiResult
import myq.sdk.internal.api.ApiResult as InteractorResult
import myq.sdk.internal.api.invitation.InvitationListApi
import myq.sdk.internal.api.invitation.InvitationMemberApi
import myq.sdk.internal.api.invitation.InvitationRemoteClient
import myq.sdk.internal.api.invitation.InvitationRequestApi
import myq.sdk.internal.api.invitation.InvitationListClient
import myq.sdk.internal.api.invitation.model.InvitationState
import myq.sdk.internal.api.utils.deliverResult
import myq.sdk.data.model.account.invitation.AccountInvitation.CreateInvitation

/**
 * Implementation of the `InvitationApi` interface.
 *
 * Bridges the external public API with internal interactors, delivering
 * success or failure results via callbacks.
 */
class InvitationApiImpl(
    private val myAccountInvitationInteractor: InvitationListApi =
        InvitationListClient(),

    private val myAccountInvitationActionInteractor: InvitationMemberApi =
        InvitationRemoteClient(),

    private val accountInvitationInteractor: InvitationRequestApi =
        myq.sdk.internal.api.invitation.InvitationApiImpl()
) : InvitationApi {


    /**
     * Every method here returns at once. The outcome arrives only through callback, after
     * deliverResult converts the interactor's InteractorResult into an ApiResult.
     */
    override fun acceptInvitation(
        invitation: AccountInvitation.CreateInvitation,
        callback: (ApiResult<InvitationFailure, InvitationState>) -> Unit
    ) {
        // Accept is the only call whose success carries a value, the resulting InvitationState.
        // The others succeed with Unit.
        accountInvitationInteractor.acceptInvitation(
            invitation, { it.deliverResult(callback) }
        )
    }

    override fun sendInvitation(
        invitation: Invitation,
        callback: (ApiResult<InvitationStatus, Unit>) -> Unit
    ) {
        // Plain Invitation requests go to the member client and fail with InvitationStatus.
        // AccountInvitation variants go to accountInvitationInteractor and fail with
        // InvitationFailure.
        myAccountInvitationActionInteractor.sendInvitation(invitation, { it.deliverResult(callback) })
    }

    override fun resendInvitation(
        invitation: Invitation,
        callback: (ApiResult<InvitationStatus, Unit>) -> Unit
    ) {
        myAccountInvitationActionInteractor.removeInvitation(invitation, { it.deliverResult(callback) })
    }

    override fun declineInvitation(
        invitation: AccountInvitation.Delete,
        callback: (ApiResult<InvitationFailure, Unit>) -> Unit
    ) {
        // No check is made here, so the Delete reaches the interactor exactly as given.
        accountInvitationInteractor.declineInvitation(invitation, { it.deliverResult(callback) })
    }

    override fun revokeInvitation(
        invitation: AccountInvitation.Extend,
        callback: (ApiResult<InvitationFailure, Unit>) -> Unit
    ) {
        accountInvitationInteractor.resendInvitation(invitation, { it.deliverResult(callback) })
    }

    override fun deleteInvitation(
        invitation: AccountInvitation.UpgradeToCoOwner,
        callback: (ApiResult<InvitationFailure, Unit>) -> Unit
    ) {
        val continuation: (InteractorResult<InvitationFailure, Unit>) -> Unit = { res ->
            res.deliverResult(callback)
        }

        accountInvitationInteractor.cancelInvitation(
            invitation, continuation
        )
    }
}
