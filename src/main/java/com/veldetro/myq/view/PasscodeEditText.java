/*
 * An edit text that wraps its input connection so that a backspace key-down on empty text is
 * reported to a BackspaceListener and not passed on. Key events that arrive while the field has
 * text go through unchanged. The listener comes from setListener and is called without a null
 * check, so it must be set first.
 */
package com.veldetro.myq.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import androidx.appcompat.widget.AppCompatEditText;

//Claims backspace presses from the keyboard
public class PasscodeEditText extends AppCompatEditText
{
    private BackspaceListener listener;

    public PasscodeEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setListener(BackspaceListener listener)
    {
        this.listener = listener;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs)
    {
        // Wraps the connection super creates, with mutable set to true.
        return new BackspaceInputConnection(super.onCreateInputConnection(outAttrs), true);
    }

    public interface BackspaceListener
    {
        void onBackspaceOnEmpty(PasscodeEditText editText);
    }

    private class BackspaceInputConnection extends InputConnectionWrapper
    {
        BackspaceInputConnection(InputConnection target, boolean mutable)
        {
            super(target, mutable);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event)
        {
            if (event.getAction() == KeyEvent.ACTION_DOWN)
            {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DEL)
                {
                    // Only an empty field triggers the callback; with text, the delete goes
                    // through to the wrapped connection as normal.
                    if (getText().length() == 0)
                    {
                        listener.onBackspaceOnEmpty(PasscodeEditText.this);
                        // Returning false without calling super stops this event from reaching the
                        // wrapped connection.
                        return false;
                    }
                }
            }

            return super.sendKeyEvent(event);
        }
    }
}
