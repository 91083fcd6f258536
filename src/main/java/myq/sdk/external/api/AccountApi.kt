/*
 * Declares the account API that joins AccountApi2 and ClientApi into one interface, together with
 * the update kinds that account listeners receive.
 */
package myq.sdk.external.api

import myq.sdk.data.model.Account
import myq.sdk.data.model.Invitation
import myq.sdk.data.model.UserProfile

interface AccountApi : AccountApi2, ClientApi {

    /**
     * Changes of account data delivered to account listeners
     */
    sealed class AccountUpdate {
        class ProfileUpdate(val profile: UserProfile) : AccountUpdate()
        class AccountsUpdate(val accounts: List<Account>) : AccountUpdate()
        /**
         * RemoteAccountApi sends this one, wrapped in a single-element set, after a successful
         * primary-device fetch.
         */
        class SingleAccountUpdate(val account: Account) : AccountUpdate()
        class InvitationsUpdate(val invitations: List<Invitation>) : AccountUpdate()
        class FlagUpdate(val enabled: Boolean) : AccountUpdate()
    }

}
