/*
 * Pairs an account id with an AccountRole for that account.
 */
package myq.sdk.data.model.v6

import myq.sdk.data.model.AccountRole

data class MyAccountAccessV6(
    val accountId: String,
    val accountRole: AccountRole
)
