/*
 * A KeyboardView that is its own action listener, draws its own key backgrounds and labels, and
 * edits whichever EditText has focus in the attached activity. attach must run first, because it
 * stores the activity, creates the field list and loads the key layout; addEditField, showKeyboard
 * and onKey all depend on it. SerialNumberEdit fields register through addEditField, which also
 * links each field back so that focus changes show or hide this view. Done hides the keyboard and
 * notifies the KeyListener; delete removes text or steps focus left; clear empties every
 * registered field; any other key inserts its character.
 */
package com.veldetro.myq.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.veldetro.android.liftmaster.myq.R;

import java.util.ArrayList;
import java.util.List;

public class HexKeyboardView extends KeyboardView implements KeyboardView.OnKeyboardActionListener
{
    // Key codes of the keyboard's done and clear keys
    private static final int KEYCODE_DONE = -2;
    /**
     * Custom codes compared against key.codes[0] in both onDraw and onKey, so the key layout XML
     * must use the same values.
     */
    private static final int KEYCODE_CLEAR = -6;

    private final Context context;
    /**
     * Null until attach; the first field registered is the one that gets focus after clear.
     */
    private List<SerialNumberEdit> editFields;
    /**
     * Set by attach and used to find the current focus and the input method service.
     */
    private Activity activity;
    private KeyListener keyListener;

