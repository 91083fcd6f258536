/*
 * Shows the UI a list of invitations that have not yet expired, along with one-shot loading,
 * has-accounts and no-accounts flags. start() sets the flags to a loading state, registers this
 * view model as a listener on both event sources, and then asks the account API to fetch the
 * device list. Updates come back through onItemsChanged, which sorts, filters and maps each
 * invitation update and clears loading. onCleared removes the listener from both sources.
 */
package com.veldetro.myq.features.account

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.veldetro.myq.common.SingleLiveEvent
import myq.sdk.common.misc.helpers.DateUtils
import myq.sdk.data.model.Invitation
import myq.sdk.external.api.AccountApi
import myq.sdk.external.api.account.AccountEvents

class AccountListViewModel(
    private val accountChangesObservable: AccountEvents,
    private val profileChangesObservable: AccountEvents,
    private val account: AccountApi
) : ViewModel(), AccountEvents.AccountListener {

    private val _accounts = SingleLiveEvent<List<InvitationItem>>()
    private val _loading = SingleLiveEvent<Boolean>()
    private val _hasAccounts = SingleLiveEvent<Boolean>()
    private val _noAccounts = SingleLiveEvent<Boolean>()

    val accounts: LiveData<List<InvitationItem>>
        get() = _accounts

    val loading: LiveData<Boolean>
        get() = _loading

    val hasAccounts: LiveData<Boolean>
        get() = _hasAccounts

    val noAccounts: LiveData<Boolean>
        get() = _noAccounts

    /**
     * Drops every invitation whose expiration date DateUtils reports as past and copies the rest,
     * in input order, into InvitationItem; an empty or all-expired input gives an empty list.
     */
    private fun mapAccounts(list: List<Invitation>) = list
        .filter { !DateUtils.isPast(it.expirationDate) }
        .map {
            InvitationItem(
                it.fromAccount,
                it.ownerFullName,
                it.expirationDate,
                it.id
            )
        }

    /**
     * Runs before the listeners are registered, so the UI shows loading with both the list state
     * and the empty state hidden.
     */
    private fun startLoading() {
        _loading.setValue(true)
        _noAccounts.setValue(false)
        _hasAccounts.setValue(false)
    }

    private fun unsubscribe() {
        accountChangesObservable.removeListener(this)
        profileChangesObservable.removeListener(this)
    }

    /**
     * Only InvitationsUpdate entries are acted on, and any other update type is ignored. If a set
     * holds several invitation updates, each one overwrites the flags in turn, so the last one
     * wins. When nothing survives the filter, _accounts is not set, and only noAccounts signals
     * the empty case.
     */
    override fun onItemsChanged(dataSet: MutableSet<out AccountApi.AccountUpdate>) {
        dataSet.forEach {
            if (it is AccountApi.AccountUpdate.InvitationsUpdate) {
                val mappedAccounts = mapAccounts(it.invitations.sortedWith(NewestFirstComparator()))
                _loading.setValue(false)
                if (mappedAccounts.isNotEmpty()) {
                    _hasAccounts.setValue(true)
                    _noAccounts.setValue(false)
                    _accounts.setValue(mappedAccounts)
                } else {
                    _noAccounts.setValue(true)
                    _hasAccounts.setValue(false)
                }
            }
        }
    }

    fun start() {
        startLoading()
        accountChangesObservable.addListener(this)
        profileChangesObservable.addListener(this)
        // The fetch callback discards its result, so data reaches this view model only through the
        // listeners registered just above.
        account.fetchDeviceList { }
    }

    override fun onCleared() {
        super.onCleared()
        unsubscribe()
    }

    /**
     * Sorts by expiration timestamp in descending order by swapping the operands. An invitation at
     * 2000 ms compared with one at 1000 ms gives compareValues(1000, 2000), which is negative, so
     * the later one sorts first.
     */
    private class NewestFirstComparator : Comparator<Invitation> {
        override fun compare(o1: Invitation, o2: Invitation): Int =
            compareValues(o2.expirationDate.time, o1.expirationDate.time)
    }
}
