/*
 * Credentials plus an optional nickname, environment and token; each instance gets a fresh random
 * id when it is constructed.
 */
package com.veldetro.configuration.data.models

import java.util.UUID

class UserAccount(var username: String, var password: String) {
    val id:String
    var nickname: String? = null
    var environment: Environment? = null
    var token: String? = null

    init {
        id = UUID.randomUUID().toString()
    }

    /**
     * Equality ignores id and the optional fields, so two accounts with matching username and
     * password are equal even though their ids differ.
     */
    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other is UserAccount -> this.username == other.username && this.password == other.password
            else -> false
        }
    }

    /**
     * Both inputs are mutable, so changing them after the account is put into a hash-based
     * collection changes its hash.
     */
    override fun hashCode(): Int {
        var result = username.hashCode()
        result = 31 * result + password.hashCode()
        return result
    }

    override fun toString(): String = username


    companion object {
        fun createEmpty(): UserAccount {
            return UserAccount("", "")
        }
    }
}
