package com.veldetro.myq.features.multiuser.guest;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.veldetro.cloud.StandInCloud;
import com.veldetro.myq.features.multiuser.invitation.InviteSheet;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.HomeScreen;
import com.veldetro.myq.main.HomeTabsActivity;

import java.io.File;
import java.util.Arrays;

import myq.sdk.StandInCloudRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.LooperMode;

/**
 * A pending invitation's shared devices changed against the stand-in cloud (the home sent one as
 * the app does, Ivy's, with the left door): the Users tab, Ivy, Shared devices: the right door and
 * the lock, Save: the cloud holds them on the invitation's schedule, and its details opened again show them.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class InvitationDevicesStandInTest {

    @Test
    public void aPendingInvitationsSharedDevicesAreChanged() throws Exception {
        StandInCloud cloud = StandInCloud.start(new File("stubs/cloud"));
        cloud.store().handle("POST", "/api/v6.0/accounts/acc-1/invitations", "{\"name\": \"Ivy\", \"email\": \"ivy@example.com\","
                + " \"role\": \"guest\", \"access_schedules\": [{\"schedule_type\": \"always\", \"allowed_devices\": [\"CG0800000001\"]}]}");
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        HomeTabsActivity home = HomeScreen.openWithStoredSession();

        GuestDetailsSheet.saveShared(home, InviteSheet.details(home, "Ivy"), "Right Garage Door", "Front Door Lock");
        assertEquals("[\"CG0A00000001\",\"LTRON0000001\"]", cloud.store().get("/api/v6.0/accounts/acc-1/invitations")
                .getAsJsonObject().getAsJsonArray("account_invitations").get(0).getAsJsonObject().getAsJsonArray("access_schedules")
                .get(0).getAsJsonObject().get("allowed_devices").toString());
        View again = InviteSheet.details(home, "Ivy");
        assertEquals(Arrays.asList("Right Garage Door", "Front Door Lock"), GuestDetailsSheet.shared(again));
    }
}
