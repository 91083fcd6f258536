package com.veldetro.myq.features.places.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.cloud.StandInCloud;
import com.veldetro.myq.features.camera_linking.SideDoorLink;
import com.veldetro.myq.features.live_stream.VideoActivity;
import com.veldetro.myq.features.places.AddDeviceActivity;
import com.veldetro.myq.features.places.DeviceSettingsScreen;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.GatewayActivity;
import com.veldetro.myq.features.places.HomeScreen;
import com.veldetro.myq.main.HomeTabsActivity;

import java.io.File;

import myq.sdk.StandInCloudRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;

/**
 * A door paired with a camera (combined notifications on): the Driveway Camera's video screen,
 * Device Linking, the hub's door (with its tilt sensor, added to the home) links them; from the
 * door's card, beside the camera's on its page, the door's new alert (Opened, Motion) is stored as
 * two alerts naming each other, listed once (the camera's alerts, from its settings, list it once
 * too, under the pair's names), switched off together and deleted together.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DoorCameraAlertTest {

    @Test
    public void aLinkedDoorsAlertIsTwoLinkedAlerts() throws Exception {
        StandInCloud cloud = StandInCloud.start(new File("stubs/cloud"));
        SideDoorLink.add(cloud);
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        HomeTabsActivity home = HomeScreen.openWithStoredSession();
        ViewGroup pager = home.findViewById(R.id.view_pager);
        HomeScreen.await("the camera card", () -> HomeScreen.find(pager, "Driveway Camera") != null, 10);
        HomeScreen.tapIcon(HomeScreen.card(pager, "Driveway Camera"));
        VideoActivity video = DeviceSettingsScreen.start(home, VideoActivity.class);
        SideDoorLink.link(video);

        // the door's page shows the linked camera's card above the door's (laid out whole: two cards)
        HomeScreen.await("the door's page with its camera", () -> HomeScreen.page(pager, "Driveway Camera", "Side Garage Door") != null, 15);
        View doorPage = HomeScreen.page(pager, "Driveway Camera", "Side Garage Door");
        HomeScreen.card(doorPage, "Side Garage Door").findViewById(R.id.image_kebab).performClick();
        AddDeviceActivity details = DeviceSettingsScreen.start(home, AddDeviceActivity.class);
        DeviceSettingsScreen.shown(details, "change_name").requireView().findViewById(R.id.layoutAlerts).performClick();
        View alerts = DeviceSettingsScreen.shown(details, "device_alerts").requireView();
        alerts.findViewById(R.id.fragment_device_alert_notifications_add_button).performClick();
        View sheet = DeviceSettingsScreen.shown(details, "fragment_rule_edit").requireView();
        ((EditText) sheet.findViewById(R.id.alert_notification_setup_name_input_edit_text)).setText("Door and drive");
        HomeScreen.row(sheet.findViewById(R.id.alert_notification_setup_actions_list), "Opened").performClick();
        sheet.findViewById(R.id.alert_notification_setup_motion_switch).performClick();
        sheet.findViewById(R.id.alert_notification_setup_save_btn).performClick();

        JsonArray stored = cloud.store().get("/api/v6.0/accounts/acc-1/alerts").getAsJsonObject().getAsJsonArray("items");
        HomeScreen.await("two alerts stored", () -> stored.size() == 2, 10);
        JsonObject door = stored.get(0).getAsJsonObject().getAsJsonObject("details").get("device_serial_number").getAsString()
                .equals("CG0800000003") ? stored.get(0).getAsJsonObject() : stored.get(1).getAsJsonObject();
        JsonObject camera = stored.get(0).getAsJsonObject() == door ? stored.get(1).getAsJsonObject() : stored.get(0).getAsJsonObject();
        assertEquals("CM0001", camera.getAsJsonObject("details").get("device_serial_number").getAsString());
        assertEquals(camera.get("id"), door.get("linked_alertId"));
        assertEquals(door.get("id"), camera.get("linked_alertId"));

        HomeScreen.await("the sheet closed", () -> details.getSupportFragmentManager().findFragmentByTag("fragment_rule_edit") == null, 15);
        RecyclerView list = alerts.findViewById(R.id.fragment_device_alert_notifications_recyclerview);
        CompoundButton enabled = HomeScreen.row(list, "Door and drive").findViewById(R.id.alert_enabled_switch);
        assertEquals("listed once", 1, list.getAdapter().getItemCount());
        // the camera's own alerts (its settings, from its video screen) list the pair's alert once too
        HomeScreen.await("the settings icon", () -> Shadows.shadowOf(video).clickMenuItem(R.id.camera_settings), 10);
        GatewayActivity settings = DeviceSettingsScreen.start(video, GatewayActivity.class);
        HomeScreen.await("the alerts row", () -> settings.findViewById(R.id.notification_row) != null && settings.findViewById(R.id.notification_row).isShown(), 10);
        settings.findViewById(R.id.notification_row).performClick();
        RecyclerView cameraList = DeviceSettingsScreen.shown(settings, "alerts").requireView().findViewById(R.id.fragment_device_alert_notifications_recyclerview);
        HomeScreen.row(cameraList, "Door and drive");
        assertEquals("the camera's listed once", 1, cameraList.getAdapter().getItemCount());
        assertNotNull(HomeScreen.find(settings.getWindow().getDecorView(), "Driveway Camera/Side Garage Door"));
        enabled.setPressed(true);
        enabled.performClick();
        HomeScreen.await("both stored off", () -> !door.get("is_enabled").getAsBoolean() && !camera.get("is_enabled").getAsBoolean(), 10);
        HomeScreen.row(list, "Door and drive").performClick();
        View edit = DeviceSettingsScreen.shown(details, "fragment_rule_edit").requireView();
        HomeScreen.await("Delete", () -> edit.findViewById(R.id.alert_notification_setup_delete_btn).isShown(), 10);
        edit.findViewById(R.id.alert_notification_setup_delete_btn).performClick();
        HomeScreen.tapInDialog("Delete");
        HomeScreen.await("both deleted", () -> stored.size() == 0, 10);
        assertTrue(cloud.requests.contains("DELETE /api/v6.0/accounts/acc-1/linked/alerts"));
    }
}
