package com.veldetro.myq.features.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.features.startup.SignUpSignInActivity;
import com.veldetro.myq.features.startup.StartupWelcomeActivity;
import com.veldetro.myq.features.places.HomeScreen;
import com.veldetro.myq.main.HomeTabsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

import myq.sdk.SdkTestServer;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.common.misc.helpers.NetworkHelper;
import myq.sdk.data.model.Account;
import myq.sdk.data.model.AccountPermissions;
import myq.sdk.data.model.AccountRole;
import myq.sdk.data.model.TimeZoneInfo;
import myq.sdk.data.model.UserProfile;
import myq.sdk.data.model.v6.MyAccountAccessV6;
import okhttp3.mockwebserver.MockResponse;

/**
 * Sign-in: from the welcome screen the browser login page opens, and the browser's return with a
 * code signs in and opens the home screen; at app start, with the session a previous sign-in
 * stored, the sign-in screen renews it with the cloud and opens the home screen. Refusals (of the
 * code, of the account check, of the renewal) show their error and leave the user a way on.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SignInTest {

    private SdkTestServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = SdkTestServer.start(ApplicationProvider.getApplicationContext());
        NetworkHelper.getInstance().onAvailable(null);
        HomeScreen.useApplication(ApplicationProvider.getApplicationContext());
    }

    /**
     * The next activity the app starts, within 30 s. The main looper's clock keeps pace with real
     * time, so that the session's 10 s timeout (OAuthManager) can't run out before the cloud answers.
     */
    public static Intent awaitStart(Application app) throws InterruptedException {
        long start = System.currentTimeMillis();
        long shown = 0;
        Intent next = null;
        while (next == null && System.currentTimeMillis() - start < TimeUnit.SECONDS.toMillis(30)) {
            long now = System.currentTimeMillis() - start;
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(now - shown));
            shown = now;
            next = shadowOf(app).getNextStartedActivity();
            Thread.sleep(10);
        }
        return next;
    }

    /** What the previous sign-in stored: the profile, the account and its role, the refresh token. */
    public static void storedSession() {
        MyQTools.getAccountManager().setProfile(new UserProfile("Olive", "Owner", "", "en", "olive@example.com",
                "", "user-1", new UserProfile.Address(), new TimeZoneInfo(), false, false, "",
                true, true, UserProfile.IdentityProvider.MYQ));
        MyQTools.getAccountManager().setAccounts(Collections.singletonList(
                new Account("acc-1", "Home", "user-1", new Account.MaxUsers(5, 1), null, null)));
        MyQTools.getAccountManager().setSelectedAccountId("acc-1");
        MyQTools.getAccountManager().setMembers(Collections.singletonList(new MyAccountAccessV6("acc-1",
                new AccountRole("role-1", AccountRole.RoleType.Owner, new AccountPermissions()))));
        MyQTools.getOAuthManager().setAccessToken("");
        MyQTools.getOAuthManager().setRefreshToken("refresh-1");
    }

    /** The cloud's answers for the stored session's profile, account and role, which every sign-in reads. */
    public static void answerStoredAccount(BiConsumer<String, MockResponse> cloud) {
        cloud.accept("/my/profile", new MockResponse().setBody("{\"user_id\":\"user-1\",\"email\":\"olive@example.com\","
                + "\"first_name\":\"Olive\",\"last_name\":\"Owner\",\"culture_code\":\"en\"}"));
        cloud.accept("/accounts", new MockResponse().setBody(
                "{\"accounts\":[{\"id\":\"acc-1\",\"created_by\":\"user-1\",\"name\":\"Home\"}]}"));
        cloud.accept("/accountAccess", new MockResponse().setBody(
                "{\"account_access\":[{\"account_id\":\"acc-1\",\"role\":\"owner\"}]}"));
    }

    private static final String TOKENS =
            "{\"access_token\":\"access-2\",\"refresh_token\":\"refresh-2\",\"expires_in\":3600,\"token_type\":\"Bearer\"}";

    /** The browser hands the sign-in page's redirect to the activity the manifest registers for it. */
    private static LoginActivity browserReturns(String code) {
        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse("com.myqops://android?code=" + code))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = ApplicationProvider.getApplicationContext().getPackageManager().resolveActivity(redirect, 0);
        assertEquals(LoginActivity.class.getName(), target.activityInfo.name);
        assertTrue(target.activityInfo.exported);
        return Robolectric.buildActivity(LoginActivity.class, redirect).setup().get();
    }

    @Test
    public void welcomeSignInOpensTheBrowserLoginPage() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        StartupWelcomeActivity welcome = Robolectric.buildActivity(StartupWelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.button_startup_get_started).performClick();
        SignUpSignInActivity choice = Robolectric.buildActivity(SignUpSignInActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        choice.findViewById(R.id.button_sign_in).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();

        Intent browser = awaitStart(app);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("/connect/authorize", browser.getData().getPath());
        assertEquals("com.myqops://android", browser.getData().getQueryParameter("redirect_uri"));
        // The sign-in screen waits for the browser's return.
        assertFalse(login.isFinishing());
    }

    @Test
    public void theBrowsersReturnWithACodeSignsInAndOpensTheHomeScreen() throws Exception {
        cloud.answer("/connect/token", new MockResponse().setBody(TOKENS));
        cloud.answer("/my/profile", new MockResponse().setBody(
                "{\"user_id\":\"user-9\",\"email\":\"nora@example.com\",\"first_name\":\"Nora\",\"last_name\":\"New\"}"));
        cloud.answer("/accounts", new MockResponse().setBody(
                "{\"accounts\":[{\"id\":\"acc-9\",\"created_by\":\"user-9\",\"name\":\"Home\"}]}"));
        cloud.answer("/accountAccess", new MockResponse().setBody(
                "{\"account_access\":[{\"account_id\":\"acc-9\",\"role\":\"owner\"}]}"));

        browserReturns("code-1");
        Intent home = awaitStart(ApplicationProvider.getApplicationContext());

        assertNotNull("nothing opened", home);
        assertEquals(HomeTabsActivity.class.getName(), home.getComponent().getClassName());
        String exchange = cloud.find("POST", "/connect/token").getBody().readUtf8();
        assertTrue(exchange, exchange.contains("grant_type=authorization_code"));
        assertTrue(exchange, exchange.contains("code=code-1"));
        assertTrue(exchange, exchange.contains("redirect_uri=com.myqops%3A%2F%2Fandroid"));
        assertEquals("nora@example.com", MyQTools.getAccountManager().getProfile().getEmail());
    }

    /** The message of the error dialog the screen shows once the cloud has answered; no loading dialog stays. */
    private static String awaitErrorDialog() throws InterruptedException {
        HomeScreen.await("error shown", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10);
        Dialog shown = ShadowDialog.getLatestDialog();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertTrue("a dialog stays over the error", dialog == shown || !dialog.isShowing());
        }
        return ((TextView) shown.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aRefusedCodeShowsTheErrorAndBackLeadsToTryAgain() throws Exception {
        cloud.answer("/connect/token", new MockResponse().setResponseCode(400).setBody("{\"error\":\"invalid_grant\"}"));

        LoginActivity login = browserReturns("code-2");

        assertEquals(login.getString(R.string.sorry_try_again), awaitErrorDialog());
        // Back leaves the refused sign-in for the screen that opened the login page.
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }

    @Test
    public void anAccountCheckThatFailsDuringSignInShowsItsError() throws Exception {
        // The code is exchanged; the profile and accounts the check reads are not found.
        cloud.answer("/connect/token", new MockResponse().setBody(TOKENS));

        browserReturns("code-3");

        assertFalse(awaitErrorDialog().isEmpty());
        assertNotNull(cloud.find("GET", "/my/profile"));
        assertNull(shadowOf((Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity());
    }

    @Test
    public void theStoredSessionIsRenewedAndTheHomeScreenOpens() throws Exception {
        storedSession();
        cloud.answer("/connect/token", new MockResponse().setBody(TOKENS));
        answerStoredAccount(cloud::answer);

        Robolectric.buildActivity(LoginActivity.class).setup();
        Intent home = awaitStart(ApplicationProvider.getApplicationContext());

        assertNotNull("nothing opened", home);
        assertEquals(HomeTabsActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(cloud.find("POST", "/connect/token").getBody().readUtf8().contains("refresh_token=refresh-1"));
    }

    @Test
    public void aRefusedSessionKeepsTheSignInScreenWithTheError() throws Exception {
        storedSession();
        cloud.answer("/connect/token", new MockResponse().setResponseCode(400).setBody("{\"error\":\"invalid_grant\"}"));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = awaitStart(ApplicationProvider.getApplicationContext());

        assertNull(next);
        assertNotNull(cloud.find("POST", "/connect/token"));
        assertEquals(View.VISIBLE, login.findViewById(R.id.splash_group_error).getVisibility());
        assertEquals(login.getString(R.string.sorry_try_again),
                ((TextView) login.findViewById(R.id.splash_txt_error_message)).getText().toString());
    }
}
