/*
 * Runs account fetches through an AccountRemoteApi interactor and passes successful results on to
 * registered listeners. Each fetch first hands the result to the caller's callback via
 * deliverResult. Only on success does it then notify every listener with a set of AccountUpdate.
 * Listeners are kept in a CopyOnWriteArraySet, so adding the same listener twice stores it once,
 * and registration may change while a notification loop runs.
 */
package myq.sdk.external.api.account.remote

import java.util.concurrent.CopyOnWriteArraySet
import myq.sdk.data.model.Account
import myq.sdk.data.model.Invitation
import myq.sdk.external.api.AccountApi.AccountUpdate
import myq.sdk.external.api.AccountApi2
import myq.sdk.external.api.account.AccountEvents.AccountListener
import myq.sdk.external.api.model.ApiError
import myq.sdk.external.api.model.ApiResult
import myq.sdk.internal.api.account.remote.AccountRemoteApi
import myq.sdk.internal.api.account.remote.AccountRemoteInteractor
import myq.sdk.internal.api.utils.deliverResult

class RemoteAccountApi(
    private val accountInteractor: AccountRemoteApi = AccountRemoteInteractor()
) : AccountApi2 {

    private val listeners = CopyOnWriteArraySet<AccountListener>()


    override fun fetchDeviceList(callback: ((ApiResult<ApiError, List<Invitation>>) -> Unit)?) {
        accountInteractor.fetchUsers {
            // Only this fetch takes an optional callback; listeners are still notified when it is
            // null.
            if (callback != null) {
                it.deliverResult(callback)
            }

            it.onSuccess { items ->
                for (listener in listeners) {
                    // Each listener gets its own one-element set that wraps the whole invitation
                    // list.
                    listener.onItemsChanged(setOf(AccountUpdate.InvitationsUpdate(items)))
                }
            }
        }
    }

    override fun addListener(listener: AccountListener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: AccountListener) {
        listeners.remove(listener)
    }

    override fun fetchPrimaryDevice(callback: (ApiResult<ApiError, Account>) -> Unit) {
        accountInteractor.fetchLocation {
            it.deliverResult(callback)

            it.onSuccess { items ->
                for (listener in listeners) {
                    listener.onItemsChanged(setOf(AccountUpdate.SingleAccountUpdate(items)))
                }
            }
        }
    }

    override fun fetchPermissions(callback: (ApiResult<ApiError, Set<AccountUpdate>>) -> Unit) {
        accountInteractor.fetchSharedDevices {
            it.deliverResult(callback)

            it.onSuccess { items ->
                for (listener in listeners) {
                    // The interactor already yields a set of updates, which is passed to listeners
                    // unchanged.
                    listener.onItemsChanged(items)
                }
            }
        }
    }

    override fun changePassword(homeName: String, callback: (ApiResult<ApiError, Unit>) -> Unit) {
        // Forwards homeName to inviteUser and notifies no listeners, on success or on failure.
        accountInteractor.inviteUser(homeName) {
            it.deliverResult(callback)
        }
    }

}
