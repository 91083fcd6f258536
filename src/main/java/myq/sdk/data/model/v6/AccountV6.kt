/*
 * An account summary with its creator, its name, and separate user limits for guests and
 * co-owners.
 */
package myq.sdk.data.model.v6

internal data class AccountV6(
    val id: String,
    val createdBy: String,
    val name: String,
    val maxUsers: MaxUsers
) {
    data class MaxUsers(val guests: Int, val coOwners: Int)
}
