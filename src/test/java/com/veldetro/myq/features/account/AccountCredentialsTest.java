package com.veldetro.myq.features.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;

import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import myq.sdk.ApiRegistry;
import myq.sdk.SdkTestServer;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.common.misc.helpers.NetworkHelper;
import myq.sdk.data.model.Account;
import myq.sdk.data.model.UserProfile;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The account's e-mail and password: the change-e-mail screen of the account hub sends the new
 * address to the tests' own server, and the rules both changes check before anything is sent.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AccountCredentialsTest {

    private SdkTestServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = SdkTestServer.start(ApplicationProvider.getApplicationContext());
        MyQTools.getAccountManager().setProfile(new UserProfile("Olive", "Owner", "", "en", "olive@example.com",
                "", "user-1", new UserProfile.Address(), new myq.sdk.data.model.TimeZoneInfo(), false, false, "",
                true, true, UserProfile.IdentityProvider.MYQ));
        MyQTools.getAccountManager().setAccounts(Collections.singletonList(
                new Account("acc-1", "Home", "user-1", new Account.MaxUsers(5, 1), null, null)));
        MyQTools.getAccountManager().setSelectedAccountId("acc-1");
        // The phone is online (the connectivity callback the app registers).
        NetworkHelper.getInstance().onAvailable(null);
        MyQTools.getOAuthManager().setRefreshToken("refresh-1");
        cloud.answer("/connect/token", new MockResponse().setBody(
                "{\"access_token\":\"access-2\",\"refresh_token\":\"refresh-2\",\"expires_in\":3600,\"token_type\":\"Bearer\"}"));
    }

    private static <T> T await(Supplier<T> value) throws InterruptedException {
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30);
        while (value.get() == null && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer", value.get());
        return value.get();
    }

    /** Opens the account hub on its change-e-mail screen, types both addresses and taps Save. */
    private ChangeEmailFragment changeEmail(String email, String confirmation) {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), UserAccountActivity.class)
                .putExtra("requested_fragment", "change_email");
        UserAccountActivity hub = Robolectric.buildActivity(UserAccountActivity.class, intent).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ChangeEmailFragment screen = (ChangeEmailFragment) hub.getSupportFragmentManager().findFragmentByTag("change_email");
        assertNotNull("change-e-mail screen shown", screen);
        ((EditText) screen.requireView().findViewById(R.id.editEmailNew)).setText(email);
        ((EditText) screen.requireView().findViewById(R.id.editEmailConfirmNew)).setText(confirmation);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static ChangeEmailViewModel viewModelOf(Fragment screen) {
        return new ViewModelProvider(screen).get(ChangeEmailViewModel.class);
    }

    @Test
    public void aNewEmailIsSentAndTheConfirmationStepOpens() throws Exception {
        cloud.answer("/My/Email", new MockResponse().setResponseCode(200));

        ChangeEmailFragment screen = changeEmail("olive.new@example.com", "olive.new@example.com");

        RecordedRequest sent = await(() -> cloud.find("PUT", "/My/Email"));
        assertTrue(sent.getBody().readUtf8().contains("olive.new@example.com"));
        Fragment confirmation = await(() -> screen.requireActivity().getSupportFragmentManager().findFragmentByTag("username"));
        assertTrue(confirmation.isAdded());
    }

    @Test
    public void aRefusedEmailChangeShowsTheServerMessage() throws Exception {
        cloud.answer("/My/Email", new MockResponse().setResponseCode(400)
                .setBody("{\"code\":\"400.301\",\"description\":\"Email is already in use\"}"));

        ChangeEmailFragment screen = changeEmail("taken@example.com", "taken@example.com");

        String message = await(() -> viewModelOf(screen).getChangeError().getValue());
        assertTrue(message, !message.isEmpty());
        assertNull(viewModelOf(screen).getChangedEmail().getValue());
    }

    @Test
    public void mismatchedOrMalformedEmailsAreNotSent() throws Exception {
        ChangeEmailFragment screen = changeEmail("olive.new@example.com", "olive.other@example.com");
        assertEquals(R.string.AccountNewEmailMismatch, viewModelOf(screen).getDialogError().getValue().getMessageId());

        screen = changeEmail("not-an-address", "not-an-address");
        assertEquals(R.string.AccountEmailInvalid, viewModelOf(screen).getDialogError().getValue().getMessageId());

        screen = changeEmail("", "");
        assertEquals(R.string.CompleteFieldsError, viewModelOf(screen).getDialogError().getValue().getMessageId());

        assertNull(cloud.find("PUT", "/My/Email"));
    }

    /** Fills the change-password form as its screen does and submits it. */
    private static ChangePasswordViewModel.Error submitPassword(String current, String password, String confirmation) {
        ChangePasswordViewModel form = new CredentialsViewModelFactory2(ApiRegistry.credentialsApi)
                .create(ChangePasswordViewModel.class);
        form.setCurrentPassword(current);
        form.setNewPassword(password);
        form.setConfirmPassword(confirmation);
        form.submit();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return form.getErrorDialog().getValue();
    }

    @Test
    public void aNewPasswordMustBeFilledInMatchAndBeStrongAndShortEnough() throws Exception {
        assertEquals(R.string.Empty_Fields, submitPassword("Current1!", "", "").getMessageId());
        assertEquals(R.string.AccountPasswordMismatch, submitPassword("Current1!", "Garage#2024", "Garage#2025").getMessageId());
        assertEquals(R.string.PasswordStrength_Message, submitPassword("Current1!", "garage", "garage").getMessageId());
        String tooLong = "Garage#2024" + "x".repeat(200);
        assertEquals(R.string.PasswordTooLongError, submitPassword("Current1!", tooLong, tooLong).getMessageId());

        assertNull("nothing sent", cloud.find("POST", "/Login/ChangePassword"));
    }
}
