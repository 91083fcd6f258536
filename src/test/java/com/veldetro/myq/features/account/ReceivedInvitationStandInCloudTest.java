package com.veldetro.myq.features.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.cloud.StandInCloud;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.HomeScreen;
import com.veldetro.myq.main.HomeTabsActivity;

import java.io.File;

import myq.sdk.StandInCloudRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.LooperMode;

/**
 * Received invitations against the stand-in cloud (account, Invitations): the list shows the two
 * the cloud holds for the user; one is accepted (the app turns to its home), the other declined.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ReceivedInvitationStandInCloudTest {

    /** Opens the invitation of the home from the list and returns its details sheet. */
    private static View open(UserAccountActivity account, String home) throws InterruptedException {
        HomeScreen.row(account.findViewById(R.id.invitations_recycler_invite_list), home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment details = (DialogFragment) account.getSupportFragmentManager().findFragmentByTag("invitations")
                .getChildFragmentManager().getFragments().get(0);
        return details.requireDialog().getWindow().getDecorView();
    }

    @Test
    public void oneInvitationIsAcceptedAndTheOtherDeclined() throws Exception {
        StandInCloud cloud = StandInCloud.start(new File("stubs/cloud"));
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        HomeTabsActivity home = HomeScreen.openWithStoredSession();
        UserAccountActivity account = HomeScreen.openAccountPage(home, R.id.layout_invitations);

        open(account, "Lake House").findViewById(R.id.invitation_details_btn_accept).performClick();
        HomeScreen.awaitStarted(account, HomeTabsActivity.class);
        assertTrue(cloud.store().get("/api/v6.0/accounts").toString().contains("Lake House"));

        account = HomeScreen.openAccountPage(home, R.id.layout_invitations);
        open(account, "Dana's Home").findViewById(R.id.invitation_details_btn_decline).performClick();
        HomeScreen.tapInDialog("Decline");
        HomeScreen.await("the refusal", () -> cloud.requests.contains("DELETE /api/v6.0/my/accountInvitations/inv-2"), 10);
        assertTrue(cloud.store().get("/api/v6.0/my/accountInvitations").toString(), !cloud.store().get("/api/v6.0/my/accountInvitations").toString().contains("inv-2"));
    }
}
