package com.veldetro.myq.features.scheduling;

import static org.junit.Assert.assertEquals;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.HomeScreen;
import com.veldetro.myq.main.HomeTabsActivity;

import java.util.Collections;

import myq.sdk.common.misc.MyQTools;
import myq.sdk.data.model.AccountPermissions;
import myq.sdk.data.model.AccountRole;
import myq.sdk.data.model.TimeZoneInfo;
import myq.sdk.data.model.UserProfile;
import myq.sdk.data.model.v6.MyAccountAccessV6;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * A new schedule from the home screen's schedule link (its launch extra): it starts empty, a
 * device, a time and a name are chosen, and it is saved to the cloud.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class NewScheduleTest {

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(ScreenSequenceDialogFragment sheet, int id) {
        sheet.requireView().findViewById(id).performClick();
        idle();
    }

    @Test
    public void aNewScheduleWithDeviceTimeAndNameIsSavedToTheCloud() throws Exception {
        DevicesCloud cloud = DevicesCloud.start(ApplicationProvider.getApplicationContext());
        MyQTools.getAccountManager().setProfile(new UserProfile("Olive", "Owner", "", "en", "olive@example.com",
                "", "user-1", new UserProfile.Address(), new TimeZoneInfo(), false, false, "", true, true,
                UserProfile.IdentityProvider.MYQ));
        cloud.signInAndList(HomeScreen.device("GW0001", "garagedoor", "wifigaragedooropener", "Garage", "",
                "\"door_state\":\"open\""));
        cloud.answer("/scenes", new MockResponse().setResponseCode(201).setBody("{\"id\":\"s-9\",\"name\":\"Close at night\",\"is_enabled\":true,"
                + "\"notification_types\":[],\"device_states\":[],\"schedules\":[]}"));
        // The signed-in user owns the home.
        MyQTools.getAccountManager().setMembers(Collections.singletonList(new MyAccountAccessV6("acc-1",
                new AccountRole(null, AccountRole.RoleType.Owner, new AccountPermissions()))));

        HomeTabsActivity home = Robolectric.buildActivity(HomeTabsActivity.class,
                new Intent(ApplicationProvider.getApplicationContext(), HomeTabsActivity.class)
                        .putExtra("navigate_to_add_schedule", true)).setup().get();
        // The set-up opens once the device list is loaded.
        DevicesCloud.await("schedule set-up shown", () -> home.getSupportFragmentManager()
                .findFragmentByTag("ScreenSequenceDialogFragment") != null);
        ScreenSequenceDialogFragment sheet = (ScreenSequenceDialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag("ScreenSequenceDialogFragment");

        // The devices: the garage door is picked.
        RecyclerView devices = sheet.requireView().findViewById(R.id.invite_select_device_recycler);
        devices.measure(0, 0);
        devices.layout(0, 0, 1080, 2000);
        View card = HomeScreen.find(devices, "Garage");
        while (card.getParent() != devices) {
            card = (View) card.getParent();
        }
        card.performClick();
        idle();
        tap(sheet, R.id.invite_select_device_btn_next);
        tap(sheet, R.id.invite_select_device_btn_next);
        // The time: 21:30, every day but Monday (a new schedule runs every day).
        tap(sheet, R.id.choose_time_layout);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(21, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        sheet.requireView().findViewById(R.id.choose_time_day_picker).findViewById(R.id.daypicker_tb_monday).performClick();
        tap(sheet, R.id.choose_time_fab_next);
        tap(sheet, R.id.schedule_notification_fab_next);
        // The name, then Save.
        ((EditText) sheet.requireView().findViewById(R.id.schedule_edit_name_input_edit_text)).setText("Close at night");
        tap(sheet, R.id.schedule_edit_name_save_btn);

        DevicesCloud.await("schedule saved", () -> cloud.find("POST", "/scenes") != null);
        RecordedRequest saved = cloud.find("POST", "/scenes");
        JSONObject body = new JSONObject(saved.getBody().readUtf8());
        assertEquals(body.toString(), "Close at night", body.getString("name"));
        assertEquals("GW0001", body.getJSONArray("device_states").getJSONObject(0).getString("serial_number"));
        assertEquals("close", body.getJSONArray("device_states").getJSONObject(0).getString("state"));
        assertEquals(6, body.getJSONArray("schedules").length());
        JSONObject time = body.getJSONArray("schedules").getJSONObject(0);
        assertEquals("Tuesday", time.getString("day"));
        assertEquals("21:30", time.getString("start_time"));

        DevicesCloud.await("sheet closed", () -> home.getSupportFragmentManager()
                .findFragmentByTag("ScreenSequenceDialogFragment") == null);
    }
}
