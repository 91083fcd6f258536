/*
 * Signs the user out by clearing notifications, account data, Bluetooth connections, cookies and
 * other stored state, then revoking the refresh secret on the server. completeSignOut runs on both
 * the success and failure callbacks of the revoke call, so the caller's callback fires either way.
 */
package myq.sdk.internal.api.auth

import android.app.Activity
import android.webkit.CookieManager
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.features.notifications.NotificationHelper
import myq.sdk.external.api.ActivityNavigator

class SignOutInteractor(
    private val salesforceApi: ActivityNavigator = ApiRegistry.salesforceApi
) {
    fun signOut(unregisterClazz: Class<out Activity>, callback: () -> Unit) {
        NotificationHelper().resetNotifications()
        MyQTools.preferenceHelper.setUnregisteredFromOldAzureHub(false)
        MyQTools.accountManager.clear()
        MyQTools.bluetoothDeviceManager.disconnectAll()
        MyQTools.tealiumCDPTool.reset()
        salesforceApi.optOut(unregisterClazz) { }

        // Clear cookies
        CookieManager.getInstance().removeAllCookies(null)

        // Sign-out completes whether the request succeeds or fails
        MyQTools.networkClient.identityAuthMethod.revokeToken(
            MyQTools.preferenceHelper.getRefreshSecret(),
            {
                completeSignOut(callback)
            },
            {
                completeSignOut(callback)
            }
        )
    }

    /**
     * The callback runs before preferences are reset, so it can still read stored values. The
     * reset comes last because the refresh secret passed to revokeToken is read from those
     * preferences.
     */
    private fun completeSignOut(callback: () -> Unit) {
        callback()
        MyQTools.preferenceHelper.reset()
    }
}
