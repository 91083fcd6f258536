/*
 * Builds the list for the home picker and handles selection. On creation it reads the accounts
 * from AccountApi once, puts the current account first and maps each one to an Account row. It
 * appends the manage row only when the user may manage the account. Selecting a row either
 * switches the stored account and emits whether it is shared, or fires the manage event.
 */
package com.veldetro.myq.features.multiuser.select_home

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.SingleLiveEvent
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.MyQUtils
import myq.sdk.data.model.Account
import myq.sdk.external.api.AccountApi

class SelectHomeViewModel(
    private val accountApi: AccountApi
) : ViewModel() {
    private val homesLiveData = MutableLiveData<List<HomeListItem>>()
    private val sharedLiveData = SingleLiveEvent<Boolean>()
    private val manageLiveData = SingleLiveEvent<Void>()

    /**
     * A single instance, always placed after the account rows.
     */
    companion object {
        private val manageHomeItem = HomeListItem.ManageHome(
            icon = R.drawable.ic_icon_settings_material,
            descriptionRes = R.string.Manage_Home
        )
    }

    val homes: LiveData<List<HomeListItem>> get() = homesLiveData
    val shared: LiveData<Boolean> get() = sharedLiveData
    val manageEvent: LiveData<Void> get() = manageLiveData

    // The current account comes first
    private fun sortAccounts(unsorted: List<Account>?): List<Account> {
        // Sorting by the descending boolean puts true first, and sortedWith is stable. With B as
        // the current account, [A, B, C] becomes [B, A, C]. A null list gives an empty one.
        return unsorted?.sortedWith(compareByDescending { it.id == accountApi.accountId }) ?: emptyList()
    }

    private fun toItems(accounts: List<Account>): List<HomeListItem> {
        return accounts.map(HomeListItem.Account::fromAccount)
    }

    fun canManageHome(): Boolean {
        return MyQTools.accountManager.canManageAccount()
    }

    /**
     * Only loadItems calls this, and only init calls loadItems, so the list is never refreshed
     * while this view model lives.
     */
    private fun buildItems(): ArrayList<HomeListItem> {
        val accounts = accountApi.accounts
        val sortedAccounts = sortAccounts(accounts)
        val items = arrayListOf<HomeListItem>().apply {
            addAll(toItems(sortedAccounts))
            if (canManageHome()) {
                add(manageHomeItem)
            }
        }
        return items
    }

    private fun loadItems() {
        val items = buildItems()
        homesLiveData.value = items
    }

    fun selectItem(item: HomeListItem) {
        when (item) {
            is HomeListItem.Account -> {
                val currAccountId = accountApi.accountId
                // Writes only when the id differs, but shared is emitted either way, so the sheet
                // closes on every account tap.
                if (currAccountId != item.accountId) {
                    // accountId is read-only; the userName setter stores the selected account id.
                    accountApi.userName = item.accountId
                }
                sharedLiveData.value = item.isSharedAccount
            }
            is HomeListItem.ManageHome -> {
                manageLiveData.call()
            }
        }
    }

    /**
     * Kotlin runs property initializers and init blocks in order, so this must stay below
     * homesLiveData. Placed above it, loadItems would write to a field not yet initialized.
     */
    init {
        loadItems()
    }

    sealed class HomeListItem {
        data class ManageHome(
            @DrawableRes val icon: Int,
            @StringRes val descriptionRes: Int
        ) : HomeListItem()

        data class Account(
            val imagePath: String?,
            val initials: String,
            val name: String,
            val accountId: String,
            val isSharedAccount: Boolean
        ) : HomeListItem() {
            companion object {
                /**
                 * isSharedAccount is the negation of the account's isCurrentAccount(), and the
                 * initials come from MyQUtils.getInitials applied to the name.
                 */
                fun fromAccount(account: myq.sdk.data.model.Account) = account.run {
                    Account(
                        imagePath = "",
                        initials = MyQUtils.getInitials(name),
                        name = name,
                        accountId = id,
                        isSharedAccount = !isCurrentAccount()
                    )
                }
            }
        }
    }
}
