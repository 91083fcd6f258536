package com.veldetro.myq.features.multiuser.invitation;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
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
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;

/**
 * A guest invited from the home screen's users tab (its + button), screen by screen: access type,
 * the guest's details, the access period, the devices, then Send: the invitation reaches the cloud with
 * the device shared.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class InviteFromUsersTabTest {

    private static View tap(View root, int id) throws InterruptedException {
        View view = root.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
        // Taps on the next screen come after the one-second guard of its buttons.
        for (int i = 0; i < 60; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return view;
    }

    @Test
    public void aGuestInvitedScreenByScreenReachesTheCloud() throws Exception {
        DevicesCloud cloud = DevicesCloud.start(ApplicationProvider.getApplicationContext());
        cloud.signInAndList(HomeScreen.device("GW0001", "garagedoor", "wifigaragedooropener", "Garage", "",
                "\"door_state\":\"closed\""));
        AccountManager accounts = MyQTools.getAccountManager();
        accounts.setProfile(new UserProfile("Olive", "Owner", "", "en", "olive@example.com", "", "user-1",
                new UserProfile.Address(), new TimeZoneInfo(), false, false, "", true, true,
                UserProfile.IdentityProvider.MYQ));
        accounts.setAccounts(Collections.singletonList(new Account("acc-1", "Home", "user-1",
                new Account.MaxUsers(5, 1), null, null)));
        accounts.setMembers(Collections.singletonList(new MyAccountAccessV6("acc-1",
                new AccountRole(null, AccountRole.RoleType.Owner, new AccountPermissions()))));
        cloud.answer("/accounts/acc-1/users", "{\"account_users\":[]}");
        cloud.answer("/accounts/acc-1/invitations", new MockResponse().setResponseCode(201).setBody("{\"id\":\"inv-1\","
                + "\"account_id\":\"acc-1\",\"account_name\":\"Home\",\"name\":\"Gail\",\"email\":\"gail@example.com\","
                + "\"role\":\"guest\",\"expiration_date\":\"2099-01-01T00:00:00.000Z\",\"access_schedules\":[]}"));

        HomeTabsActivity home = Robolectric.buildActivity(HomeTabsActivity.class,
                new Intent(ApplicationProvider.getApplicationContext(), HomeTabsActivity.class)
                        .putExtra("navigate_to_guest", true)).setup().get();
        tap(home.getWindow().getDecorView(), R.id.guest_users_fab_add);
        ScreenSequenceDialogFragment sequence = null;
        for (Fragment tab : home.getSupportFragmentManager().getFragments()) {
            Fragment found = tab.getChildFragmentManager().findFragmentByTag("guests_sequence");
            if (found != null) sequence = (ScreenSequenceDialogFragment) found;
        }
        assertNotNull("invite sequence shown", sequence);
        View sheet = sequence.requireView();

        tap(sheet, R.id.choose_access_layout_guest);
        ((EditText) sheet.findViewById(R.id.invitation_guest_details_edit_txt_name)).setText("Gail");
        ((EditText) sheet.findViewById(R.id.invitation_guest_details_edit_txt_email)).setText("gail@example.com");
        ((EditText) sheet.findViewById(R.id.invitation_guest_details_edit_txt_email_confirm)).setText("gail@example.com");
        tap(sheet, R.id.invitation_guest_details_next_button);
        tap(sheet, R.id.access_period_btn_next);
        // The home's one device comes preselected.
        RecyclerView devices = sheet.findViewById(R.id.invite_select_device_recycler);
        devices.measure(0, 0);
        devices.layout(0, 0, 1080, 2000);
        assertNotNull("Garage listed", HomeScreen.find(devices, "Garage"));
        tap(sheet, R.id.invite_select_device_btn_next);
        // Send (a first tap may scroll the terms to their end).
        tap(sheet, R.id.send_invite_btn);
        if (cloud.find("POST", "/accounts/acc-1/invitations") == null) {
            tap(sheet, R.id.send_invite_btn);
        }

        DevicesCloud.await("invitation sent", () -> cloud.find("POST", "/accounts/acc-1/invitations") != null);
        String body = cloud.find("POST", "/accounts/acc-1/invitations").getBody().readUtf8();
        assertTrue(body, body.contains("gail@example.com") && body.contains("GW0001"));
    }
}
