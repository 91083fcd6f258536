/*
 * Converts an account role type to the role name sent with analytics.
 */
package myq.sdk.internal.api.tracker.mappers

import myq.sdk.data.model.AccountRole

internal class UserRoleMapper {
    /**
     * A null role, or any other role type, gives "unknown".
     */
    fun getRoleName(roleType: AccountRole.RoleType?): String {
        return when (roleType) {
            AccountRole.RoleType.Owner -> "owner"
            AccountRole.RoleType.CoOwner -> "co_owner"
            AccountRole.RoleType.Guest -> "guest"
            else -> "unknown"
        }
    }

    companion object
}
