/*
 * Bundles the text, color, click listener and underline flag for one clickable span.
 */
package com.veldetro.myq.view

data class ClickableTextSpanParams(
    val text: String,
    val clickableColor: Int,
    val onClickListener: ClickableTextSpan.ClickListener,
    val shouldUnderline: Boolean = false
)
