/*
 * Renders an environment as two lines, with the alias styled as a subhead and the url as a
 * caption.
 */
package com.veldetro.configuration.ui.environment

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.TextAppearanceSpan
import com.veldetro.configuration.data.models.Environment

fun Environment.toPrettyString(context: Context): SpannableStringBuilder {
    // For alias dev and url host the text is dev, a newline, then host; the alias span covers 0 to
    // 3 and the url span covers 4 to 8.
    val formattedString = "${alias}\n${url}"
    val prettyEnvironment = SpannableStringBuilder(formattedString).apply {
        // The alias always starts at index 0, so its length is also its end index.
        this.setSpan(
            TextAppearanceSpan(context, android.R.style.TextAppearance_Material_Subhead),
            this.indexOf(alias), alias.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        setSpan(
            TextAppearanceSpan(context, android.R.style.TextAppearance_Material_Caption),
            indexOf(url), this.indexOf(url) + url.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    return prettyEnvironment
}
