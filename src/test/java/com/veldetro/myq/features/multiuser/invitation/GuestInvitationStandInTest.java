package com.veldetro.myq.features.multiuser.invitation;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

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
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLog;

/**
 * A guest invited from the Users tab against the stand-in cloud as shipped (the new guest flow,
 * still in rollout, off: the classic route): Guest, the guest's name and e-mail, the access period,
 * the home's door and lock picked, Send: the invitation reaches the cloud and is pending on the
 * home; the alerts overview opens after it, even when the user has left the app meanwhile.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class GuestInvitationStandInTest {

    @Test
    public void aGuestInvitationWithTheDoorAndLockIsSent() throws Exception {
        StandInCloud cloud = StandInCloud.start(new File("stubs/cloud"));
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        HomeTabsActivity home = HomeScreen.openWithStoredSession();
        View sheet = InviteSheet.open(home);

        InviteSheet.tap(sheet, R.id.choose_access_layout_guest);
        ((EditText) sheet.findViewById(R.id.invitation_guest_details_edit_txt_name)).setText("Gina");
        ((EditText) sheet.findViewById(R.id.invitation_guest_details_edit_txt_email)).setText("gina@example.com");
        ((EditText) sheet.findViewById(R.id.invitation_guest_details_edit_txt_email_confirm)).setText("gina@example.com");
        InviteSheet.tap(sheet, R.id.invitation_guest_details_next_button);
        InviteSheet.tap(sheet, R.id.access_period_btn_next);
        RecyclerView devices = sheet.findViewById(R.id.invite_select_device_recycler);
        HomeScreen.await("the devices listed", () -> devices.getAdapter() != null && devices.getAdapter().getItemCount() > 1, 10);
        assertNotNull(HomeScreen.find(sheet, home.getString(R.string.guest_invite_select_devices_title)));
        // The cards lie one under another, several at once, each with its name above its subtitle.
        devices.measure(0, 0);
        devices.layout(0, 0, 1080, 2000);
        View card = devices.getChildAt(0);
        assertTrue("cards laid out: " + devices.getChildCount(), devices.getChildCount() > 1
                && card.findViewById(R.id.device_card_txt_name).getBottom() <= card.findViewById(R.id.device_card_txt_subtitle).getTop());
        boolean[] picked = {false, false};
        for (int i = 0; i < devices.getAdapter().getItemCount(); i++) {
            devices.scrollToPosition(i);
            devices.measure(0, 0);
            devices.layout(0, 0, 1080, 2000);
            View row = devices.findViewHolderForAdapterPosition(i).itemView;
            boolean door = HomeScreen.find(row, "Left Garage Door") != null;
            boolean lock = HomeScreen.find(row, "Front Door Lock") != null;
            if ((door || lock) && !((CompoundButton) row.findViewById(R.id.device_card_check)).isChecked()) {
                row.performClick();
            }
            picked[0] |= door;
            picked[1] |= lock;
        }
        assertTrue("the door and the lock listed", picked[0] && picked[1]);
        InviteSheet.tap(sheet, R.id.invite_select_device_btn_next);
        // Send (while the terms go on below, the button first scrolls them to their end).
        for (int i = 0; i < 3 && Integer.valueOf(R.string.scroll_down).equals(sheet.findViewById(R.id.send_invite_btn).getTag()); i++) {
            InviteSheet.tap(sheet, R.id.send_invite_btn);
        }
        InviteSheet.tap(sheet, R.id.send_invite_btn);

        HomeScreen.await("the invitation sent", () -> home.getSupportFragmentManager().findFragmentByTag("invite_send") != null, 10);
        String sent = cloud.store().get("/api/v6.0/accounts/acc-1/invitations").toString();
        assertTrue(sent, sent.contains("gina@example.com") && sent.contains("CG0800000001") && sent.contains("LTRON0000001"));
        // Analytics counts the invitation as sent (not as a revoked one).
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.startsWith("event manage_invitation") && log.msg.contains("name=send_invitation")));

        // The "Invite sent" icon animates as the dialog is drawn (Robolectric draws nothing); when it
        // ends the sheet closes and the Users tab lists the home's users again, the new guest among them.
        ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("invite_send")).requireView()
                .draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        // The home has no alerts set on the picked devices, so the alerts overview opens 0.3 s after
        // the dialog closes; the user leaves the app in between, and finds it on coming back.
        HomeScreen.await("the dialog closed", () -> home.getSupportFragmentManager().findFragmentByTag("invite_send") == null, 10);
        HomeScreen.controller.pause().saveInstanceState(new Bundle()).stop();
        long away = System.currentTimeMillis() + 1000;
        HomeScreen.await("a second away", () -> System.currentTimeMillis() > away, 5);
        HomeScreen.controller.restart().resume();
        HomeScreen.await("the device list", () -> home.getSupportFragmentManager().findFragmentByTag("fragment_device_list") != null, 5);
        RecyclerView users = home.findViewById(R.id.guest_users_recycler);
        List<String> shown = new ArrayList<>();
        HomeScreen.await("the guest listed", () -> {
            shown.clear();
            for (int i = 0; users.getAdapter() != null && i < users.getAdapter().getItemCount(); i++) {
                users.scrollToPosition(i);
                users.measure(0, 0);
                users.layout(0, 0, 1080, 2000);
                RecyclerView.ViewHolder row = users.findViewHolderForAdapterPosition(i);
                if (row != null) shown.addAll(HomeScreen.texts(row.itemView));
            }
            return shown.contains("Gina");
        }, 15);
    }
}
