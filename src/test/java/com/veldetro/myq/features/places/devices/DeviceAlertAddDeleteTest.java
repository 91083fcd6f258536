package com.veldetro.myq.features.places.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.cloud.StandInCloud;
import com.veldetro.myq.features.places.AddDeviceActivity;
import com.veldetro.myq.features.places.DeviceSettingsScreen;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.HomeScreen;
import com.veldetro.myq.main.HomeTabsActivity;

import java.io.File;

import myq.sdk.StandInCloudRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.LooperMode;

/**
 * A door's new alert, from its details (the kebab of its card on the home): +, its name, Save
 * store it in the cloud enabled, with an id of its own; its row's switch, on, stores it off; its
 * row, a new name, Save store that alert renamed; its row, Delete, Delete remove it there. The
 * Driveway Camera's new alert (person detection on, as its subscription offers) is refused without
 * a name; Motion Detection, a name, Save store a motion alert, which its alerts list. The Front
 * Keypad's Motion Detection, a name, Save store a motion alert of the keypad's camera.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DeviceAlertAddDeleteTest {

    @Test
    public void aNewAlertIsStoredWithAnIdAndDeleted() throws Exception {
        StandInCloud cloud = StandInCloud.start(new File("stubs/cloud"));
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        HomeTabsActivity home = HomeScreen.openWithStoredSession();
        AddDeviceActivity details = DeviceSettingsScreen.open(home, "Left Garage Door", AddDeviceActivity.class);
        View sheet = newAlert(details);
        View alerts = DeviceSettingsScreen.shown(details, "device_alerts").requireView();
        ((EditText) sheet.findViewById(R.id.alert_notification_setup_name_input_edit_text)).setText("Left open");
        sheet.findViewById(R.id.alert_notification_setup_save_btn).performClick();

        JsonArray stored = cloud.store().get("/api/v6.0/accounts/acc-1/alerts").getAsJsonObject().getAsJsonArray("items");
        HomeScreen.await("the alert stored", () -> stored.size() == 1, 10);
        String id = stored.get(0).getAsJsonObject().get("id").getAsString();
        assertFalse("the alert's id", id.isEmpty());
        assertTrue("stored enabled", stored.get(0).getAsJsonObject().get("is_enabled").getAsBoolean());

        HomeScreen.await("the sheet closed", () -> details.getSupportFragmentManager().findFragmentByTag("fragment_rule_edit") == null, 15);
        RecyclerView list = alerts.findViewById(R.id.fragment_device_alert_notifications_recyclerview);
        CompoundButton enabled = HomeScreen.row(list, "Left open").findViewById(R.id.alert_enabled_switch);
        assertTrue("listed enabled", enabled.isChecked());
        enabled.setPressed(true);
        enabled.performClick();
        HomeScreen.await("the alert stored off", () -> !stored.get(0).getAsJsonObject().get("is_enabled").getAsBoolean(), 10);
        HomeScreen.row(list, "Left open").performClick();
        View change = DeviceSettingsScreen.shown(details, "fragment_rule_edit").requireView();
        EditText name = change.findViewById(R.id.alert_notification_setup_name_input_edit_text);
        HomeScreen.await("its name", () -> name.getText().toString().equals("Left open"), 10);
        name.setText("Left open late");
        change.findViewById(R.id.alert_notification_setup_save_btn).performClick();
        HomeScreen.await("the alert renamed", () -> stored.get(0).getAsJsonObject().get("display_name").getAsString().equals("Left open late"), 10);
        assertTrue(cloud.requests.contains("PUT /api/v6.0/accounts/acc-1/alerts/" + id));
        assertFalse("a device changed", cloud.store().get("/api/v6.0/accounts/acc-1/devices").toString().contains("display_name"));
        HomeScreen.await("the sheet closed", () -> details.getSupportFragmentManager().findFragmentByTag("fragment_rule_edit") == null, 15);
        HomeScreen.row(list, "Left open late").performClick();
        View edit = DeviceSettingsScreen.shown(details, "fragment_rule_edit").requireView();
        HomeScreen.await("Delete", () -> edit.findViewById(R.id.alert_notification_setup_delete_btn).isShown(), 10);
        edit.findViewById(R.id.alert_notification_setup_delete_btn).performClick();
        HomeScreen.tapInDialog("Delete");

        HomeScreen.await("the alert deleted", () -> stored.size() == 0, 10);
        assertTrue(cloud.requests.contains("DELETE /api/v6.0/accounts/acc-1/alerts/" + id));

        AddDeviceActivity camera = DeviceSettingsScreen.open(home, "Driveway Camera", AddDeviceActivity.class);
        View cameraSheet = newAlert(camera);
        CompoundButton person = cameraSheet.findViewById(R.id.alert_notification_setup_person_detection_switch);
        HomeScreen.await("person detection on", () -> person.isShown() && person.isChecked(), 10);
        cameraSheet.findViewById(R.id.alert_notification_setup_save_btn).performClick();
        TextInputLayout named = cameraSheet.findViewById(R.id.alert_notification_setup_name_input_layout);
        HomeScreen.await("a name asked for", () -> "Enter an alert name.".equals(String.valueOf(named.getError())), 5);
        assertEquals(0, stored.size());
        saveMotionAlert(cameraSheet, "Driveway watch");
        HomeScreen.await("the motion alert stored", () -> stored.size() == 1, 10);
        assertEquals("CM0001", stored.get(0).getAsJsonObject().getAsJsonObject("details").get("device_serial_number").getAsString());
        assertTrue(stored.get(0).getAsJsonObject().get("notification_events").toString().contains("motion_detected"));
        HomeScreen.await("the sheet closed", () -> camera.getSupportFragmentManager().findFragmentByTag("fragment_rule_edit") == null, 15);
        HomeScreen.row(DeviceSettingsScreen.shown(camera, "device_alerts").requireView()
                .findViewById(R.id.fragment_device_alert_notifications_recyclerview), "Driveway watch");

        saveMotionAlert(newAlert(DeviceSettingsScreen.open(home, "Front Keypad", AddDeviceActivity.class)), "Keypad motion");
        HomeScreen.await("the keypad's alert stored", () -> stored.size() == 2, 10);
        assertEquals("VK0001", stored.get(1).getAsJsonObject().getAsJsonObject("details").get("device_serial_number").getAsString());
        assertTrue(stored.get(1).getAsJsonObject().get("notification_events").toString().contains("motion_detected"));
    }

    /** From a device's details, Notifications and Alerts, then Add New: the alert set-up. */
    private static View newAlert(AddDeviceActivity details) throws InterruptedException {
        DeviceSettingsScreen.shown(details, "change_name").requireView().findViewById(R.id.layoutAlerts).performClick();
        DeviceSettingsScreen.shown(details, "device_alerts").requireView()
                .findViewById(R.id.fragment_device_alert_notifications_add_button).performClick();
        return DeviceSettingsScreen.shown(details, "fragment_rule_edit").requireView();
    }

    /** Motion Detection switched on, the name, Save. */
    private static void saveMotionAlert(View sheet, String name) throws InterruptedException {
        CompoundButton motion = sheet.findViewById(R.id.alert_notification_setup_motion_switch);
        HomeScreen.await("Motion Detection", motion::isShown, 10);
        motion.performClick();
        assertTrue("motion on", motion.isChecked());
        ((EditText) sheet.findViewById(R.id.alert_notification_setup_name_input_edit_text)).setText(name);
        sheet.findViewById(R.id.alert_notification_setup_save_btn).performClick();
    }
}
