package com.veldetro.myq.features.multiuser.guest;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.cloud.StandInCloud;
import com.veldetro.myq.features.multiuser.invitation.InviteSheet;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.HomeScreen;
import com.veldetro.myq.main.HomeTabsActivity;

import java.io.File;
import java.time.Instant;

import myq.sdk.StandInCloudRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.LooperMode;

/**
 * An expired invitation sent again from its details against the stand-in cloud (the invitation
 * added to the home first): Users tab, the invitation, Resend invitation: its schedule is saved and
 * the cloud gives it a new expiry, "Invite sent" is shown and the list shows it pending again.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ExpiredInvitationResendStandInTest {

    @Test
    public void anExpiredInvitationIsSentAgain() throws Exception {
        StandInCloud cloud = StandInCloud.start(new File("stubs/cloud"));
        cloud.store().handle("PUT", "/api/v6.0/accounts/acc-1/invitations", "{\"account_invitations\": [{\"id\": \"inv-9\","
                + " \"account_id\": \"acc-1\", \"account_name\": \"Home\", \"name\": \"Ivy\", \"email\": \"ivy@example.com\","
                + " \"role\": \"guest\", \"expiration_date\": \"2020-01-01T00:00:00.000Z\", \"access_schedules\": [{\"id\": \"as-9\","
                + " \"schedule_type\": \"always\", \"allowed_devices\": [\"CG0800000001\"]}]}]}");
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        HomeTabsActivity home = HomeScreen.openWithStoredSession();
        View details = InviteSheet.details(home, "Ivy");

        InviteSheet.tap(details, R.id.guestDetailsBtnResendInvitation);
        HomeScreen.await("the invite sent", () -> home.getSupportFragmentManager().findFragmentByTag("invite_sent") != null, 10);
        assertTrue(cloud.requests.toString(), cloud.requests.contains("PUT /api/v6.0/accounts/acc-1/invitations/inv-9/schedules/as-9")
                && cloud.requests.contains("PUT /api/v6.0/accounts/acc-1/invitations/inv-9/expiration"));
        String expiry = cloud.store().get("/api/v6.0/accounts/acc-1/invitations/inv-9").getAsJsonObject().get("expiration_date").getAsString();
        assertTrue(expiry, Instant.parse(expiry).isAfter(Instant.now()));

        // The "Invite sent" icon animates as the dialog is drawn; when it ends the sheet closes and
        // the Users tab lists the home's users again.
        ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("invite_sent")).requireView()
                .draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        RecyclerView users = home.findViewById(R.id.guest_users_recycler);
        HomeScreen.await("the invitation pending", () -> {
            users.measure(0, 0);
            users.layout(0, 0, 1080, 2000);
            View name = HomeScreen.find(users, "Ivy");
            return name != null && HomeScreen.find((View) name.getParent(), home.getString(R.string.guests_pending_status)) != null;
        }, 10);
    }
}
