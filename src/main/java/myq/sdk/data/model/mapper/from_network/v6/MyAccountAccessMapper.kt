/*
 * Turns the caller's own account access from the network into MyAccountAccessV6. This is a role
 * string resolved by AccountRoleV6Mapper, plus one permission set per area parsed from lists of
 * access-level names. The role is required, so a missing or unrecognised value throws, while
 * missing permission lists are tolerated.
 */
package myq.sdk.data.model.mapper.from_network.v6

import com.veldetro.network.framework.model.v6.myaccountaccess.MyAccountAccessV6Dto
import myq.sdk.data.model.AccountPermissions
import myq.sdk.data.model.AccountRole
import myq.sdk.data.model.v6.MyAccountAccessV6

internal class MyAccountAccessMapper {

    /**
     * Subclasses IllegalArgumentException, so role failures surface as that standard type.
     */
    sealed class MappingException(message: String) : IllegalArgumentException(message) {

        class UnsupportedRoleException(role: String?) : MappingException("Unsupported role: $role")
    }

    companion object {

        /**
         * Names are matched against the AccessLevel enum names ignoring case. Unknown names are
         * dropped and repeats collapse, so ["view", "VIEW", "owner"] gives {View}.
         */
        private fun parseRoles(roles: List<String>): Set<AccountPermissions.AccessLevel> {
            return roles.mapNotNull {
                when {
                    it.equals(AccountPermissions.AccessLevel.All.name, true) -> AccountPermissions.AccessLevel.All
                    it.equals(AccountPermissions.AccessLevel.Manage.name, true) -> AccountPermissions.AccessLevel.Manage
                    it.equals(AccountPermissions.AccessLevel.Control.name, true) -> AccountPermissions.AccessLevel.Control
                    it.equals(AccountPermissions.AccessLevel.View.name, true) -> AccountPermissions.AccessLevel.View
                    it.equals(AccountPermissions.AccessLevel.Delete.name, true) -> AccountPermissions.AccessLevel.Delete
                    else -> null
                }
            }.toSet()
        }
    }

    fun toMyAccountAccess(networkModel: MyAccountAccessV6Dto.MyAccountAccess): MyAccountAccessV6 {
        // Throws UnsupportedRoleException when myRole is null or when fromRoleString returns null
        // for it. A new AccountRoleV6Mapper is created on each call.
        val role = networkModel.myRole?.let(AccountRoleV6Mapper()::fromRoleString)
            ?: throw MappingException.UnsupportedRoleException(networkModel.myRole)

        // Missing permission lists map to empty permission sets
        val permission = networkModel.myPermissions.let {
            AccountPermissions(
                history = AccountPermissions.PermissionLevel.HistoryPermission(parseRoles(it?.history.orEmpty())),
                devices = AccountPermissions.PermissionLevel.DevicePermission(parseRoles(it?.devices.orEmpty())),
                alerts = AccountPermissions.PermissionLevel.AlertPermission(parseRoles(it?.alerts.orEmpty())),
                schedules = AccountPermissions.PermissionLevel.SchedulePermission(parseRoles(it?.schedules.orEmpty())),
                account = AccountPermissions.PermissionLevel.AccountPermission(parseRoles(it?.account.orEmpty())),
                guests = AccountPermissions.PermissionLevel.GuestPermission(parseRoles(it?.guests.orEmpty())),
                partners = AccountPermissions.PermissionLevel.PartnerPermission(parseRoles(it?.partners.orEmpty()))
            )
        }

        // A null accountId becomes an empty string.
        return MyAccountAccessV6(
            accountId = networkModel.accountId.orEmpty(),
            accountRole = AccountRole("", role, permission)
        )
    }
}
