package com.veldetro.myq.features.multiuser.guest;

import static org.junit.Assert.assertFalse;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.cloud.StandInCloud;
import com.veldetro.myq.features.multiuser.invitation.InviteSheet;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.HomeScreen;
import com.veldetro.myq.main.HomeTabsActivity;

import java.io.File;

import myq.sdk.StandInCloudRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.LooperMode;

/**
 * A pending invitation removed from its details against the stand-in cloud (the invitation added
 * to the home first): Users tab, the invitation, Remove guest, Remove: the cloud deletes it and the
 * list no longer shows it.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PendingInvitationRemoveStandInTest {

    @Test
    public void aPendingInvitationIsRemoved() throws Exception {
        StandInCloud cloud = StandInCloud.start(new File("stubs/cloud"));
        cloud.store().handle("PUT", "/api/v6.0/accounts/acc-1/invitations", "{\"account_invitations\": [{\"id\": \"inv-9\","
                + " \"account_id\": \"acc-1\", \"account_name\": \"Home\", \"name\": \"Ivy\", \"email\": \"ivy@example.com\","
                + " \"role\": \"guest\", \"expiration_date\": \"2099-01-01T00:00:00.000Z\", \"access_schedules\": [{\"id\": \"as-9\","
                + " \"schedule_type\": \"always\", \"allowed_devices\": [\"CG0800000001\"]}]}]}");
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        HomeTabsActivity home = HomeScreen.openWithStoredSession();
        View details = InviteSheet.details(home, "Ivy");

        InviteSheet.tap(details, R.id.guestDetailsBtnRemoveGuest);
        HomeScreen.tapInDialog("Remove");
        HomeScreen.await("the invitation deleted", () -> cloud.requests.contains("DELETE /api/v6.0/accounts/acc-1/invitations/inv-9"), 10);
        assertFalse(cloud.store().get("/api/v6.0/accounts/acc-1/invitations").toString().contains("inv-9"));
        RecyclerView users = home.findViewById(R.id.guest_users_recycler);
        HomeScreen.await("the list without it", () -> {
            users.measure(0, 0);
            users.layout(0, 0, 1080, 2000);
            return HomeScreen.find(users, "Gail Guest") != null && HomeScreen.find(users, "Ivy") == null;
        }, 10);
    }
}
