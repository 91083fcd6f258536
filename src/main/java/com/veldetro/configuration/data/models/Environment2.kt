/*
 * Pairs a base URL with a display alias; two environments are equal only when url and alias both
 * match, and hashCode combines the same two fields.
 */
package com.veldetro.configuration.data.models

class Environment(
    val url: String,
    val alias: String
) {

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other is Environment -> this.url == other.url && this.alias == other.alias
            else -> false
        }
    }

    override fun hashCode(): Int {
        var result = url.hashCode()
        result = 31 * result + alias.hashCode()
        return result
    }

    override fun toString(): String = "$alias : $url"
}
