/*
 * Applies remote-config values to buttons and text views: visibility, text, color, size, typeface,
 * gravity, and an optional styled or clickable span. applyButtonConfig and applyTextConfig read
 * nullable string fields and turn them into view attributes through private parse helpers. Each
 * entry point wraps its work in one try/catch, so an unparsable value is logged and stops the
 * later steps for that view. Steps that already ran stay applied. Style codes "1" to "3" map to
 * typefaces, and "4" turns on bold in the clickable-link path.
 */
package com.veldetro.myq.features.firebase_remote_config

import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.text.Spanned
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.graphics.toColorInt
import com.veldetro.myq.view.ClickableTextSpan
import com.veldetro.myq.view.Visibility
import com.veldetro.myq.view.ViewUtils
import com.veldetro.utility.helpers.Logger
import com.google.android.material.button.MaterialButton
import myq.sdk.data.model.firebase_remote_config.RemoteConfigItem
import myq.sdk.data.model.firebase_remote_config.RemoteConfigSettings
import java.util.regex.Pattern

object RemoteConfigViewUtils {
    /**
     * Does nothing when the value is null or blank or when there is no callback, so a link with no
     * target is inert.
     */
    private fun invokeCallback(
        value: String?,
        callback: TextActionCallback?,
    ) {
        if (!value.isNullOrBlank() && callback != null) {
            callback.onActionSelected(value)
        }
    }

    private fun setTextWithAction(
        textView: TextView,
        firstLinkTextTypeface: Int,
        firstLinkText: String,
        secondLinkTextTypeface: Int,
        secondLinkTextColor: String,
        isBold: Boolean,
        callbackValue: String?,
        callback: TextActionCallback?,
    ) {
        // The span's click lambda captures callbackValue and sends it through invokeCallback,
        // which applies the blank and null checks on each click.
        ClickableTextSpan.makeBoldClickable(
            textView,
            firstLinkTextTypeface,
            firstLinkText,
            secondLinkTextTypeface,
            secondLinkTextColor,
            isBold,
        ) {
            invokeCallback(
                callbackValue,
                callback,
            )
        }
    }

    // Styles only the last match of wordToBold
    @JvmStatic
    fun highlightWord(
        fullText: String,
        wordToBold: String,
        typeFace: Int,
    ): Spanned {
        // wordToBold is compiled as a regex, so metacharacters in it are interpreted, and an
        // invalid pattern throws PatternSyntaxException.
        val pattern = Pattern.compile(wordToBold)
        val matcher = pattern.matcher(fullText)

        var startIndex = 0
        var endIndex = 0
        // Example: fullText "a b a" with word "a" ends with a range of 4 to 5. With no match both
        // indices stay 0, so createStyledText gets an empty range.
        while (matcher.find()) {
            startIndex = matcher.start()
            endIndex = matcher.end()
        }

        return ViewUtils.createStyledText(fullText, startIndex, endIndex, typeFace)
    }

    private fun parseColorDrawable(colorString: String, fallback: Drawable?): Drawable? =
        try {
            // toColorInt accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException otherwise. On failure the caller's fallback drawable is
            // returned.
            ColorDrawable(colorString.toColorInt())
        } catch (e: Exception) {
            Logger.errorTagged("RemoteConfigViewUtils", e.toString())
            fallback
        }

    private fun parseGravity(gravityString: String?): Int {
        // Only "left" and "right" change the result. Any other value, including null, yields
        // CENTER.
        var gravity = Gravity.CENTER
        try {
            if (gravityString == "left") {
                gravity = Gravity.START
            } else if (gravityString == "right") {
                gravity = Gravity.END
            }
            return gravity
        } catch (e: Exception) {
            Logger.errorTagged("RemoteConfigViewUtils", e.toString())
            return Gravity.CENTER
        }
    }

    /**
     * Replaces the two-character sequence backslash-n in config text with the platform line
     * separator.
     */
    private fun replaceNewlines(text: String): String = text.replace("\\n", System.lineSeparator())

    /**
     * Example: "2" gives ITALIC, and "4" or "7" gives NORMAL. A non-numeric value such as "bold"
     * throws NumberFormatException, which is caught, so the method returns NORMAL.
     */
    private fun parseTypefaceStyle(valStr: String): Int {
        var typeface = Typeface.NORMAL
        try {
            typeface =
                when (valStr.toInt()) {
                    1 -> Typeface.BOLD
                    2 -> Typeface.ITALIC
                    3 -> Typeface.BOLD_ITALIC
                    else -> Typeface.NORMAL
                }
        } catch (e: Exception) {
            Logger.errorTagged("RemoteConfigViewUtils", e.toString())
        }
        return typeface
    }

    /**
     * Only the exact string "4" counts; "04" or " 4" does not.
     */
    private fun isStyleFour(valStr: String): Boolean = valStr == "4"

