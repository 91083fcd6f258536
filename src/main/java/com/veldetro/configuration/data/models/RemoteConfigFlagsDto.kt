/*
 * Remote config flag descriptor whose equality and hash depend only on its name, so two instances
 * with equal names are interchangeable.
 */
package com.veldetro.configuration.data.models

data class RemoteConfigFlagsDto(val name: String) {

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other is RemoteConfigFlagsDto -> this.name == other.name
            else -> false
        }
    }

    override fun hashCode(): Int {
        return name.hashCode()
    }
}
