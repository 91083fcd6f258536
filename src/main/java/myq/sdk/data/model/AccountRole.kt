/*
 * Pairs a role type with its permissions and derives yes-or-no role checks from the type.
 */
package myq.sdk.data.model

import java.io.Serializable

data class AccountRole(
    private val id: String? = null,
    val type: RoleType,
    val permissions: AccountPermissions = AccountPermissions()
) : Serializable {
    enum class RoleType {Owner, CoOwner, Guest, Family, NoAccount}

    /**
     * These are computed once at construction, and type is a val, so they cannot drift. Family and
     * NoAccount make all three public checks false.
     */
    private val owner = type == RoleType.Owner
    private val coOwner = type == RoleType.CoOwner
    private val guest = type == RoleType.Guest
    private val family = type == RoleType.Family

    val isOwner: Boolean
        get() = owner
    val isCoOwner: Boolean
        get() = coOwner
    val isGuest: Boolean
        get() = guest

}
