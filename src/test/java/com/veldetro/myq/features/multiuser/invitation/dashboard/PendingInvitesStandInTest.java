package com.veldetro.myq.features.multiuser.invitation.dashboard;

import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.cloud.StandInCloud;
import com.veldetro.myq.features.account.UserAccountActivity;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.HomeScreen;
import com.veldetro.myq.main.HomeTabsActivity;

import java.io.File;

import myq.sdk.StandInCloudRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.LooperMode;

/**
 * A user whose home has no devices (the stand-in's home emptied) and who holds invitations: the
 * home shows the pending-invitations dashboard, and one is accepted from it (its home joins the
 * user's accounts).
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PendingInvitesStandInTest {

    @Test
    public void theDashboardShowsAndAnInvitationIsAccepted() throws Exception {
        StandInCloud cloud = StandInCloud.start(new File("stubs/cloud"));
        cloud.store().handle("PUT", "/api/v6.0/Accounts/acc-1/Devices", "{\"items\": []}");
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        HomeTabsActivity home = HomeScreen.startWithStoredSession("acc-1");
        View root = home.getWindow().getDecorView();

        String invite = "Lake House invited you to share access.";
        HomeScreen.await("the dashboard", () -> HomeScreen.find(root, invite) != null, 10);
        ((View) HomeScreen.find(root, invite).getParent()).findViewById(R.id.button_accept_invite).performClick();
        UserAccountActivity account = Robolectric.buildActivity(UserAccountActivity.class,
                HomeScreen.awaitStarted(home, UserAccountActivity.class)).setup().get();
        Fragment details = account.getSupportFragmentManager().findFragmentByTag("invitation_details");
        HomeScreen.await("the invitation", () -> details.getView() != null, 10);
        details.requireView().findViewById(R.id.invitation_details_btn_accept).performClick();
        HomeScreen.awaitStarted(account, HomeTabsActivity.class);
        assertTrue(cloud.store().get("/api/v6.0/accounts").toString().contains("Lake House"));
    }
}
