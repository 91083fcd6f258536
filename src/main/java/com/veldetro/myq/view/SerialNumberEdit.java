/*
 * An edit field linked to a HexKeyboardView through setKeyboard, which
 * HexKeyboardView.addEditField calls. It shows that keyboard when it gains focus or is touched,
 * and hides it when it loses focus or Back is pressed while the keyboard is enabled. Once the text
 * reaches the android maxLength attribute, focus moves to the field on the right.
 */
package com.veldetro.myq.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

public class SerialNumberEdit extends AppCompatEditText
{
    private int maxLength;

    private HexKeyboardView keyboard;

    public SerialNumberEdit(Context context, AttributeSet set)
    {
        super(context, set);

        // Falls back to -1 when the attribute is absent; the maxLength > 0 check in onTextChanged
        // then turns auto-advance off.
        maxLength = set.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", -1);
    }

    private void hideKeyboard()
    {
        if (keyboard != null)
        {
            keyboard.hideKeyboard();
        }
    }

    private void showKeyboard()
    {
        if (keyboard != null)
        {
            keyboard.showKeyboard(this);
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
        // isEnabled stands in for "showing", since HexKeyboardView.hideKeyboard disables the view
        // as it hides it.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyboard.isEnabled())
        {
            hideKeyboard();
            return true;
        }

        return false;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
    {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        // With maxLength 4, entering the fourth character moves focus right; text already at or
        // past the limit also moves focus on any later change.
        if (findFocus() != null && maxLength > 0 && text.length() >= maxLength)
        {
            View nextField = focusSearch(View.FOCUS_RIGHT);

            if (nextField != null)
            {
                nextField.requestFocus();
            }
        }
    }

    @Override
    public boolean performClick()
    {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Every touch event is consumed and reopens the keyboard, whatever super's own handling
        // returns.
        super.performClick();
        super.onTouchEvent(event);
        showKeyboard();

        return true;
    }

    public void setKeyboard(HexKeyboardView keyboard)
    {
        this.keyboard = keyboard;
    }
}
