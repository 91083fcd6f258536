/*
 * Cursor helpers that read a string column by name, giving null or an empty string when the stored
 * value is null.
 */
package com.veldetro.utils

import android.database.Cursor

fun Cursor.getStringOrEmpty(columnName: String): String {
    return getStringOrNull(columnName) ?: ""
}

fun Cursor.getStringOrNull(columnName: String): String? {
    val index = getColumnIndex(columnName)
    return if (isNull(index)) null else getString(index)
}
