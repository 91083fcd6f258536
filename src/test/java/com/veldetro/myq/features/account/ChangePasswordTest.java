package com.veldetro.myq.features.account;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import myq.sdk.SdkTestServer;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.common.misc.OAuthManager;
import myq.sdk.common.misc.helpers.NetworkHelper;
import myq.sdk.data.model.Account;
import myq.sdk.data.model.UserProfile;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;

/**
 * Change password in the account hub: the current password is checked by signing in again, then
 * the new one is sent to the tests' own server; the submit reaches analytics.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ChangePasswordTest {

    private static <T> T await(Supplier<T> value) throws InterruptedException {
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30);
        while (value.get() == null && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer", value.get());
        return value.get();
    }

    private static Object readField(Field field, Object owner) {
        try {
            return field.get(owner);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theChangePasswordScreenSendsTheNewPassword() throws Exception {
        SdkTestServer cloud = SdkTestServer.start(ApplicationProvider.getApplicationContext());
        MyQTools.getAccountManager().setProfile(new UserProfile("Olive", "Owner", "", "en", "olive@example.com",
                "", "user-1", new UserProfile.Address(), new myq.sdk.data.model.TimeZoneInfo(), false, false, "",
                true, true, UserProfile.IdentityProvider.MYQ));
        MyQTools.getAccountManager().setAccounts(Collections.singletonList(
                new Account("acc-1", "Home", "user-1", new Account.MaxUsers(5, 1), null, null)));
        MyQTools.getAccountManager().setSelectedAccountId("acc-1");
        NetworkHelper.getInstance().onAvailable(null);
        cloud.answer("/connect/token", new MockResponse().setBody(
                "{\"access_token\":\"access-2\",\"refresh_token\":\"refresh-2\",\"expires_in\":3600,\"token_type\":\"Bearer\"}"));
        cloud.answer("/Login/ChangePassword", new MockResponse().setResponseCode(200));

        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), UserAccountActivity.class)
                .putExtra("requested_fragment", "change_password");
        UserAccountActivity hub = Robolectric.buildActivity(UserAccountActivity.class, intent).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Fragment screen = hub.getSupportFragmentManager().findFragmentByTag("change_password");
        ((EditText) screen.requireView().findViewById(R.id.edit_password)).setText("Current#2023");
        ((EditText) screen.requireView().findViewById(R.id.edit_password_new)).setText("Garage#2024");
        ((EditText) screen.requireView().findViewById(R.id.edit_password_confirm)).setText("Garage#2024");
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.save));

        // The sign-in page (the identity server's) answers at once with its redirect.
        Field page = OAuthManager.class.getDeclaredField("webView");
        page.setAccessible(true);
        WebView signIn = await(() -> (WebView) readField(page, MyQTools.getOAuthManager()));
        Shadows.shadowOf(signIn).getWebViewClient().onPageFinished(signIn, "https://id.garage-app.example/callback?code=code-1");

        RecordedRequest sent = await(() -> cloud.find("POST", "/Login/ChangePassword"));
        assertTrue(sent.getBody().readUtf8().contains("Garage#2024"));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.startsWith("event select_content") && log.msg.contains("submit_password_change")));
    }
}
