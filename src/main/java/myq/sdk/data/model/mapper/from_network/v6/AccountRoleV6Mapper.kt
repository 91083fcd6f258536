/*
 * Converts AccountRole.RoleType to and from the lowercase role strings used on the wire.
 */
package myq.sdk.data.model.mapper.from_network.v6

import myq.sdk.data.model.AccountRole

class AccountRoleV6Mapper {

    /**
     * The when has no else branch, so adding a RoleType stops compilation until a string is added
     * here.
     */
    fun toRoleString(role: AccountRole.RoleType) = when(role) {
        AccountRole.RoleType.Owner -> OWNER
        AccountRole.RoleType.CoOwner -> CO_OWNER
        AccountRole.RoleType.Guest -> GUEST
        AccountRole.RoleType.Family -> FAMILY
        AccountRole.RoleType.NoAccount -> NO_ACCOUNT
    }

    /**
     * Matching ignores case. "no_account" and any unknown text return null, so NoAccount can be
     * turned into a string but is never produced from one.
     */
    fun fromRoleString(role: String) = when {
        role.equals(OWNER, true) -> AccountRole.RoleType.Owner
        role.equals(CO_OWNER, true) -> AccountRole.RoleType.CoOwner
        role.equals(GUEST, true) -> AccountRole.RoleType.Guest
        role.equals(FAMILY, true) -> AccountRole.RoleType.Family
        else -> null
    }

    private companion object {
        const val OWNER = "owner"
        const val CO_OWNER = "co_owner"
        const val GUEST = "guest"
        const val FAMILY = "family"
        const val NO_ACCOUNT = "no_account"
    }

}
