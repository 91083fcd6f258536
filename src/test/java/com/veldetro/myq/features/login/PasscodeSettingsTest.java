package com.veldetro.myq.features.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.features.account.UserAccountActivity;

import myq.sdk.common.misc.MyQTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;

/**
 * The app passcode, set from the account screen's passcode settings: four digits typed, then typed
 * again to confirm, are stored; each step's header says what to type, and the screen opened again
 * asks for the current passcode.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PasscodeSettingsTest {

    @Test
    public void aPasscodeTypedTwiceIsStored() {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), UserAccountActivity.class)
                .putExtra("requested_fragment", "manage_passcode");
        UserAccountActivity hub = Robolectric.buildActivity(UserAccountActivity.class, intent).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Fragment page = hub.getSupportFragmentManager().findFragmentByTag("manage_passcode");

        assertEquals("Set a passcode", header(page));
        type(page, "1234");
        assertEquals("Enter the passcode again", header(page));
        type(page, "1234");

        assertEquals("1234", MyQTools.getPreferenceHelper().getPasscode());
        // Opened again, the screen first asks for the passcode set.
        UserAccountActivity again = Robolectric.buildActivity(UserAccountActivity.class, intent).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Enter your current passcode", header(again.getSupportFragmentManager().findFragmentByTag("manage_passcode")));
    }

    private static String header(Fragment page) {
        return ((TextView) page.requireView().findViewById(R.id.passcode_header)).getText().toString();
    }

    /** Each digit goes to the field that has the focus, which moves on by itself. */
    private static void type(Fragment page, String digits) {
        for (String digit : digits.split("")) {
            EditText field = (EditText) page.requireView().findFocus();
            assertNotNull("a digit field has focus", field);
            field.setText(digit);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
