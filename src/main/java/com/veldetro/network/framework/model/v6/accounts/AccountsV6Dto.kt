/*
 * Holds a parsed list of accounts. Gson fills the top-level accounts list, each Account and its
 * nested MaxUsers counts from the annotated JSON keys, while private setters keep callers
 * read-only. All three classes compare, hash and print by value, so equality of the wrapper walks
 * down through each Account, in list order, to its MaxUsers.
 */
package com.veldetro.network.framework.model.v6.accounts

import com.google.gson.annotations.SerializedName

class AccountsV6Dto {
    @SerializedName("accounts")
    var accounts: List<Account>? = null
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AccountsV6Dto) return false

        if (accounts != other.accounts) return false

        return true
    }

    override fun hashCode(): Int {
        return accounts?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "AccountsV6Dto(accounts=$accounts)"
    }

    class Account {
        @SerializedName("id")
        var id: String? = null
            private set

        @SerializedName("created_by")
        var createdBy: String? = null
            private set

        @SerializedName("name")
        var name: String? = null
            private set

        /**
         * Stays null when the JSON has no max_users object; otherwise it holds the per-role counts
         * below.
         */
        @SerializedName("max_users")
        var maxUsers: MaxUsers? = null
            private set

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Account) return false

            if (id != other.id) return false
            if (createdBy != other.createdBy) return false
            if (name != other.name) return false
            if (maxUsers != other.maxUsers) return false

            return true
        }

        override fun hashCode(): Int {
            var result = id?.hashCode() ?: 0
            result = 31 * result + (createdBy?.hashCode() ?: 0)
            result = 31 * result + (name?.hashCode() ?: 0)
            result = 31 * result + (maxUsers?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "Account(id=$id, createdBy=$createdBy, name=$name, maxUsers=$maxUsers)"
        }

        class MaxUsers {

            @SerializedName("guest")
            var guest: Int? = null
                private set

            @SerializedName("co_owner")
            var coOwner: Int? = null
                private set

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is MaxUsers) return false

                if (guest != other.guest) return false
                if (coOwner != other.coOwner) return false

                return true
            }

            override fun hashCode(): Int {
                // Uses the Int value itself as its hash, with 0 for null. For guest 2 and coOwner
                // 5 the result is 2 times 31 plus 5, which is 67. A null count and a count of 0
                // hash alike but still compare unequal.
                var result = guest ?: 0
                result = 31 * result + (coOwner ?: 0)
                return result
            }

            override fun toString(): String {
                return "MaxUsers(guest=$guest, coOwner=$coOwner)"
            }
        }
    }
}