    public HexKeyboardView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        this.context = context;
    }

    /**
     * Moves focus to the view on the left of the currently focused view, and for an EditText
     * collapses the selection to its end so the caret sits after the existing text.
     */
    private void focusPreviousField()
    {
        final View v = activity.getWindow().getCurrentFocus();

        if (v != null)
        {
            View previous = v.focusSearch(View.FOCUS_LEFT);

            if (previous != null)
            {
                previous.requestFocus();

                if (previous instanceof EditText)
                {
                    ((EditText) previous).setSelection(((EditText) previous).getSelectionEnd());
                }
            }
        }
    }

    public void hideKeyboard()
    {
        // Visibility and enabled state change together, because SerialNumberEdit checks isEnabled
        // to decide whether Back should hide this view.
        this.setVisibility(View.GONE);
        this.setEnabled(false);
    }

    public void addEditField(SerialNumberEdit edit)
    {
        editFields.add(edit);
        edit.setKeyboard(this);

        // ORed into the existing input type so the field keeps its other type bits and only gains
        // the no-suggestions flag.
        int inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        edit.setInputType(edit.getInputType() | inputType);
    }

    public void attach(Activity activity, int xmlLayoutResId)
    {
        this.activity = activity;
        // A new list on each attach, so fields registered before a repeated attach are no longer
        // cleared by the clear key.
        editFields = new ArrayList<>();

        final Keyboard keyboard = new Keyboard(context, xmlLayoutResId);

        setKeyboard(keyboard);
        this.setOnKeyboardActionListener(this);
        // Starting shifted makes onKey uppercase every letter code it inserts.
        this.setShifted(true);
    }

    public void showKeyboard(View v)
    {
        this.setVisibility(View.VISIBLE);
        this.setEnabled(true);

        // The system soft keyboard is hidden for the given view's window so that only this
        // keyboard appears; nothing is hidden when the view is null.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

        if (v != null && imm != null)
        {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        // The default drawing runs first and the loop then paints each key over it.
        super.onDraw(canvas);

        List<Keyboard.Key> keys = getKeyboard().getKeys();

        for (Keyboard.Key key : keys)
        {
            // Text is black unless the key is done, which gets a blue background and white text.
            int backgroundId, textColor = Color.BLACK;
            if (key.codes[0] == KEYCODE_DONE)
            {
                backgroundId = R.drawable.blue_button;
                textColor = Color.WHITE;
            }
            else if (key.codes[0] == KEYCODE_CLEAR || key.codes[0] == Keyboard.KEYCODE_DELETE)
            {
                backgroundId = R.color.keyboard_background;
            }
            else
            {
                backgroundId = R.drawable.button_round_white;
            }

            Drawable buttonDrawable = context.getResources().getDrawable(backgroundId);
            // Each background is offset by key.gap from the key origin and spans the key's width
            // and height.
            buttonDrawable.setBounds(key.x + key.gap, key.y + key.gap, key.x + key.gap + key.width, key.y + key.gap + key.height);
            buttonDrawable.draw(canvas);

            Paint textPaint = new Paint();
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            // A fixed size of 50 in raw pixels, the same on every screen density.
            textPaint.setTextSize(50.0f);
            textPaint.setColor(textColor);

            Drawable keyIcon = key.icon;

            if (keyIcon != null)
            {
                // The icon is inset by a quarter of the key on each side; a 200 by 120 key gives x
                // 50 and y 30, so the icon fills the middle 100 by 60.
                int x = key.width / 4;
                int y = key.height / 4;

                keyIcon.setBounds(key.x + key.gap + x, key.y + key.gap + y, key.x + key.gap + x * 3, key.y + key.gap + y * 3);
                key.icon.draw(canvas);
            }
            else if (key.label != null)
            {
                // The label is centred horizontally; vertically the baseline sits at the key's
                // middle, with gap added twice.
                canvas.drawText(key.label.toString(), key.x + key.gap + (float) (key.width / 2.0), key.y + key.gap + (float) (key.height / 2.0) + key.gap, textPaint);
            }
        }
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes)
    {
        // Keys act on whatever view has focus, not only registered fields; when a non-EditText has
        // focus, the key is ignored.
        View focusedView = activity.getWindow().getCurrentFocus();

        if (focusedView instanceof EditText)
        {
            EditText edit = (EditText) focusedView;
            Editable editable = edit.getText();

            int selectedStart = edit.getSelectionStart();
            int selectedEnd = edit.getSelectionEnd();

            if (primaryCode == KEYCODE_DONE)
            {
                hideKeyboard();

                if (keyListener != null)
                {
                    keyListener.onDone();
                }
            }
            else if (primaryCode == Keyboard.KEYCODE_DELETE)
            {
                // With the caret at 3, this deletes the character at index 2.
                if (editable != null && selectedStart > 0)
                {
                    editable.delete(selectedStart - 1, selectedStart);
                }
                else if (editable != null && selectedStart == 0 && selectedEnd > 0)
                {
                    // A selection that starts at 0 empties the whole field, not only the selected
                    // part.
                    editable.clear();
                }
                else if (editable != null && selectedStart == 0 && selectedEnd == 0)
                {
                    // focus the previous field
                    focusPreviousField();
                }
            }
            else if (primaryCode == KEYCODE_CLEAR)
            {
                // Clears only registered fields and then focuses the first one, so at least one
                // field must have been added.
                for (SerialNumberEdit text : editFields)
                {
                    text.getText().clear();
                }

                editFields.get(0).requestFocus();
            }
            else // Normal code
            {
                int code = primaryCode;

                if (isShifted())
                {
                    // Character.toUpperCase on the code point turns 97 ('a') into 65 ('A') and
                    // leaves digits unchanged.
                    code = Character.toUpperCase(code);
                }

                // A selected range is replaced by the typed character, as in a normal editor.
                if (selectedEnd > selectedStart)
                {
                    editable.delete(selectedStart, selectedEnd);
                }

                editable.insert(selectedStart, Character.toString((char) code));
            }
        }
    }

    @Override
    public void onPress(int primaryCode)
    {
        // The key preview popup is turned off for done; onRelease turns it back on after every
        // key.
        if (primaryCode == KEYCODE_DONE)
        {
            setPreviewEnabled(false);
        }
    }

    @Override
    public void onRelease(int primaryCode)
    {
        setPreviewEnabled(true);
    }

    @Override
    public void onText(CharSequence text)
    {
        // noop
    }

    @Override
    public void swipeDown()
    {
        // noop
    }

    @Override
    public void swipeLeft()
    {
        // noop
    }

    @Override
    public void swipeRight()
    {
        // noop
    }

    @Override
    public void swipeUp()
    {
        // noop
    }

    public void setHexKeyListener(KeyListener keyListener)
    {
        this.keyListener = keyListener;
    }

    public interface KeyListener
    {
        void onDone();
    }
}
