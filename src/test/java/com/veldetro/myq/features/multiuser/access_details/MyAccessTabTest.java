package com.veldetro.myq.features.multiuser.access_details;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.HomeScreen;
import com.veldetro.myq.main.HomeTabsActivity;

import java.util.Collections;

import myq.sdk.common.misc.AccountManager;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.data.model.Account;
import myq.sdk.data.model.AccountPermissions;
import myq.sdk.data.model.AccountRole;
import myq.sdk.data.model.TimeZoneInfo;
import myq.sdk.data.model.UserProfile;
import myq.sdk.data.model.v6.MyAccountAccessV6;
import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/**
 * A guest's "My access" tab (the home's users tab, opened by its launch extra, for a guest) shows
 * the guest's own access, and ending it removes the guest from the home in the cloud.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MyAccessTabTest {

    @Test
    public void aGuestSeesTheirAccessAndEndsIt() throws Exception {
        DevicesCloud cloud = DevicesCloud.start(ApplicationProvider.getApplicationContext());
        cloud.signInAndList("");
        AccountManager accounts = MyQTools.getAccountManager();
        accounts.setProfile(new UserProfile("Gail", "Guest", "", "en", "gail@example.com", "", "user-1",
                new UserProfile.Address(), new TimeZoneInfo(), false, false, "", true, true,
                UserProfile.IdentityProvider.MYQ));
        // The home Gail is a guest of; the cloud lists Gail among its users (account user u-7).
        accounts.setAccounts(Collections.singletonList(new Account("acc-1", "Olive's home", "owner-1",
                new Account.MaxUsers(5, 1), null, null)));
        accounts.setMembers(Collections.singletonList(new MyAccountAccessV6("acc-1",
                new AccountRole(null, AccountRole.RoleType.Guest, new AccountPermissions()))));
        cloud.answer("/accounts/acc-1/users", "{\"account_users\":[{\"id\":\"u-7\",\"user_id\":\"user-1\","
                + "\"first_name\":\"Gail\",\"last_name\":\"Guest\",\"email\":\"gail@example.com\","
                + "\"created_date\":\"2026-01-01T00:00:00Z\",\"role\":\"guest\",\"access_schedules\":[]}]}");
        cloud.answer("/accounts/acc-1/users/u-7", new MockResponse().setResponseCode(204));

        HomeTabsActivity home = Robolectric.buildActivity(HomeTabsActivity.class,
                new Intent(ApplicationProvider.getApplicationContext(), HomeTabsActivity.class)
                        .putExtra("navigate_to_guest", true)).setup().get();

        View tab = home.findViewById(R.id.access_details_btn_end_access).getRootView();
        DevicesCloud.await("own access shown", () -> HomeScreen.find(tab, "gail@example.com") != null
                && accounts.getSelectedAccount().findCurrentUser() != null);
        assertNotNull(HomeScreen.texts(tab).toString(), HomeScreen.find(tab, "Gail Guest"));
        home.findViewById(R.id.access_details_btn_end_access).performClick();
        HomeScreen.tapInDialog("End my access");

        DevicesCloud.await("access ended", () -> cloud.find("DELETE", "/accounts/acc-1/users/u-7") != null);
    }
}
