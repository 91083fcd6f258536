package com.veldetro.myq.features.places.devices;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonArray;
import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.cloud.StandInCloud;
import com.veldetro.myq.features.places.AddDeviceActivity;
import com.veldetro.myq.features.places.DeviceSettingsScreen;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.HomeScreen;

import java.io.File;

import myq.sdk.StandInCloudRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.LooperMode;

/**
 * A door's new alert, from its details (the kebab of its card on the home): +, its name, Save
 * store it in the cloud enabled, with an id of its own; its row's switch, on, stores it off; its
 * row, a new name, Save store that alert renamed; its row, Delete, Delete remove it there.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DeviceAlertAddDeleteTest {

    @Test
    public void aNewAlertIsStoredWithAnIdAndDeleted() throws Exception {
        StandInCloud cloud = StandInCloud.start(new File("stubs/cloud"));
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        AddDeviceActivity details = DeviceSettingsScreen.open(HomeScreen.openWithStoredSession(),
                "Left Garage Door", AddDeviceActivity.class);
        DeviceSettingsScreen.shown(details, "change_name").requireView().findViewById(R.id.layoutAlerts).performClick();
        View alerts = DeviceSettingsScreen.shown(details, "device_alerts").requireView();

        alerts.findViewById(R.id.fragment_device_alert_notifications_add_button).performClick();
        View sheet = DeviceSettingsScreen.shown(details, "fragment_rule_edit").requireView();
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
    }
}
