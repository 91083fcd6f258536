/*
 * Exposes an account's name and whether it is not the current account.
 */
package com.veldetro.myq.main

import myq.sdk.data.model.Account

class ActiveAccountInfo(private val activeAccount: Account) {
    val accountName: String
        get() = activeAccount.name

    val isNotCurrentAccount: Boolean
        get() = !activeAccount.isCurrentAccount()
}
