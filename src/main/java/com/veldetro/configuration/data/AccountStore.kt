/*
 * Holds user accounts in memory keyed by id, plus a current account that is set separately and is
 * not cleared when its account is removed.
 */
package com.veldetro.configuration.data

import com.veldetro.configuration.data.models.UserAccount

class AccountStore {
    private val accounts = mutableMapOf<String, UserAccount>()
    var currentAccount: UserAccount? = null


    /**
     * Ids are random per instance, so adding another instance with equal credentials makes a
     * second entry rather than replacing one.
     */
    fun addAccount(userAccount: UserAccount) {
        accounts[userAccount.id] = userAccount
    }

    fun findAccount(id: String): UserAccount? = accounts[id]

    fun getAccounts(): List<UserAccount> {
        return accounts.values.toList()
    }

    fun removeAccount(userAccount: UserAccount) {
        if (accounts.containsKey(userAccount.id)) {
            accounts.remove(userAccount.id)
        }
    }

    fun removeAccounts(userAccounts: List<UserAccount>) {
        userAccounts.forEach { this.removeAccount(it) }
    }
}
