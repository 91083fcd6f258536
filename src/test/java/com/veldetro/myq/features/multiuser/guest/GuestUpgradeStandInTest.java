package com.veldetro.myq.features.multiuser.guest;

import static org.junit.Assert.assertEquals;

import android.view.View;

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
 * A guest made a co-owner from their details against the stand-in cloud as shipped: Users tab, Gail
 * Guest, Upgrade to co-owner, Confirm: the role update reaches the cloud, which holds Gail as a
 * co-owner.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class GuestUpgradeStandInTest {

    @Test
    public void aGuestIsUpgradedToCoOwner() throws Exception {
        StandInCloud cloud = StandInCloud.start(new File("stubs/cloud"));
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        HomeTabsActivity home = HomeScreen.openWithStoredSession();
        View sheet = InviteSheet.details(home, "Gail Guest");

        InviteSheet.tap(sheet, R.id.guestDetailsTxtUpgradeToCoOwner);
        HomeScreen.await("the upgrade's terms", () -> sheet.findViewById(R.id.send_invite_btn) != null, 10);
        // Confirm (while the terms go on below, the button first scrolls them to their end).
        for (int i = 0; i < 3 && Integer.valueOf(R.string.scroll_down).equals(sheet.findViewById(R.id.send_invite_btn).getTag()); i++) {
            InviteSheet.tap(sheet, R.id.send_invite_btn);
        }
        InviteSheet.tap(sheet, R.id.send_invite_btn);
        HomeScreen.await("the role update", () -> cloud.requests.contains("PUT /api/v6.0/accounts/acc-1/users/au-2"), 10);
        assertEquals("co_owner", cloud.store().get("/api/v6.0/accounts/acc-1/users/au-2").getAsJsonObject().get("role").getAsString());
    }
}
