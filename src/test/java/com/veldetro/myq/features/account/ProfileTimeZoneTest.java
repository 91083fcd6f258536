package com.veldetro.myq.features.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonParser;
import com.veldetro.android.liftmaster.myq.R;

import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import myq.sdk.SdkTestServer;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.common.misc.helpers.NetworkHelper;
import myq.sdk.data.model.Account;
import myq.sdk.data.model.TimeZoneInfo;
import myq.sdk.data.model.UserProfile;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;

/**
 * Profile edit in the account hub: the time zone picked from the list is the one the saved
 * profile sends.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ProfileTimeZoneTest {

    private static <T> T await(Supplier<T> value) throws InterruptedException {
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30);
        while (value.get() == null && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer", value.get());
        return value.get();
    }

    @Test
    public void thePickedTimeZoneIsSaved() throws Exception {
        SdkTestServer cloud = SdkTestServer.start(ApplicationProvider.getApplicationContext());
        MyQTools.getAccountManager().setProfile(new UserProfile("Olive", "Owner", "", "en", "olive@example.com",
                "", "user-1", new UserProfile.Address("1 Main St", "", "60601", "IL", "Chicago",
                new UserProfile.Address.Country("US", "United States", false), "Illinois"),
                new TimeZoneInfo("America/Chicago", 0, "America/Chicago"), false, false, "",
                true, true, UserProfile.IdentityProvider.MYQ));
        MyQTools.getAccountManager().setAccounts(Collections.singletonList(
                new Account("acc-1", "Home", "user-1", new Account.MaxUsers(5, 1), null, null)));
        MyQTools.getAccountManager().setSelectedAccountId("acc-1");
        NetworkHelper.getInstance().onAvailable(null);
        MyQTools.getOAuthManager().setRefreshToken("refresh-1");
        cloud.answer("/connect/token", new MockResponse().setBody(
                "{\"access_token\":\"access-2\",\"refresh_token\":\"refresh-2\",\"expires_in\":3600,\"token_type\":\"Bearer\"}"));
        cloud.answer("/countries", new MockResponse().setBody(
                "{\"countries\":[{\"code\":\"US\",\"name\":\"United States\"}]}"));
        cloud.answer("/timezones", new MockResponse().setBody(
                "{\"timezones\":[{\"id\":\"America/Chicago\"},{\"id\":\"America/New_York\"}]}"));
        cloud.answer("/my/profile", new MockResponse().setResponseCode(200));

        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), UserAccountActivity.class)
                .putExtra("requested_fragment", "account_edit");
        UserAccountActivity hub = Robolectric.buildActivity(UserAccountActivity.class, intent).setup().get();
        Fragment profile = hub.getSupportFragmentManager().findFragmentByTag("account_edit");
        await(() -> cloud.find("GET", "/timezones"));
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        profile.requireView().findViewById(R.id.account_timezone).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Fragment picker = hub.getSupportFragmentManager().findFragmentByTag("timezone_selection");
        ListView zones = picker.requireView().findViewById(R.id.list_searchable);
        zones.performItemClick(null, 1, 1);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Shadows.shadowOf(hub).clickMenuItem(R.id.save);

        RecordedRequest sent = await(() -> cloud.find("PUT", "/my/profile"));
        assertEquals("America/New_York", JsonParser.parseString(sent.getBody().readUtf8())
                .getAsJsonObject().get("timezone").getAsString());
    }
}
