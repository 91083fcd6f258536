package com.veldetro.myq.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The password guide under a new password (sign-up, change password): one row per rule, each
 * marked while the user types; a password is good with 8 characters and 3 of the 4 kinds.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordRequirementsTest {

    private final Context context = ApplicationProvider.getApplicationContext();

    private static Drawable mark(LinearLayout guide, int rowId) {
        return ((TextView) guide.findViewById(rowId)).getCompoundDrawables()[0];
    }

    @Test
    public void eachRuleHasItsRowAndIsMarkedWhileTyping() {
        LinearLayout guide = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_password_guide, null);
        EditText password = new EditText(context);
        PasswordRequirements requirements = new PasswordRequirements(context, guide, password);

        assertEquals("At least 8 characters", ((TextView) guide.findViewById(R.id.password_requirement_1)).getText().toString());
        assertEquals("A special character", ((TextView) guide.findViewById(R.id.password_requirement_2d)).getText().toString());

        // Lower case and digits only: long enough, but two kinds of four.
        password.setText("garage123");
        assertFalse(requirements.isPasswordValid("garage123"));
        Drawable met = mark(guide, R.id.password_requirement_1);
        assertSame(met, mark(guide, R.id.password_requirement_2a));
        assertNotSame(met, mark(guide, R.id.password_requirement_2));
        assertNotSame(met, mark(guide, R.id.password_requirement_2b));

        password.setText("Garage123");
        assertTrue(requirements.isPasswordValid("Garage123"));
        assertSame(met, mark(guide, R.id.password_requirement_2));
        assertSame(met, mark(guide, R.id.password_requirement_2b));
        assertNotSame(met, mark(guide, R.id.password_requirement_2d));
    }

    @Test
    public void aShortPasswordFailsWhateverItsKinds() {
        LinearLayout guide = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_password_guide, null);
        PasswordRequirements requirements = new PasswordRequirements(context, guide, new EditText(context));

        assertTrue(requirements.meetsComplexityRules("Ab1!"));
        assertFalse(requirements.isPasswordValid("Ab1!"));
    }
}