    @JvmStatic
    fun applyButtonConfig(
        button: Button?,
        remoteConfigButton: RemoteConfigSettings,
    ) {
        // A null button is ignored without logging.
        if (button == null) return

        try {
            // INVISIBLE keeps the button's layout space. None of the other attributes are touched.
            if (!remoteConfigButton.enabled) {
                button.visibility = View.INVISIBLE
                return
            }

            button.visibility = View.VISIBLE
            // userId supplies the button text. When it is null or empty, every later attribute is
            // skipped as well.
            remoteConfigButton.userId?.let { text ->
                if (text.isNotEmpty()) {
                    button.text = replaceNewlines(text)
                    // The remaining attributes are only applied when the button has text
                    remoteConfigButton.accountId?.let { color ->
                        if (color.isNotEmpty()) {
                            // An invalid color throws here. The outer catch then abandons the
                            // background, size, style and gravity steps.
                            button.setTextColor(color.toColorInt())
                        }
                    }
                    remoteConfigButton.region?.let { backgroundColor ->
                        if (backgroundColor.isNotEmpty()) {
                            // A MaterialButton gets a tint list. Other buttons have their
                            // background replaced with a ColorDrawable, or keep it when the
                            // color cannot be parsed.
                            if (button is MaterialButton) {
                                button.backgroundTintList =
                                    ColorStateList.valueOf(backgroundColor.toColorInt())
                            } else {
                                // parseColorDrawable handles its own parse failure, so a bad color
                                // here keeps the old background and does not abort the later
                                // steps.
                                button.background = parseColorDrawable(backgroundColor, button.background)
                            }
                        }
                    }
                    remoteConfigButton.clientId?.let { textSize ->
                        if (textSize.isNotEmpty()) {
                            // The value is taken as scaled pixels, so "16" means 16sp. Non-numeric
                            // text throws into the outer catch.
                            button.textSize = textSize.toFloat()
                        }
                    }
                    remoteConfigButton.environment?.let { style ->
                        if (style.isNotEmpty()) {
                            // Passing a null typeface with a style applies that style to the
                            // default font family.
                            button.setTypeface(null, parseTypefaceStyle(style))
                        }
                    }
                    remoteConfigButton.locale?.let { gravity ->
                        if (gravity.isNotEmpty()) {
                            button.gravity = parseGravity(gravity)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Logger.errorTagged("RemoteConfigViewUtils", e.toString())
        }
    }

    @JvmStatic
    fun applyTextConfig(
        textView: TextView?,
        remoteConfigTextView: RemoteConfigItem,
        isBold: Boolean,
        textActionCallback: TextActionCallback?,
        hidingMethod: Visibility = Visibility.INVISIBLE,
    ) {
        // A null view is ignored without logging.
        if (textView == null) return

        try {
            // The caller picks how to hide the view through hidingMethod, which defaults to
            // INVISIBLE.
            if (!remoteConfigTextView.visible) {
                textView.visibility = hidingMethod.visibility
                return
            }

            textView.visibility = View.VISIBLE
            // Unlike applyButtonConfig, each attribute here is applied on its own, even when the
            // description is missing.
            remoteConfigTextView.description?.let { text ->
                if (text.isNotEmpty()) {
                    textView.text = replaceNewlines(text)
                }
            }
            remoteConfigTextView.size?.let { textSize ->
                if (textSize.isNotEmpty()) {
                    textView.textSize = textSize.toFloat()
                }
            }
            remoteConfigTextView.color?.let { textColor ->
                if (textColor.isNotEmpty()) {
                    textView.setTextColor(textColor.toColorInt())
                }
            }
            remoteConfigTextView.style?.let { style ->
                if (style.isNotEmpty()) {
                    textView.setTypeface(null, parseTypefaceStyle(style))
                }
            }
            remoteConfigTextView.alignment?.let { gravity ->
                if (gravity.isNotEmpty()) {
                    textView.gravity = parseGravity(gravity)
                }
            }
            // A span is built only when stylizedText, stylizedTextStyle, description and style are
            // all non-empty.
            remoteConfigTextView.stylizedText?.let { firstLinkText ->
                if (firstLinkText.isNotEmpty()) {
                    remoteConfigTextView.stylizedTextStyle?.let { secondLinkText ->
                        if (secondLinkText.isNotEmpty()) {
                            remoteConfigTextView.description?.let { text ->
                                if (text.isNotEmpty()) {
                                    remoteConfigTextView.style?.let { typeface ->
                                        if (typeface.isNotEmpty()) {
                                            // On the clickable path, style sets the first typeface
                                            // and stylizedTextStyle sets the second. Bold is on
                                            // only when stylizedTextStyle is "4", and a click
                                            // passes stylizedTextClickUrl to the callback.
                                            if (isBold) {
                                                setTextWithAction(
                                                    textView,
                                                    parseTypefaceStyle(typeface),
                                                    firstLinkText = firstLinkText,
                                                    parseTypefaceStyle(secondLinkText),
                                                    remoteConfigTextView.color!!,
                                                    isStyleFour(secondLinkText),
                                                    remoteConfigTextView.stylizedTextClickUrl,
                                                    textActionCallback,
                                                )
                                            } else {
                                                // This replaces the text set earlier with a Spanned
                                                // version. stylizedText is treated as a regex, and
                                                // its last match gets the stylizedTextStyle
                                                // typeface.
                                                textView.text =
                                                    highlightWord(
                                                        replaceNewlines(text),
                                                        firstLinkText,
                                                        parseTypefaceStyle(secondLinkText),
                                                    )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Attributes applied before the failing step stay on the view.
            Logger.errorTagged("RemoteConfigViewUtils", e.toString())
        }
    }

    /**
     * Kotlin callers can pass a lambda. It receives only non-blank values, because invokeCallback
     * filters the rest.
     */
    fun interface TextActionCallback {
        fun onActionSelected(callbackValue: String)
    }
}
