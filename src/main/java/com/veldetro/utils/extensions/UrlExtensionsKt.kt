/*
 * Adds a String check that defers entirely to Android's URLUtil.isValidUrl.
 */
package com.veldetro.utils.extensions

import android.webkit.URLUtil

fun String.isValidUrl(): Boolean {
    return URLUtil.isValidUrl(this)
}
