/*
 * Flag descriptor identified by its name alone; equals and hashCode compare and hash only the
 * name.
 */
package com.veldetro.configuration.data.models

data class FeatureFlagsDto(val name: String) {
    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other is FeatureFlagsDto -> this.name == other.name
            else -> false
        }
    }

    override fun hashCode(): Int {
        return name.hashCode()
    }
}
