package com.veldetro.myq.features.multiuser.invitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonParser;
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
 * A one-time guest pass from the Users tab against the stand-in cloud, for a user in the new guest
 * flow's rollout (its flag turned on): Guest, the guest's name, One-time, the access period (its
 * header names the guest), a device (the home's door and lock are offered), then the pass screen
 * with its PIN and times, whose Share names the signed-in user.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class OneTimePassStandInTest {

    @Test
    public void aOneTimeGuestGetsThePassToShare() throws Exception {
        StandInCloud cloud = StandInCloud.start(new File("stubs/cloud"));
        // The user is in the new guest flow's rollout.
        cloud.store().get("/api/v6.0/my/features").getAsJsonObject().getAsJsonArray("features")
                .add(JsonParser.parseString("{\"feature_id\": \"huc_sv_new_guest_flow\"}"));
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        HomeTabsActivity home = HomeScreen.openWithStoredSession();
        View sheet = InviteSheet.open(home);

        InviteSheet.tap(sheet, R.id.choose_access_layout_guest);
        ((EditText) sheet.findViewById(R.id.guest_edit_txt_name)).setText("Gail");
        InviteSheet.tap(sheet, R.id.guest_fab_next);
        InviteSheet.tap(sheet, R.id.multi_user_pass_type_one_time);
        assertEquals("Choose the kind of pass for Gail.",
                ((TextView) sheet.findViewById(R.id.screen_sequence_txt_subtitle)).getText().toString());
        InviteSheet.tap(sheet, R.id.continue_button);
        RecyclerView devices = sheet.findViewById(R.id.invite_select_device_recycler);
        HomeScreen.await("the devices listed", () -> {
            devices.measure(0, 0);
            devices.layout(0, 0, 1080, 2000);
            return HomeScreen.find(devices, "Left Garage Door") != null;
        }, 10);
        boolean lockOffered = false;
        for (int i = 0; i < devices.getAdapter().getItemCount(); i++) {
            devices.scrollToPosition(i);
            devices.measure(0, 0);
            devices.layout(0, 0, 1080, 2000);
            RecyclerView.ViewHolder row = devices.findViewHolderForAdapterPosition(i);
            lockOffered |= row != null && HomeScreen.find(row.itemView, "Front Door Lock") != null;
        }
        assertTrue("the lock offered", lockOffered);
        devices.scrollToPosition(0);
        devices.measure(0, 0);
        devices.layout(0, 0, 1080, 2000);
        View door = HomeScreen.find(devices, "Left Garage Door");
        while (door.getParent() != devices) door = (View) door.getParent();
        door.performClick();
        InviteSheet.tap(sheet, R.id.invite_select_device_btn_next);

        assertEquals(HomeScreen.texts(sheet).toString(), "1234",
                ((TextView) sheet.findViewById(R.id.create_one_time_pass_txt_code)).getText().toString());
        assertTrue(((TextView) sheet.findViewById(R.id.create_one_time_pass_txt_access_start)).getText().toString().startsWith("Starts: "));
        assertTrue(((TextView) sheet.findViewById(R.id.create_one_time_pass_txt_access_end)).getText().toString().startsWith("Ends: "));
        sheet.findViewById(R.id.create_one_time_pass_btn_share).performClick();

        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Sam Owner shared a guest pass with you: https://pass.example", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("com.veldetro.android.liftmaster.myq.fileProvider", share.getClipData().getItemAt(0).getUri().getAuthority());
    }
}
