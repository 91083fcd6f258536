/*
 * An edit field that works with a HexKeyboardController. It shows that keyboard when it gains
 * focus or is touched, and hides it when it loses focus or Back is pressed while the keyboard is
 * showing. Once its text reaches the android maxLength attribute, it moves focus to the next field
 * to the right. The controller is optional and is set through setKeyboard; until it is set,
 * showing and hiding do nothing.
 */
package com.veldetro.myq.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.veldetro.myq.dialog.HexKeyboardController;

public class HexEditText extends AppCompatEditText
{
    private int maxLength;

    private HexKeyboardController keyboard;

    public HexEditText(Context context, AttributeSet set)
    {
        super(context, set);

        // Reads maxLength from the standard android attribute namespace and falls back to -1 when
        // the attribute is absent; with -1, any text change while focused passes the length check
        // below.
        maxLength = set.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", -1);
    }

    private void hideKeyboard()
    {
        if (keyboard != null)
        {
            keyboard.hide();
        }
    }

    private void showKeyboard()
    {
        if (keyboard != null)
        {
            keyboard.show(this);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
    {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        if (focused)
        {
            showKeyboard();
        }
        else
        {
            hideKeyboard();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is consumed only while the custom keyboard is showing; otherwise it falls through
        // to the return below.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyboard.isShowing())
        {
            hideKeyboard();
            return true;
        }

        // Every other key returns false without reaching super, so this view does no default key
        // handling.
        return false;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
    {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        // Moves on as soon as the length reaches the limit: with maxLength 4, typing the fourth
        // character requests focus on the field to the right, if there is one.
        if (findFocus() != null && text.length() >= maxLength)
        {
            View nextField = focusSearch(View.FOCUS_RIGHT);

            if (nextField != null)
            {
                nextField.requestFocus();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {

        // Every touch is consumed and reopens the custom keyboard; performClick runs on release
        // when super did not handle the touch, so click listeners still see the tap once.
        boolean handled = super.onTouchEvent(event);
        if (!handled && event.getActionMasked() == MotionEvent.ACTION_UP)
        {
            performClick();
        }
        showKeyboard();

        return true;
    }

    @Override
    public boolean performClick()
    {
        return super.performClick();
    }

    public void setKeyboard(HexKeyboardController keyboard)
    {
        this.keyboard = keyboard;
    }
}
