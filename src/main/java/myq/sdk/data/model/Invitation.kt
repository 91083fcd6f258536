/*
 * Holds one account invitation as an immutable, serializable value: ids, sender, expiry, role,
 * access schedule and owner names. equals and hashCode compare every constructor field, so two
 * instances built separately from the same data are equal and hash alike. ownerFullName joins the
 * owner names for display.
 */
package myq.sdk.data.model

import myq.sdk.data.model.account.access_schedule.AccessScheduleItem
import java.io.Serializable
import java.util.Date

class Invitation(
    val id: String,
    val accountId: String,
    val fromAccount: String,
    val expirationDate: Date,
    val role: AccountRole.RoleType,
    val accessSchedule: List<AccessScheduleItem>,
    val ownerFirstName: String,
    val ownerLastName: String
) : Serializable {
    /**
     * trim drops the joining space when a name is empty: first "Ann" and last "" give "Ann", and
     * both empty give "".
     */
    val ownerFullName: String
        get() = "$ownerFirstName $ownerLastName".trim()

    /**
     * Compares all eight constructor fields; accessSchedule is compared element by element through
     * the list's equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Invitation) return false

        if (id != other.id) return false
        if (accountId != other.accountId) return false
        if (fromAccount != other.fromAccount) return false
        if (expirationDate != other.expirationDate) return false
        if (role != other.role) return false
        if (accessSchedule != other.accessSchedule) return false
        if (ownerFirstName != other.ownerFirstName) return false
        if (ownerLastName != other.ownerLastName) return false

        return true
    }

    /**
     * Folds in the same eight fields with the factor 31, so invitations that are equal also get
     * equal hashes.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + accountId.hashCode()
        result = 31 * result + fromAccount.hashCode()
        result = 31 * result + expirationDate.hashCode()
        result = 31 * result + role.hashCode()
        result = 31 * result + accessSchedule.hashCode()
        result = 31 * result + ownerFirstName.hashCode()
        result = 31 * result + ownerLastName.hashCode()
        return result
    }

    /**
     * Labels the output MyInvitation and lists every field.
     */
    override fun toString(): String {
        return "MyInvitation(id=$id, accountId=$accountId, fromAccount=$fromAccount, expirationDate=$expirationDate, role=$role, accessSchedule=$accessSchedule, ownerFirstName=$ownerFirstName, ownerLastName=$ownerLastName)"
    }
}
