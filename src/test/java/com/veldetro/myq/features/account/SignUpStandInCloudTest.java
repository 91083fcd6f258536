package com.veldetro.myq.features.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.cloud.StandInCloud;
import com.veldetro.myq.features.login.LoginActivity;
import com.veldetro.myq.features.login.SignInTest;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.HomeScreen;
import com.veldetro.myq.features.startup.SignUpSignInActivity;
import com.veldetro.myq.features.startup.StartupWelcomeActivity;

import java.io.File;
import java.time.Duration;

import myq.sdk.StandInCloudRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Signing up against the stand-in cloud, from the sign-in screen a first start opens: the welcome
 * screen's Get started and Sign up, a country picked from the cloud's list, the form typed, and the
 * new user reaches "Verify email".
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SignUpStandInCloudTest {

    private static void type(View form, int field, String text) {
        ((TextView) form.findViewById(field)).setText(text);
    }

    @Test
    public void aNewUserSignsUpWithACountryFromTheList() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        StandInCloud cloud = StandInCloud.start(new File("stubs/cloud"));
        DevicesCloud.online(app);
        Robolectric.buildActivity(LoginActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartupWelcomeActivity welcome = Robolectric.buildActivity(StartupWelcomeActivity.class, SignInTest.awaitStart(app)).setup().get();
        welcome.findViewById(R.id.button_startup_get_started).performClick();
        SignUpSignInActivity choice = Robolectric.buildActivity(SignUpSignInActivity.class, SignInTest.awaitStart(app)).setup().get();
        choice.findViewById(R.id.button_sign_up).performClick();
        AccountSignUpActivity signUp = Robolectric.buildActivity(AccountSignUpActivity.class, SignInTest.awaitStart(app)).setup().get();

        ListView countries = signUp.findViewById(R.id.list_searchable);
        HomeScreen.await("the countries", () -> countries.getCount() > 0, 10);
        View unitedStates = null;
        for (int i = 0; unitedStates == null && i < countries.getCount(); i++) {
            if ("United States".equals(countries.getItemAtPosition(i))) {
                unitedStates = countries.getAdapter().getView(i, null, countries);
                countries.performItemClick(unitedStates, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();

        View form = signUp.getSupportFragmentManager().findFragmentByTag("account_create").requireView();
        assertEquals("United States", ((TextView) form.findViewById(R.id.account_country)).getText().toString());
        type(form, R.id.fragment_account_create_firstname_edittext, "Nina");
        type(form, R.id.fragment_account_create_lastname_edittext, "New");
        type(form, R.id.fragment_account_create_email_edittext, "nina@example.com");
        type(form, R.id.fragment_account_create_password_edittext, "Garage2026");
        type(form, R.id.fragment_account_create_confirm_password_edittext, "Garage2026");
        type(form, R.id.fragment_account_create_zip_edittext, "62701");
        form.findViewById(R.id.button_accept_signup).performClick();

        HomeScreen.await("Verify email", () -> signUp.getSupportFragmentManager().findFragmentByTag("verify_email") != null
                && HomeScreen.find(signUp.getWindow().getDecorView(), "Verify email") != null, 20);
        JsonObject user = cloud.store().get("/api/v6.0/users").getAsJsonObject();
        assertEquals("nina@example.com", user.get("email").getAsString());
        assertTrue(user.toString(), user.toString().contains("USA"));
    }
}
