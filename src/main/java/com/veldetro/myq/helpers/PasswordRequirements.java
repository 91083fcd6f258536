/*
 * Builds a live password checklist. The constructors store the field, context, container and an
 * optional scroll view, then initViews finds seven rows in the container and hooks focus and text
 * listeners to the field. Each edit runs refreshRequirements, which runs checkRequirement for
 * rules 1 to 6 and sets a green check or red X on each row. updateVisibility then shows either the
 * checklist or the single valid label. The password is valid when it has the minimum length and at
 * least three of four character classes.
 */
package com.veldetro.myq.helpers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.utility.helpers.Logger;

import java.util.Locale;

import myq.sdk.common.misc.MyQTools;

/**
 * Shows the password requirements for a password field and marks each one as met or not
 * while the user types.
 */

public class PasswordRequirements {
    private Context context;
    private ScrollView scrollView;
    private View container;
    private LinearLayout requirementsLayout;
    /**
     * Row order must match the rule numbers in checkRequirement: 0 header, 1 length, 2 complexity,
     * 3 lowercase, 4 uppercase, 5 digit, 6 special. Row text comes from PasswordGuide_Requirement
     * at the same index, so that array needs at least seven entries.
     */
    private final TextView[] requirementViews = new TextView[7];
    private TextView validLabel;
    /**
     * False until the field first gains focus, and never set back to false here; while it is
     * false, updateVisibility hides everything.
     */
    private boolean focused;
    private Drawable invalidIcon;
    private Drawable validIcon;
    private EditText passwordField;

    public PasswordRequirements(Context context, LinearLayout container, EditText passwordField) {
        this(context, container, null, passwordField);
    }

    /**
     * scrollView may be null, as the three-argument constructor passes it; focusing then does not
     * scroll.
     */
    public PasswordRequirements(Context context, LinearLayout container, ScrollView scrollView, EditText passwordField) {
        this.passwordField = passwordField;
        this.context = context;
        this.scrollView = scrollView;

        this.container = container;

        // Must run after the fields above are set, since it reads context, container and
        // passwordField.
        initViews();
    }

