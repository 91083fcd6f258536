/*
 * Warns about device names using a plain-text message that contains one underlined, clickable
 * phrase, plus a decline button. Tapping the phrase finishes with RESULT_FIRST_USER, while "no
 * thanks" finishes without setting a result.
 */
package com.veldetro.myq.features.account

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.BaseActivity
import com.veldetro.myq.view.ClickableTextSpan
import java.util.regex.Pattern

class ExistingDeviceNameWarningActivity : BaseActivity() {

    private val viewCache = mutableMapOf<Int, View>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_existing_device_name_warning)

        title = getString(R.string.device_names)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val fullTextTemplate = getString(R.string.tap_change_device_name)
        val clickableText = extractLinkText(fullTextTemplate)

        val textView = findViewById<TextView>(R.id.text_tap_here_link)
        // toString() drops the HTML spans, so only plain text remains, and makeUnderlinedLink then
        // looks for the extracted phrase in it.
        textView.text = HtmlCompat.fromHtml(fullTextTemplate, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()

        ClickableTextSpan.makeUnderlinedLink(textView, clickableText) {
            finishWithResult()
        }

        findViewById<Button>(R.id.button_no_thanks).setOnClickListener {
            finish()
        }
    }

    /**
     * Extracts the text inside <a> tags from the given string.
     */
    private fun extractLinkText(template: String): String {
        // The match is non-greedy and uses DOTALL. For "Tap <a>here</a> or <a>there</a>", find
        // returns only "here", and a link that spans lines still matches. With no match, the
        // result is an empty string.
        val pattern = """<a>(.+?)</a>""".toPattern(Pattern.DOTALL)
        val matcher = pattern.matcher(template)
        return if (matcher.find()) matcher.group(1) else ""
    }

    private fun finishWithResult() {
        // RESULT_FIRST_USER lets the caller tell a link tap apart from the other exits.
        setResult(RESULT_FIRST_USER, Intent())
        finish()
    }

    companion object {
    }
}
