/*
 * Reads theme attributes: resolveThemeAttribute returns null when the attribute is not found, and
 * getThemeDimension turns a dimension attribute into pixels, or 0f when it is missing.
 */
package com.veldetro.myq.common

import android.app.Activity
import android.content.res.Resources
import android.util.TypedValue
import androidx.annotation.AttrRes

fun Resources.Theme.resolveThemeAttribute(
        @AttrRes resId: Int,
        resolveRefs: Boolean,
): TypedValue? {
    val tmp = TypedValue()
    return if (resolveAttribute(resId, tmp, resolveRefs)) {
        tmp
    } else {
        null
    }
}

fun Activity.getThemeDimension(@AttrRes dimenId: Int): Float {
    return theme.resolveThemeAttribute(dimenId, true)
        ?.data
        ?.let {
            // The data field holds a packed complex dimension, which complexToDimension scales by
            // the display metrics into pixels.
            TypedValue.complexToDimension(it, resources.displayMetrics)
        }
        ?: 0f
}
