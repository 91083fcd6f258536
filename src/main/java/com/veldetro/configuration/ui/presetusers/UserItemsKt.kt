/*
 * Helpers that build adapter rows and update them in place.
 */
package com.veldetro.configuration.ui.presetusers

import com.veldetro.configuration.data.models.UserAccount
import com.veldetro.configuration.ui.presetusers.PresetUsersAdapter.UserItem

/**
 * Mutates and returns the same list; turning editing off also unchecks every item.
 */
fun List<UserItem>.setEditable(editable: Boolean): List<UserItem> {
    forEach { item ->
        item.checkable = editable
        if (!editable) {
            item.isSelected = false
        }
    }
    return this
}

fun List<UserAccount>.toAdapterItems(): List<UserItem> {
    return map { UserItem(it) }
}
