package com.veldetro.myq.features.multiuser.invitation;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.cloud.StandInCloud;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.HomeScreen;
import com.veldetro.myq.main.HomeTabsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import myq.sdk.StandInCloudRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;

/**
 * A guest invited from the Users tab against the stand-in cloud: the device step lists the home's
 * door and lock, and the invitation reaches the cloud.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class GuestInvitationStandInCloudTest {

    private static void tap(View root, int id) throws InterruptedException {
        View view = root.findViewById(id);
        assertNotNull("no view " + root.getResources().getResourceEntryName(id), view);
        view.performClick();
        // Taps on the next screen come after the one-second guard of its buttons.
        for (int i = 0; i < 60; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void aGuestIsInvitedToTheDoorAndTheLock() throws Exception {
        StandInCloud cloud = StandInCloud.start(new File("stubs/cloud"));
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        HomeTabsActivity home = HomeScreen.openWithStoredSession();
        ((BottomNavigationView) home.findViewById(R.id.home_tabs_bottom_navigation)).setSelectedItemId(R.id.nav_guest);
        HomeScreen.await("the users tab", () -> home.findViewById(R.id.guest_users_fab_add) != null, 10);
        tap(home.getWindow().getDecorView(), R.id.guest_users_fab_add);
        ScreenSequenceDialogFragment sequence = null;
        for (Fragment tab : home.getSupportFragmentManager().getFragments()) {
            Fragment found = tab.getChildFragmentManager().findFragmentByTag("guests_sequence");
            if (found != null) sequence = (ScreenSequenceDialogFragment) found;
        }
        assertNotNull("invite sequence shown", sequence);
        View sheet = sequence.requireView();

        tap(sheet, R.id.choose_access_layout_guest);
        ((EditText) sheet.findViewById(R.id.invitation_guest_details_edit_txt_name)).setText("Nora");
        ((EditText) sheet.findViewById(R.id.invitation_guest_details_edit_txt_email)).setText("nora@example.com");
        ((EditText) sheet.findViewById(R.id.invitation_guest_details_edit_txt_email_confirm)).setText("nora@example.com");
        tap(sheet, R.id.invitation_guest_details_next_button);
        tap(sheet, R.id.access_period_btn_next);
        RecyclerView devices = sheet.findViewById(R.id.invite_select_device_recycler);
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < devices.getAdapter().getItemCount(); i++) {
            devices.scrollToPosition(i);
            devices.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            devices.layout(0, 0, 1080, 2000);
            List<String> texts = HomeScreen.texts(devices);
            listed.addAll(texts);
            if (texts.contains("Left Garage Door") || texts.contains("Front Door Lock")) {
                // ticked for the guest
                devices.getChildAt(0).performClick();
            }
        }
        assertTrue(listed.toString(), listed.contains("Left Garage Door") && listed.contains("Front Door Lock"));
        tap(sheet, R.id.invite_select_device_btn_next);
        // Send (a first tap may scroll the terms to their end).
        tap(sheet, R.id.send_invite_btn);
        if (!cloud.store().get("/api/v6.0/accounts/acc-1/invitations").toString().contains("nora@example.com")) {
            tap(sheet, R.id.send_invite_btn);
        }

        HomeScreen.await("the invitation", () -> cloud.store().get("/api/v6.0/accounts/acc-1/invitations").toString()
                .contains("nora@example.com"), 10);
        String sent = cloud.store().get("/api/v6.0/accounts/acc-1/invitations").toString();
        assertTrue(sent, sent.contains("CG0800000001") && sent.contains("LTRON0000001"));
    }
}
