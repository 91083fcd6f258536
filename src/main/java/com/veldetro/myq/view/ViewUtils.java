/*
 * Static helpers for Android views that style text spans, place inline icons, show and hide views,
 * set margins and text, and control or detect the soft keyboard. Keyboard detection runs through
 * observeKeyboard, which registers a global layout listener; on each layout pass
 * notifyKeyboardState compares the visible window frame with the root view height and reports
 * shown or hidden. highlightMatch finds a range and hands it to createStyledText, and setTextById
 * and both serial number setters write through setTextIfValid. The class holds no state, so its
 * methods can be called in any order, on the main thread as Android view access requires.
 */
package com.veldetro.myq.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.common.BaseActivity;
import com.veldetro.utility.helpers.Logger;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ViewUtils {

    /**
     * Gets one of its two callbacks from notifyKeyboardState on every layout pass of the observed
     * view, so the same state can be reported many times in a row.
     */
    public interface KeyboardListener {
        void onKeyboardShown();

        void onKeyboardHidden();
    }

    /**
     * The lambda is not stored, so this class gives no way to unregister it later.
     */
    public static void observeKeyboard(View view, KeyboardListener listener) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                () -> notifyKeyboardState(view, listener));
    }

    /**
     * startPosition must lie within 0..text length or setSpan throws IndexOutOfBoundsException.
     * Example: for "Hello world" with 6 and 3, the end becomes 11, so "world" is styled.
     */
    public static Spannable createStyledText(String text, int startPosition, int endPosition, int style) {
        int textLength = text.length();
        // An end before the start styles up to the end of the text
        if (endPosition < startPosition) {
            endPosition = textLength;
        }
        Spannable sled = new SpannableString(text);
        sled.setSpan(new StyleSpan(style), startPosition, endPosition, 0);
        return sled;
    }

    /**
     * match is a regular expression, not literal text, and only the last match is kept. For
     * "abcabc" and "bc" the last match is 4..6, so 4 and 6 are passed on. With no match both stay
     * 0, which gives an empty span.
     */
    public static Spanned highlightMatch(Context context, String text, String match, int style) {
        int start = 0;
        int end = 0;
        // Pattern.compile throws PatternSyntaxException for an invalid expression, so text
        // containing characters such as ( or [ must be passed through Pattern.quote first.
        Pattern pattern = Pattern.compile(match);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            start = matcher.start();
            end = matcher.end();
        }
        return createStyledText(text, start, end, style);
    }

    /**
     * IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS on the decor view turns autofill off for the
     * whole window; below API 26 there is no autofill, so nothing is done.
     */
    public static void disableAutofill(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
    }

    /**
     * Returns null and changes nothing when buttonId is not under parent. A buttonString of 0 or
     * less keeps the current text; a found button is always made visible and given the listener.
     */
    public static Button setupButton(View parent, int buttonId,
                                     int buttonString, View.OnClickListener listener) {
        Button button = parent.findViewById(buttonId);
        if (button != null) {
            if (buttonString > 0) {
                button.setText(parent.getContext().getString(buttonString));
            }
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(listener);
        }
        return button;
    }

    /**
     * A null field gives "" rather than null, so callers can test isEmpty directly.
     */
    public static String getTrimmedText(EditText editText) {
        if (editText != null)
            return editText.getText().toString().trim();
        else
            return "";
    }

    /**
     * Either argument null is a no-op; the token comes from hostView's application window.
     */
    public static void hideKeyboard(Context context, View hostView) {
        if (context != null && hostView != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(hostView.getApplicationWindowToken(), 0);
            }
        }
    }

    /**
     * A missing id is ignored; GONE also frees the view's layout space.
     */
    public static void hideView(View parent, int viewId) {
        View viewToHide = parent.findViewById(viewId);
        if (viewToHide != null) {
            viewToHide.setVisibility(View.GONE);
        }
    }

    /**
     * Example: a root height of 2000 px gives a 300 px threshold; a frame bottom of 1200 px leaves
     * 800 px, so shown is reported, while 1950 px leaves 50 px, so hidden is reported.
     */
    private static void notifyKeyboardState(View view, KeyboardListener listener) {
        Rect r = new Rect();
        view.getWindowVisibleDisplayFrame(r);
        int screenHeight = view.getRootView().getHeight();

        // r.bottom is the position above soft keypad or device button.
        // if keypad is shown, the r.bottom is smaller than that before.
        int keypadHeight = screenHeight - r.bottom;

        if (keypadHeight > screenHeight * 0.15) {
            listener.onKeyboardShown();
        } else {
            listener.onKeyboardHidden();
        }
    }

    /**
     * tokens[i] is replaced by drawables[i]. Each search starts one past the previous hit, so
     * tokens must appear in the text in list order and repeated characters map to successive
     * places: "Tap * then *" with two '*' tokens puts spans at 4 and 11. Unequal list sizes log an
     * error and leave the text alone.
     */
    public static void insertIcons(TextView view, List<Drawable> drawables, List<Character> tokens) {

        if(drawables.size() != tokens.size()) {
            Logger.errorMessage("Icons to insert and characters to replace list must be the same amount");
            return;
        }

        String rawText = view.getText().toString();
        SpannableString spannableString = new SpannableString(rawText);

        int lastIndex = -1;
        for(int i=0;i<drawables.size();i++) {
            if(drawables.get(i) != null) {
                // ImageSpan draws within the drawable's bounds, so each drawable gets its
                // intrinsic size first.
                drawables.get(i).setBounds(0, 0, drawables.get(i).getIntrinsicWidth(), drawables.get(i).getIntrinsicHeight());
            }
            lastIndex = rawText.indexOf((tokens.get(i)), lastIndex+1);
            spannableString.setSpan(new ImageSpan(drawables.get(i), ImageSpan.ALIGN_BASELINE), lastIndex, lastIndex + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            view.setText(spannableString);
        }
    }

    /**
     * Values are dp, converted with the display density and truncated: at density 2.75, 10 dp
     * gives 27.5, then 27 px. Views whose layout params hold no margins are left unchanged.
     */
    public static void setMarginsDp(Context context, View parent, int l, int t, int r, int b) {
        if (parent.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) parent.getLayoutParams();
            final Resources res = context.getResources();
            int leftPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, l, res.getDisplayMetrics());
            int rightPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, r, res.getDisplayMetrics());
            int topPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, t, res.getDisplayMetrics());
            int bottomPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, b, res.getDisplayMetrics());
            p.setMargins(leftPixel, topPixel, rightPixel, bottomPixel);
            // Margin changes only show after a layout pass, which requestLayout schedules.
            parent.requestLayout();
        }
    }

    public static void setTextById(View parent, int viewId, String text) {
        TextView view = parent.findViewById(viewId);

        setTextIfValid(view, text);
    }

    /**
     * Skips a null view, null text and the exact text "null", keeping the old text; an empty
     * string is still set and clears the view.
     */
    public static void setTextIfValid(TextView view, String text) {
        if (view != null && text != null && !text.equals("null")) {
            view.setText(text);
        }
    }

    /**
     * false uses GONE, so the hidden view takes no layout space.
     */
    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Label and number are joined by one space: label L and number 123 show as "L 123".
     */
    public static void setGatewaySerialNumber(Context context, View parent, String serialNumber) {
        String serialNumberLabel = context.getResources().getString(R.string.GatewaySerialNumber);
        setTextById(parent, R.id.gateway_serial_number, String.format("%s %s", serialNumberLabel, serialNumber));
    }

    /**
     * Writes to the same gateway_serial_number view as setGatewaySerialNumber; only the label
     * resource differs.
     */
    public static void setSerialNumber(Context context, View parent, String serialNumber) {
        String serialNumberLabel = context.getResources().getString(R.string.serial_no);
        setTextById(parent, R.id.gateway_serial_number, String.format("%s %s", serialNumberLabel, serialNumber));
    }

    /**
     * Unlike hideKeyboard, context is not null-checked and must be non-null.
     */
    public static void showKeyboard(Context context, View hostView) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(hostView, InputMethodManager.SHOW_FORCED);
        }
    }

    public static void showView(View parent, int viewId) {
        View viewToShow = parent.findViewById(viewId);
        if (viewToShow != null) {
            viewToShow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every direct child is set to GONE first; childId is then looked up, shown and moved last in
     * the child order by bringChildToFront, which expects a direct child. If the id is not found,
     * all children stay hidden and null is returned.
     */
    public static View showOnlyChild(ViewGroup parent, int childId) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            child.setVisibility(View.GONE);
        }
        View viewToShow = parent.findViewById(childId);
        if (viewToShow != null) {
            viewToShow.setVisibility(View.VISIBLE);
            parent.bringChildToFront(viewToShow);
        }
        return viewToShow;
    }

    /**
     * Upper-cases the first letter of each word with the default locale and keeps the rest. Empty
     * pieces from double spaces are dropped, so "front  door" becomes "Front Door".
     */
    public static String capitalizeWords(Context context, int stringId) {
        String type = context.getString(stringId);
        String[] wordData = type.split(" ");

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < wordData.length; i++) {
            String word = wordData[i];
            if (i > 0 && !word.isEmpty()) {
                sb.append(" ");
            }
            if (!word.isEmpty()) {
                sb.append(word.substring(0, 1).toUpperCase(Locale.getDefault()) + word.substring(1));
            }
        }
        return sb.toString();
    }

    /**
     * topMargin is in pixels with no dp conversion, and the other three margins are kept. The
     * content view must exist in the activity, and only CoordinatorLayout params are changed.
     */
    public static void setAppBarTopMargin(BaseActivity activity, int topMargin) {
        final ConstraintLayout appBarLayoutContent = activity.findViewById(R.id.app_bar_layout_content);
        ViewGroup.LayoutParams layoutParams = appBarLayoutContent.getLayoutParams();
        if (layoutParams instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) layoutParams;
            p.setMargins(p.leftMargin, topMargin, p.rightMargin, p.bottomMargin);
            appBarLayoutContent.requestLayout();
        }
    }
}
