/*
 * Sets analytics user properties rather than sending events. Each callback builds a single-entry
 * map, with Booleans sent as their string form. The exception is onAccountChanged, which passes
 * the whole map from UserProfileParamsMapper.
 */
package myq.sdk.internal.api.tracker.analytics

import myq.sdk.data.model.AccountRole
import myq.sdk.data.model.UserProfile
import myq.sdk.internal.api.tracker.Tracker2
import myq.sdk.internal.api.tracker.mappers.UserProfileParamsMapper
import myq.sdk.internal.api.tracker.mappers.UserRoleMapper

internal class UserProfileTracker(
    private val tracker: Tracker2,
    private val userProfileMapper: UserProfileParamsMapper = UserProfileParamsMapper(),
    private val accountRoleMapper: UserRoleMapper = UserRoleMapper(),
) : DeviceSetupListener {

    override fun onPowerChanged(value: Boolean) {
        tracker.setUserProperties(mapOf("amazon_key_eligible" to value.toString()))
    }

    override fun onDeviceFound(accountRole: AccountRole?) {
        // accountRole may be null, and the null-safe call then passes null to getRoleName, which
        // decides what role string is stored.
        val role = accountRoleMapper.getRoleName(accountRole?.type)
        tracker.setUserProperties(mapOf("role" to role))
    }

    override fun onDeviceError(email: String) {
        tracker.setUserProperties(mapOf("myq_account_email" to email))
    }

    override fun onToggle(value: Boolean) {
        tracker.setUserProperties(mapOf("push_notification_optin" to value.toString()))
    }

    override fun onAccountChanged(user: UserProfile) {
        val params = userProfileMapper.toParams(user)
        // Every key the mapper returns is set in this single call.
        tracker.setUserProperties(params)
    }
}
