/*
 * Holds the invitations the dashboard should show and signals whether to open the pending-invites
 * flow or the empty state. The list comes from AccountApi.invitations, with expired entries and
 * ids in dismissedPendingInvites removed; refreshPendingList and hasPendingInvites both read that
 * set. After startListening, every account change republishes the list until stopListening
 * unregisters it. checkPendingInvites fetches data first, then fires at most one of two one-shot
 * events.
 */
package com.veldetro.myq.features.multiuser.invitation.dashboard

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.veldetro.myq.common.SingleLiveEvent
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.helpers.DateUtils
import myq.sdk.data.model.Invitation
import myq.sdk.external.api.AccountApi
import myq.sdk.external.api.DeviceApi
import myq.sdk.external.api.account.AccountEvents

class PendingInvitesViewModel(
    private val accountApi: AccountApi = ApiRegistry.accountApi,
    private val deviceApi: DeviceApi = ApiRegistry.getDeviceApi(),
    private val accountChangesObservable: AccountEvents = ApiRegistry.accountChangesObservable,
    val dismissedPendingInvites: MutableSet<String> = mutableSetOf(),
) : ViewModel(), AccountEvents.AccountListener {

    private val _pendingInvites = MutableLiveData<List<Invitation>>()
    val pendingInvites: LiveData<List<Invitation>> = _pendingInvites
    /**
     * The events carry no payload; only their firing matters.
     */
    val pendingInvitesEvent = SingleLiveEvent<Void>()
    val noPendingEvent = SingleLiveEvent<Void>()

    fun startListening() {
        accountChangesObservable.addListener(this)
    }

    override fun onItemsChanged(dataSet: Set<AccountApi.AccountUpdate>) {
        refreshPendingList()
    }

    fun stopListening() {
        accountChangesObservable.removeListener(this)
    }

    fun fetchAccountsAndRefresh() {
        accountApi.fetchPermissions { refreshPendingList() }
    }

    fun dismissInvite(myInvitation: Invitation) {
        // This does not refresh, so the invitation stays in pendingInvites until
        // refreshPendingList runs again.
        dismissedPendingInvites.add(myInvitation.id)
    }

    fun suppressInvite(myInvitation: Invitation) {
        dismissedPendingInvites.add(myInvitation.id)
    }

    fun dismissInviteAndRefresh(myInvitation: Invitation) {
        dismissedPendingInvites.add(myInvitation.id)
        refreshPendingList()
    }

    private fun emitPendingInviteEvent() {
        // There is no else branch: if devices exist, neither event fires.
        when {
            hasPendingInvites() -> pendingInvitesEvent.call()
            deviceApi.getAllDevices().isEmpty() -> noPendingEvent.call()
        }
    }


    fun refreshPendingList() {
        // For example, three invitations with one expired and one dismissed publish a one-item
        // list.
        val pendingInvites = accountApi.invitations
            .filter { !DateUtils.isPast(it.expirationDate) }
            .filter { !dismissedPendingInvites.contains(it.id) }

        _pendingInvites.value = pendingInvites
    }

    fun checkPendingInvites() {
        if (accountApi.accounts.isNotEmpty()) {
            // The user's invitations are loaded first: the accounts alone don't bring them.
            accountApi.fetchDeviceList { emitPendingInviteEvent() }
        } else {
            accountApi.fetchPermissions {
                emitPendingInviteEvent()
            }
        }
    }

    fun hasPendingInvites(): Boolean {
        // This is true only when there are no devices, at least one account, and at least one
        // unexpired, undismissed invitation.
        return deviceApi.getAllDevices().isEmpty() &&
                accountApi.invitations
                    .filter { !DateUtils.isPast(it.expirationDate) }
                    .filter { !dismissedPendingInvites.contains(it.id) }
                    .isNotEmpty() &&
                accountApi.accounts.isNotEmpty()
    }
}