    private void initViews() {
        focused = false;
        // setCompoundDrawables draws with the drawable's current bounds, so the bounds are set
        // here; without them the icons would not show at the set size.
        invalidIcon = context.getResources().getDrawable(R.drawable.ic_red_x, context.getTheme());
        invalidIcon.setBounds(0, 0, getIconSize(), getIconSize());
        validIcon = context.getResources().getDrawable(R.drawable.ic_green_check, context.getTheme());
        validIcon.setBounds(0, 0, getIconSize(), getIconSize());

        requirementsLayout = container.findViewById(R.id.LL_password_requirements);
        validLabel = container.findViewById(R.id.tv_password_valid);

        requirementViews[0] = container.findViewById(R.id.password_requirement_0);
        requirementViews[1] = container.findViewById(R.id.password_requirement_1);
        requirementViews[2] = container.findViewById(R.id.password_requirement_2);
        requirementViews[3] = container.findViewById(R.id.password_requirement_2a);
        requirementViews[4] = container.findViewById(R.id.password_requirement_2b);
        requirementViews[5] = container.findViewById(R.id.password_requirement_2c);
        requirementViews[6] = container.findViewById(R.id.password_requirement_2d);

        requirementViews[0].setText(context.getResources().getStringArray(R.array.PasswordGuide_Requirement)[0]);

        passwordField.setOnFocusChangeListener((v, hasFocus) -> onFocusChanged(v, hasFocus));
        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every edit, so all rules are checked again on each keystroke.
                refreshRequirements(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Starts with every rule row showing a red X and, since focused is false, the container
        // hidden.
        resetRequirements();
    }

    private int getIconSize() {
        return context.getResources().getInteger(R.integer.dialog_passwordguide_iconsize);
    }

    /**
     * Only gaining focus does anything; losing focus leaves visibility as it was.
     */
    private void onFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            if (scrollView != null)
                scrollView.smoothScrollTo(0, v.getTop());
            focused = true;
            // The field may already hold text when it gains focus, so validity comes from its
            // current content.
            updateVisibility(isPasswordValid(passwordField.getText().toString()));
        }
    }

    private void resetRequirements() {
        updateVisibility(false);
        // Index 0 is a header row and not part of the checks.
        for (int index = 1; index < requirementViews.length; index++) {
            requirementViews[index].setCompoundDrawables(invalidIcon, null, null, null);
            requirementViews[index].setText(context.getResources().getStringArray(R.array.PasswordGuide_Requirement)[index]);
        }
    }

    private void refreshRequirements(String pass) {
        // Clearing the field brings back the initial red X icons and texts rather than showing
        // results for an empty string.
        if (pass == null || pass.isEmpty()) {
            resetRequirements();
        } else {
            for (int index = 1; index < requirementViews.length; index++) {
                setRequirementIcon(checkRequirement(index, pass), index);
            }
            updateVisibility(isPasswordValid(pass));
        }

    }

    private void setRequirementIcon(boolean valid, int index) {
        Drawable icon = valid ? this.validIcon : this.invalidIcon;
        requirementViews[index].setCompoundDrawables(icon, null, null, null);
    }

    /**
     * Three outcomes: not focused hides the container, checklist and label; focused and valid
     * hides the checklist and shows the label, returning early so the last line does not hide it;
     * focused and invalid shows the checklist and hides the label.
     */
    private void updateVisibility(boolean valid) {
        if (focused) {
            container.setVisibility(View.VISIBLE);
            if (valid) {
                requirementsLayout.setVisibility(View.GONE);
                validLabel.setVisibility(View.VISIBLE);
                return;
            } else
                requirementsLayout.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
            requirementsLayout.setVisibility(View.GONE);
        }
        validLabel.setVisibility(View.GONE);
    }

    public boolean hasMinimumLength(String str) {
        // The minimum is read from an integer resource through the application's resources. With a
        // minimum of 8, "Abc12345" (8 chars) passes and "Abc1234" fails.
        return String.valueOf(str).length() >= MyQTools.getApplication().getResources().getInteger(R.integer.password_minimum);
    }

    public boolean hasUpperCase(String str) {
        // True when lowercasing changes the string, so at least one character has a lowercase
        // form: "abC" gives "abc", which differs, so true; "abc1" is unchanged, so false.
        return !(str.equals(str.toLowerCase(Locale.getDefault())));
    }

    public boolean hasDigit(String str) {
        return str.matches(".*\\d+.*");
    }
    /**
     * Counts the classes present and needs three of four. "Abc12345" has a digit, lowercase and
     * uppercase, so 3 and true; "abc12345" has 2, so false.
     */
    public boolean meetsComplexityRules(String str){
       int hits =  hasDigit(str) ? 1:0;
       hits =  hasLowerCase(str) ? hits+1:hits;
       hits =  hasUpperCase(str) ? hits+1:hits;
       hits =  hasSpecialCharacter(str) ? hits+1:hits;
       return hits >= 3;


    }
    public boolean hasSpecialCharacter(String str) {
        // Any character outside ASCII letters, digits and space counts: "abc def" gives false,
        // "abc!" and "é" give true, and "" gives false.
        return !str.matches("[A-Za-z0-9 ]*");
    }

    public boolean hasLowerCase(String str) {
        return !(str.equals(str.toUpperCase(Locale.getDefault())));
    }

    public boolean isPasswordValid(String pass) {
        // Rows 3 to 6 are shown, but only the three-of-four rule inside meetsComplexityRules
        // decides validity.
        return hasMinimumLength(pass) && meetsComplexityRules(pass);
    }

    public boolean checkRequirement(int rule, String password) {
        switch (rule) {
            case 0:
                return false; // No check for 0 since header row
            case 1:
                return hasMinimumLength(password);
            case 2:
                return meetsComplexityRules(password);
            case 3:
                return hasLowerCase(password);
            case 4:
                return hasUpperCase(password);
            case 5:
                return hasDigit(password);
            case 6:
                return hasSpecialCharacter(password);
            default:
                // Any rule outside 0 to 6 is logged and treated as not met.
                Logger.debugTagged("Password_Error", "Invalid param " + rule);
                return false;

        }

    }
}
