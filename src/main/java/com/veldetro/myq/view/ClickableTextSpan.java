package com.veldetro.myq.view;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.utility.helpers.Logger;

import java.util.Locale;

/**
 *
 * This is a class that allows the user to add a span to a text string.
 * This allows for a click listener to be added to the span. This is useful when trying to
 * create a series of spannable text.
 *
 */
public final class ClickableTextSpan extends ClickableSpan
{
    private static final String LOG_TAG = "ClickableTextSpan";
    private final ClickListener listener;

    /**
     * Private; instances come only from the static helpers, which create one span per call.
     */
    private ClickableTextSpan(@Nullable ClickListener listener)
    {
        this.listener = listener;
    }

    /**
     * Set a clickable portion of text.
     *
     * @param textView          The textview
     * @param classicTextStyle  TextStyle additions {@link Typeface}
     * @param stringToBeClicked The string that is to be clicked on.
     * @param boldTypeface      Style applied to stringToMatch.
     * @param coloredTextId     Color resource of the clickable text, used when colorCode is null.
     * @param colorCode         Color code of the clickable text.
     * @param underline         Underlined clickable text.
     * @param stringToMatch     String that gets the boldTypeface style
     * @param clickListener     Click listener
     */
    public static void applyStyledSpan(@NonNull TextView textView, int classicTextStyle,
                                       @NonNull String stringToBeClicked, int boldTypeface,
                                       @ColorRes final int coloredTextId, @Nullable String colorCode,
                                       boolean underline, @Nullable String stringToMatch,
                                       @Nullable ClickListener clickListener)
    {
        // Works on the plain string, so any spans already on the TextView are replaced when the
        // new text is set.
        String text = textView.getText().toString();
        ClickableSpan clickableSpan = new ClickableTextSpan(clickListener);

        // Matching ignores case: "Terms" is found in "read the terms" at index 9. Only the first
        // occurrence gets the span.
        String lowerCasedText = text.toLowerCase(Locale.getDefault());
        String lowerCasedStringToBeClicked = stringToBeClicked.toLowerCase(Locale.getDefault());
        int startIndexOfLink = lowerCasedText.indexOf(lowerCasedStringToBeClicked);

        if (startIndexOfLink != -1)
        {
            int endIndexOfLink = startIndexOfLink + stringToBeClicked.length();

            SpannableString ss = SpannableString.valueOf(text);
            // INCLUSIVE_EXCLUSIVE means text inserted at the link start joins the span, while text
            // inserted at its end does not.
            ss.setSpan(clickableSpan, startIndexOfLink, endIndexOfLink, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            // If using htmlColor
            if (colorCode != null)
            {
                // parseColor takes forms such as #RRGGBB or #AARRGGBB and throws
                // IllegalArgumentException on anything it cannot parse.
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor(colorCode));
                ss.setSpan(colorSpan, startIndexOfLink, endIndexOfLink, 0);
            }
            else // Using resource id of text color
            {
                // Used only when colorCode is null, so coloredTextId must then name a real color
                // resource.
                final int color = ContextCompat.getColor(textView.getContext(), coloredTextId);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
                ss.setSpan(colorSpan, startIndexOfLink, endIndexOfLink, 0);
            }

            // classicTextStyle is a Typeface style constant such as Typeface.BOLD.
            ss.setSpan(new StyleSpan(classicTextStyle), startIndexOfLink, endIndexOfLink, 0);

            if (underline)
            {
                ss.setSpan(new UnderlineSpan(), startIndexOfLink, endIndexOfLink, 0);
            }

            // If there is a string to style within the text
            if (!TextUtils.isEmpty(stringToMatch))
            {
                // This search ignores case, like the link search. If the string is not
                // found, the method returns before setText, so none of the spans above are shown.
                int startIndex = lowerCasedText.indexOf(stringToMatch.toLowerCase(Locale.getDefault()));

                if (startIndex == -1)
                {
                    Logger.errorTagged(LOG_TAG, "Text to make bold not found in TextView");
                    return;
                }

                int endIndex = startIndex + stringToMatch.length();

                ss.setSpan(new StyleSpan(boldTypeface), startIndex, endIndex, 0);
            }

            textView.setText(ss);

            // ClickableSpan clicks are dispatched only under LinkMovementMethod; one that is
            // already set is left in place.
            if (!(textView.getMovementMethod() instanceof LinkMovementMethod))
            {
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
        else
        {
            // The TextView is left unchanged when the link text is absent.
            Logger.errorTagged(LOG_TAG, "Text to make clickable not found in TextView");
        }
    }

    /**
     * Make a Text Clickable
     *
     * @param textView          Textview
     * @param classicTextStyle  Style method Bold, Italic, BoldItalic
     * @param stringToBeClicked The string that is to be clicked on.
     * @param boldTypeface      Style additionally applied to the clicked string.
     * @param coloredClickText  Color code of the clickable text.
     * @param underlineText     Underlined clickable text.
     * @param clickListener     Click Listener.
     */
    public static void makeBoldClickable(@NonNull TextView textView, int classicTextStyle,
                                         @NonNull String stringToBeClicked, int boldTypeface,
                                         final String coloredClickText, boolean underlineText,
                                         @Nullable ClickListener clickListener)
    {
        // Passes the clicked string as stringToMatch so it also gets boldTypeface. With resource
        // id 0, coloredClickText is the only color source.
        ClickableTextSpan.applyStyledSpan(textView, classicTextStyle, stringToBeClicked,
                boldTypeface, 0, coloredClickText, underlineText, stringToBeClicked, clickListener);
    }

    /**
     * textStyle fills both style slots; there is no underline and no separate match string.
     */
    public static void makeStyledClickable(@NonNull TextView textView, @NonNull String stringToBeClicked,
                                           @ColorRes int color, int textStyle,
                                           @Nullable ClickListener clickListener)
    {
        int stringStyle = textStyle;
        String coloredTextCode = null;
        ClickableTextSpan.applyStyledSpan(textView, textStyle, stringToBeClicked, stringStyle,
                color, coloredTextCode, false, null, clickListener);
    }

    //Will make a bold clickable text link
    public static void makeColoredLink(@NonNull TextView textView, @NonNull String stringToBeClicked,
                                       @ColorRes int color,
                                       @Nullable ClickListener clickListener)
    {
        // Bold link colored from a resource, without underline.
        int classicTextStyle = Typeface.BOLD;
        int stringStyle = Typeface.BOLD;
        String coloredTextCode = null;
        ClickableTextSpan.applyStyledSpan(textView, classicTextStyle, stringToBeClicked, stringStyle,
                color, coloredTextCode, false, null, clickListener);
    }

    /**
     * Will make a clickable link with an underline
     *
     * @param textView          The textview
     * @param stringToBeClicked The string that is to be clicked on.
     * @param colorResId        Color resource of the clickable text.
     * @param underlined        Not used; the link is always underlined.
     * @param clickListener     Click listener
     */
    public static void makeUnderlinedClickable(@NonNull TextView textView, @NonNull String stringToBeClicked,
                                               @ColorRes final int colorResId,
                                               boolean underlined,
                                               @Nullable ClickListener clickListener)
    {
        // Bold and underlined, colored from colorResId.
        int classicTextStyle = Typeface.BOLD;
        int stringStyle = Typeface.BOLD;
        String coloredTextCode = null;
        ClickableTextSpan.applyStyledSpan(textView, classicTextStyle, stringToBeClicked, stringStyle,
                colorResId, coloredTextCode, true, null, clickListener);
    }

    public static void makeUnderlinedLink(@NonNull TextView textView, @NonNull String stringToBeClicked,
                                          @Nullable ClickListener clickListener)
    {
        // Bold and underlined with the fixed primary_main2 color.
        int classicTextStyle = Typeface.BOLD;
        int stringStyle = Typeface.BOLD;
        String coloredTextCode = null;
        ClickableTextSpan.applyStyledSpan(textView, classicTextStyle, stringToBeClicked, stringStyle,
                R.color.primary_main2, coloredTextCode, true, null, clickListener);
    }

    /**
     * Apply clickable spans to a textview based on a Params object.
     *
     * @param textView                 {@link android.widget.TextView}
     * @param clickableTextSpanParams  {@link ClickableTextSpanParams}
     */
    public static void makeClickableSpans(@NonNull TextView textView, ClickableTextSpanParams... clickableTextSpanParams)
    {
        // With no params, the TextView is left untouched.
        if (clickableTextSpanParams.length == 0)
        {
            return;
        }

        String text = textView.getText().toString();
        // All params share one SpannableString, so the spans of overlapping texts stack.
        SpannableString ss = SpannableString.valueOf(text);

        for (ClickableTextSpanParams params : clickableTextSpanParams)
        {
            // Case-sensitive and first occurrence only. A text that is not found aborts the whole
            // call before setText, so spans from earlier params are discarded too.
            int startIndexOfLink = text.indexOf(params.getText());

            if (startIndexOfLink == -1)
            {
                Logger.errorTagged(LOG_TAG, "Text to make clickable not found in TextView");
                return;
            }

            int endIndexOfLink = startIndexOfLink + params.getText().length();

            ClickListener clickListener = params.getOnClickListener();
            ClickableSpan clickableSpan = new ClickableTextSpan(clickListener);

            ss.setSpan(clickableSpan, startIndexOfLink, endIndexOfLink, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            // used to underline the words that we set our clickable spans to
            if (params.getShouldUnderline())
            {
                ss.setSpan(new UnderlineSpan(), startIndexOfLink, endIndexOfLink, 0);
            }

            // set the span so it can be properly colored.
            final int color = ContextCompat.getColor(textView.getContext(), params.getClickableColor());
            ForegroundColorSpan span = new ForegroundColorSpan(color);
            ss.setSpan(span, startIndexOfLink, endIndexOfLink, 0);
        }

        textView.setText(ss);

        if (!(textView.getMovementMethod() instanceof LinkMovementMethod))
        {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public void onClick(@NonNull View widget)
    {
        // With a null listener the span stays clickable but does nothing.
        if (listener != null)
        {
            listener.onSpanClicked();
        }
    }

    /**
     * Because nothing is set here, color and underline come only from the spans the helpers add.
     */
    @Override
    public void updateDrawState(@NonNull TextPaint ds)
    {
        // left empty so the default link color and underline are not applied
    }

    /**
     * Implement this interface to get a callback for span clicks.
     */
    public interface ClickListener
    {
        void onSpanClicked();
    }

}
