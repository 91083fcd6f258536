/*
 * Extension helpers that load a drawable resource into an ImageView through Glide and set TextView
 * text with one substring resized.
 */
@file:JvmName("ViewExtensionsKt")

package com.veldetro.utils.extensions

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide

fun ImageView.loadImageResource(resId: Int) {
    Glide.with(context)
            .asDrawable()
            .load(resId)
            .into(this)
}


fun TextView.setRelativeSizeText(wholeText: String, targetText: String, sizePercent: Float) {
    val sb = SpannableStringBuilder(wholeText)

    // Finds only the first match, ignoring case: "ab" in "xAbyab" gives start 1 and end 3. An
    // empty target gives start 0 and end 0.
    val start = wholeText.indexOf(targetText, 0, true)
    val end = start + targetText.length

    // With a missing target (start -1) or a zero factor, the text is still set, just without the
    // span.
    if (sizePercent != 0f && start >= 0) sb.setSpan(RelativeSizeSpan(sizePercent), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

    text = sb
}
