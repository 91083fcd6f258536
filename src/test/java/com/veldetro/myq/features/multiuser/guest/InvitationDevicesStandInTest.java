package com.veldetro.myq.features.multiuser.guest;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.veldetro.cloud.StandInCloud;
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
 * A pending invitation's shared devices changed against the stand-in cloud (the home given one,
 * Ivy's, with the left door): the Users tab, Ivy, Shared devices: the right door and the lock,
 * Save: the cloud holds them on the invitation's schedule, and its details opened again show them.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class InvitationDevicesStandInTest {

    @Test
    public void aPendingInvitationsSharedDevicesAreChanged() throws Exception {
        StandInCloud cloud = StandInCloud.start(new File("stubs/cloud"));
        cloud.store().handle("PUT", "/api/v6.0/accounts/acc-1/invitations", "{\"account_invitations\": [{\"id\": \"inv-9\","
                + " \"account_id\": \"acc-1\", \"account_name\": \"Home\", \"inviter_first_name\": \"Sam\", \"inviter_email\": \"sam@example.com\","
                + " \"name\": \"Ivy\", \"email\": \"ivy@example.com\", \"role\": \"guest\", \"expiration_date\": \"2099-01-01T00:00:00.000Z\","
                + " \"access_schedules\": [{\"id\": \"is-9\", \"schedule_type\": \"always\", \"allowed_devices\": [\"CG0800000001\"]}]}]}");
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        HomeTabsActivity home = HomeScreen.openWithStoredSession();

        GuestDetailsSheet.saveShared(home, GuestDetailsSheet.open(home, "Ivy"), "Right Garage Door", "Front Door Lock");
        assertEquals("[\"CG0A00000001\",\"LTRON0000001\"]", cloud.store().get("/api/v6.0/accounts/acc-1/invitations/inv-9")
                .getAsJsonObject().getAsJsonArray("access_schedules").get(0).getAsJsonObject().get("allowed_devices").toString());
        View again = GuestDetailsSheet.open(home, "Ivy");
        assertEquals(Arrays.asList("Right Garage Door", "Front Door Lock"), GuestDetailsSheet.shared(again));
    }
}
