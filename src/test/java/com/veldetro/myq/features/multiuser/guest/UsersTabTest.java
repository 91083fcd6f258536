package com.veldetro.myq.features.multiuser.guest;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.main.HomeTabsActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import myq.sdk.common.misc.MyQTools;
import myq.sdk.data.model.AccountPermissions;
import myq.sdk.data.model.AccountRole;
import myq.sdk.data.model.v6.MyAccountAccessV6;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/**
 * The home screen's users tab (opened by its launch extra) lists the home's users and its pending
 * invitations as the cloud holds them.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class UsersTabTest {

    private static String user(String id, String first, String email, String role) {
        return "{\"id\":\"" + id + "\",\"user_id\":\"user-" + id + "\",\"first_name\":\"" + first + "\","
                + "\"last_name\":\"Doe\",\"email\":\"" + email + "\",\"created_date\":\"2026-01-01T00:00:00Z\","
                + "\"role\":\"" + role + "\",\"access_schedules\":[]}";
    }

    @Test
    public void theUsersTabListsTheCloudsUsersAndInvitations() throws Exception {
        DevicesCloud cloud = DevicesCloud.start(ApplicationProvider.getApplicationContext());
        cloud.signInAndList("");
        MyQTools.getAccountManager().setMembers(Collections.singletonList(new MyAccountAccessV6("acc-1",
                new AccountRole(null, AccountRole.RoleType.Owner, new AccountPermissions()))));
        cloud.answer("/accounts/acc-1/users", "{\"account_users\":[" + user("1", "Olive", "olive@example.com", "owner")
                + "," + user("2", "Cody", "cody@example.com", "co_owner")
                + "," + user("3", "Gail", "gail@example.com", "guest") + "]}");
        cloud.answer("/accounts/acc-1/invitations", "{\"account_invitations\":[{\"id\":\"inv-1\",\"account_id\":\"acc-1\","
                + "\"account_name\":\"Home\",\"inviter_first_name\":\"Olive\",\"inviter_email\":\"olive@example.com\","
                + "\"name\":\"Ivy\",\"email\":\"ivy@example.com\",\"role\":\"guest\","
                + "\"expiration_date\":\"2099-01-01T00:00:00.000Z\",\"access_schedules\":[]}]}");

        HomeTabsActivity home = Robolectric.buildActivity(HomeTabsActivity.class,
                new Intent(ApplicationProvider.getApplicationContext(), HomeTabsActivity.class)
                        .putExtra("navigate_to_guest", true)).setup().get();

        RecyclerView list = home.findViewById(R.id.guest_users_recycler);
        assertNotNull(list);
        DevicesCloud.await("users listed", () -> names(list).contains("Ivy"));
        List<String> names = names(list);
        assertTrue(names.toString(), names.contains("Cody Doe") && names.contains("Gail Doe"));
    }

    private static List<String> names(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.item_guest_txt_name);
            if (name == null) name = list.getChildAt(i).findViewById(R.id.item_co_owner_txt_name);
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }
}
