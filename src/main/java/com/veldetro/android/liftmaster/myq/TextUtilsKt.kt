/*
 * Null-tolerant string helpers for display text: title-casing, single-letter lookup and two-letter
 * initials. JvmName makes Java callers see these functions as static methods on TextUtilsKt.
 */
@file:JvmName("TextUtilsKt")

package com.veldetro.android.liftmaster.myq

import java.util.Locale

fun String.toTitleCase(): String {
    return split(" ").joinToString(" ") { word ->
        word.replaceFirstChar { firstChar ->
            if (firstChar.isLowerCase()) {
                firstChar.titlecase(Locale.getDefault())
            } else {
                firstChar.toString()
            }
        }
    }.trim()
}

fun firstLetterOrEmpty(value: String?): String = letterAt(value, 0) ?: ""

/**
 * Trims first, so index 0 is the first non-blank character; an index out of range or a non-letter
 * gives null.
 */
fun letterAt(value: String?, index: Int): String? = value
    ?.trim()
    ?.getOrNull(index)
    ?.takeIf { it.isLetter() }
    ?.toString()

fun orDefault(value: String?, default: String): String = value.orEmpty().ifEmpty { default }

fun nullToEmpty(text: String?): String = text.orEmpty()

fun initials(homeName: String): String {
    // Words with no letter are dropped, so "lake house 2" gives "LH", and "(Lake) House" gives "H"
    // because "(" is not a letter.
    val words = homeName.split(" ").filter { it.any { char -> char.isLetter() } }
    return when {
        words.isEmpty() -> ""
        words.size == 1 -> firstLetterOrEmpty(words.first())
        else -> firstLetterOrEmpty(words.first()) + firstLetterOrEmpty(words.last())
    }.uppercase(Locale.getDefault())
}
