/*
 * Keeps four one-digit passcode fields moving as the user types and reports when entry is
 * complete. init must run first, since it binds the fields, the header and the completion handler
 * that every other method uses. Each field reports text changes and backspace-on-empty to this
 * object: typing moves focus right, backspace on an empty field moves left and empties that field.
 * When a digit lands in a field with nothing to its right, the handler passed to init is run, and
 * getEnteredPin then gives the joined digits.
 */
package com.veldetro.myq.features.login;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.view.PasscodeEditText;
import com.veldetro.myq.view.ViewUtils;

import myq.sdk.common.misc.helpers.DialogHelper;

class PasscodeInputController implements TextWatcher, PasscodeEditText.BackspaceListener {
    private PasscodeEditText digit1;
    private PasscodeEditText digit2;
    private PasscodeEditText digit3;
    private PasscodeEditText digit4;
    private TextView headerView;
    /**
     * Completion is reported only while this is false; enableInput sets it false and clear sets it
     * back to true.
     */
    private boolean inputEnabled = true;
    private Activity activity;
    private Runnable completionHandler;
    private View rootView;

    private void showKeyboard() {
        ViewUtils.showKeyboard(activity, digit1);
    }

    /**
     * Returns false when nothing has focus or nothing lies to the right; in the second case focus
     * is also cleared, which afterTextChanged treats as the end of entry.
     */
    private boolean focusNext() {
        View focussed = rootView.findFocus();
        if (focussed != null) {
            View next = focussed.focusSearch(View.FOCUS_RIGHT);
            if (next != null) {
                next.requestFocus();
                return true;
            } else
                focussed.clearFocus();
        }
        return false;
    }

    /**
     * Emptying the field it moves to makes backspace on an empty field delete the previous digit
     * too.
     */
    private void focusPrevious() {
        View focussed = rootView.findFocus();
        if (focussed != null) {
            View prev = focussed.focusSearch(View.FOCUS_LEFT);
            if (prev != null) {
                prev.requestFocus();
                if(prev instanceof PasscodeEditText)
                    ((PasscodeEditText)prev).setText("");
            }
        }
    }

    private PasscodeEditText bindDigit(int id) {
        PasscodeEditText digit = rootView.findViewById(id);
        digit.addTextChangedListener(this);
        digit.setListener(this);
        return digit;
    }

    @Override
    public void onBackspaceOnEmpty(PasscodeEditText field) {
        // The field is checked again, so the step back happens only if it really is empty.
        if(field.getText().length() == 0)
            focusPrevious();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void afterTextChanged(Editable s) {
        // An empty result, as from setText(""), never triggers completion; otherwise focus moves
        // on, and the handler runs only when there is no next field.
        if(!inputEnabled && s.length() != 0 && !focusNext())
            completionHandler.run();
    }

    public String getEnteredPin() {
        // The leading empty string makes the + calls build a String; empty fields add nothing, so
        // digits 1, 2 and 4 with the third empty give "124".
        return "" + digit1.getText() + digit2.getText() + digit3.getText() + digit4.getText();
    }

    public void clear(){
        inputEnabled = true;
        digit1.setText("");
        digit2.setText("");
        digit3.setText("");
        digit4.setText("");
        // After the reset focus returns to the first field.
        digit1.requestFocus();
    }

    public void showError(String message) {
        // Fields are reset before the message is shown, then entry is reopened for a new try.
        clear();
        showMessage(message);
        enableInput();
    }

    public void showMessage(String message) {
        DialogHelper.getInstance().showErrorMessage(activity, message);
    }

    public void setHeader(String text) {
        headerView.setText(text);
    }

    public void init(Activity activity, View root, Runnable completionHandler) {
        this.completionHandler = completionHandler;
        this.rootView = root;
        this.activity = activity;
        digit1 = bindDigit(R.id.passcode1);
        digit2 = bindDigit(R.id.passcode2);
        digit3 = bindDigit(R.id.passcode3);
        digit4 = bindDigit(R.id.passcode4);
        headerView = root.findViewById(R.id.passcode_header);
    }

    public void enableInput() {
        inputEnabled = false;
        digit1.requestFocus();
        // The keyboard is shown 100 ms later, after the focus request above has been made.
        digit1.postDelayed(PasscodeInputController.this::showKeyboard, 100);
    }
}
