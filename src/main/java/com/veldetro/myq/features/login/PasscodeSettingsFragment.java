/*
 * Screen for checking, setting, changing and turning off the stored four-digit passcode. Views and
 * the input controller are built in onCreateView, then onResume picks the first step: verify when
 * a passcode is stored, otherwise set. Each step shows the digit form, sets a header and a mode,
 * and pinEnteredHandler reads the mode when the last digit is typed. A verified passcode opens the
 * options, where turn-off clears the passcode and change starts the set step. The set step keeps
 * the entered value in pin, and the confirm step saves it only if the second entry matches.
 */
package com.veldetro.myq.features.login;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.view.ViewUtils;
import com.veldetro.utility.helpers.Logger;

import java.util.Objects;

import myq.sdk.common.misc.MyQTools;

public class PasscodeSettingsFragment extends Fragment implements View.OnClickListener {
    /**
     * The modes select the branch pinEnteredHandler takes; mode holds the current one.
     */
    private static final int MODE_VERIFY_PIN = 0, MODE_SET_PIN = 1, MODE_CONFIRM_PIN = 2;
    private PasscodeInputController controller;
    /**
     * First entry from the set step, compared with the second entry in the confirm step.
     */
    private String pin;
    private int mode;
    private View turnOffButton;
    private View changeButton;
    private Button cancelButton;
    private View formView, optionsView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.manage_passcode, container, false);
        requireActivity().setTitle(R.string.PasscodeTitle);
        turnOffButton = view.findViewById(R.id.turn_passcode_off);
        ((TextView) turnOffButton.findViewById(R.id.item_title)).setText(getString(R.string.PasscodeOff));
        turnOffButton.setOnClickListener(this);

        changeButton = view.findViewById(R.id.change_passcode);
        ((TextView) changeButton.findViewById(R.id.item_title)).setText(getString(R.string.ChangePasscode));
        changeButton.setOnClickListener(this);

        controller = new PasscodeInputController();
        // pinEnteredHandler is a field initializer, so it already exists when it is passed here.
        controller.init(getActivity(), view, pinEnteredHandler);

        formView = view.findViewById(R.id.passcode_form);
        TextView header = view.findViewById(R.id.passcode_header);
        header.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_fg_color));
        optionsView = view.findViewById(R.id.passcode_options);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Chosen again on every resume, so returning to the screen always starts with verify or
        // set.
        if (MyQTools.getPreferenceHelper().getPasscode() != null)
            showVerifyPinStep();
        else
            showSetPinStep();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen wipes any partly typed digits.
        if (controller != null)
            controller.clear();
    }

    private void changePasscode() {
        showSetPinStep();
    }

    private void showConfirmPinStep() {
        formView.setVisibility(View.VISIBLE);
        optionsView.setVisibility(View.GONE);
        mode = MODE_CONFIRM_PIN;
        controller.setHeader(getString(R.string.PinSet3));
        controller.clear();
        controller.enableInput();
    }

    private void showVerifyPinStep() {
        formView.setVisibility(View.VISIBLE);
        optionsView.setVisibility(View.GONE);
        mode = MODE_VERIFY_PIN;
        controller.setHeader(getString(R.string.PinVerify));
        controller.clear();
        controller.enableInput();
    }

    private void showSetPinStep() {
        formView.setVisibility(View.VISIBLE);
        optionsView.setVisibility(View.GONE);
        mode = MODE_SET_PIN;
        controller.setHeader(getString(R.string.PinSet));
        controller.clear();
        controller.enableInput();
    }

    private void showOptions() {
        formView.setVisibility(View.GONE);
        optionsView.setVisibility(View.VISIBLE);
        ViewUtils.hideKeyboard(getActivity(), getView());
    }

    @Override
    public void onClick(View v) {
        if (v == turnOffButton)
            turnOffPasscode();
        else if (v == changeButton)
            changePasscode();
        else if (v == cancelButton) {
            InputMethodManager inputManager = (InputMethodManager)
                    requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden only when a view has focus, since its window token is needed.
            if (getActivity().getCurrentFocus() != null)
                Objects.requireNonNull(inputManager).hideSoftInputFromWindow(
                        getActivity().getCurrentFocus().getWindowToken(), 0);
            getActivity().onBackPressed();
        }
    }

    private void turnOffPasscode() {
        // The cleared passcode is written out by save before the screen is closed.
        MyQTools.getPreferenceHelper().clearPasscode();
        MyQTools.getPreferenceHelper().save();
        requireActivity().onBackPressed();
    }

    // Runs once the last digit of the passcode has been entered.
    private final Runnable pinEnteredHandler = new Runnable() {
        @Override
        public void run() {
            String enteredPin = controller.getEnteredPin();
            int length = enteredPin.length();

            switch (mode) {
                case MODE_VERIFY_PIN:
                    // Verify mode is entered only when onResume found a stored passcode, so
                    // getPasscode is expected to be non-null here.
                    if (MyQTools.getPreferenceHelper().getPasscode().equals(enteredPin))
                        showOptions();
                    else
                        controller.showError(getString(R.string.InvalidPin));
                    break;
                case MODE_SET_PIN:
                    pin = enteredPin;
                    // The value is stored even when too short; for example "12" has length 2, so
                    // the error is shown, the fields are reset and the set step starts over.
                    if (length == 4)
                        showConfirmPinStep();
                    else
                        controller.showError(getString(R.string.InvalidPinLength));
                    break;
                case MODE_CONFIRM_PIN:
                    // A match saves the passcode, marks it enabled and unlocked, writes the
                    // preferences and closes the screen.
                    if (pin.equals(enteredPin)) {
                        ViewUtils.hideKeyboard(getActivity(), getView());
                        MyQTools.getPreferenceHelper().setPasscode(pin);
                        MyQTools.getPreferenceHelper().setPasscodeEnabled(true);
                        MyQTools.getPreferenceHelper().setLocked(false);
                        MyQTools.getPreferenceHelper().save();
                        requireActivity().onBackPressed();
                    } else {
                        // The set step runs first because it clears and reopens the fields, then
                        // the mismatch message is shown.
                        showSetPinStep();
                        controller.showMessage(getString(R.string.PinMatchFail));
                    }
                    break;
                default:
                    Logger.errorMessage("Unexpected mode");
                    break;
            }
        }
    };
}
