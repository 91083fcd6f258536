/*
 * Drives accepting or declining one guest invitation and reports outcomes as one-shot events
 * through SingleLiveEvent-backed LiveData. The selected invitation is looked up by id at
 * construction and can be replaced by acceptInvitation or denyInvitation just before acting. Each
 * action sets loading, calls the invitation API, and on success refreshes permissions before
 * emitting result events. On failure it maps the error code into an InvitationStatusFailure on the
 * accept or deny error stream. With no invitation selected, both actions do nothing and emit
 * nothing.
 */
package com.veldetro.myq.features.account

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.veldetro.myq.common.SingleLiveEvent
import myq.sdk.data.model.Account
import myq.sdk.data.model.Invitation
import myq.sdk.external.api.AccountApi
import myq.sdk.external.api.AnalyticsApi
import myq.sdk.external.api.InvitationApi
import myq.sdk.external.api.invitation.model.InvitationStatus

class InvitationViewModel(
    private val invitationId: String,
    private val invitationApi: InvitationApi,
    private val tracker: AnalyticsApi,
    private val accountApi: AccountApi
) : ViewModel() {

    private val acceptErrorData = SingleLiveEvent<InvitationStatus>()
    private val denyErrorData = SingleLiveEvent<InvitationStatus>()
    private val acceptedData = SingleLiveEvent<Void?>()
    private val deniedData = SingleLiveEvent<Void?>()
    private val removedData = SingleLiveEvent<Void?>()
    private val loadingData = SingleLiveEvent<Boolean>()

    /**
     * Null when no invitation has this id; then both selected-invitation methods are no-ops until
     * a setter supplies one.
     */
    private var selectedInvitation: Invitation? = accountApi.invitations.firstOrNull {
        it.id == invitationId
    }

    /**
     * Captured once at construction, so later device changes are not reflected in tracking calls.
     */
    private val accountId: String = accountApi.currentDevice.id

    val selectedAccountName: String?
        get() = selectedInvitation?.fromAccount

    val accepted: LiveData<Void?>
        get() = acceptedData

    val denied: LiveData<Void?>
        get() = deniedData

    val removed: LiveData<Void?>
        get() = removedData

    val loading: LiveData<Boolean>
        get() = loadingData

    fun acceptSelectedInvitation() {
        selectedInvitation?.let { invitation ->
            loadingData.value = true
            tracker.guestInvitationTracker.trackInvitationStatus(invitation, accountId)
            invitationApi.resendInvitation(invitation) { result ->
                result.fold(
                    {
                        accountApi.fetchPermissions { _ ->
                            val accountSelected = selectInvitedAccount(accountApi.accounts, invitation)
                            // For example, accounts [A, B] with B matching the invitation emits
                            // accepted; a one-account list emits denied and then removed.
                            if (accountSelected) {
                                acceptedData.call()
                            } else {
                                deniedData.call()
                                removedData.call()
                            }
                            // Cleared only after the permissions fetch returns, so the loading
                            // state spans both network calls.
                            loadingData.value = false
                        }
                    },
                    { errorData ->
                        var errMsg = errorData.code
                        // Code 404.120 becomes a key naming a revoked invitation; any other code
                        // is passed through unchanged.
                        if (errMsg == "404.120") {
                            errMsg = "error_invitation_has_been_revoked_by_inviter"
                        }
                        loadingData.value = false
                        acceptErrorData.value = InvitationStatus.InvitationStatusFailure(errMsg, errorData.message)
                    }
                )
            }
        }
    }

    private fun selectInvitedAccount(list: List<Account>?, invitation: Invitation): Boolean {
        // True only when there are at least two accounts and one has the invitation's accountId;
        // null, empty or single-account lists give false.
        if (list != null && list.size > 1) {
            for (account in list) {
                if (account.id == invitation.accountId) {
                    // Writes the invitation's accountId into accountApi.userName before reporting
                    // success.
                    accountApi.userName = invitation.accountId
                    return true
                }
            }
        }
        return false
    }

    fun acceptInvitation(myInvitation: Invitation) {
        // Overwrites the selection, so later parameterless calls act on this invitation.
        selectedInvitation = myInvitation
        acceptSelectedInvitation()
    }

    fun denySelectedInvitation() {
        selectedInvitation?.let { invitation ->
            loadingData.value = true
            invitationApi.sendInvitation(invitation) { result ->
                result.fold(
                    {
                        // Unlike accept, success here emits denied whatever accounts the
                        // permission refresh returns.
                        accountApi.fetchPermissions { _ ->
                            loadingData.value = false
                            deniedData.call()
                        }
                    },
                    { errorData ->
                        loadingData.value = false
                        var errMsg = errorData.code
                        if (errMsg == "404.120") {
                            errMsg = "error_invitation_has_been_revoked_by_inviter"
                        }
                        denyErrorData.value = InvitationStatus.InvitationStatusFailure(errMsg, errorData.message)
                    }
                )
            }
        }
    }

    fun denyInvitation(myInvitation: Invitation) {
        selectedInvitation = myInvitation
        denySelectedInvitation()
    }

    /**
     * The error streams are exposed as functions rather than properties, unlike the other events.
     */
    fun getAcceptError(): LiveData<InvitationStatus> = acceptErrorData

    fun getDenyError(): LiveData<InvitationStatus> = denyErrorData
}
