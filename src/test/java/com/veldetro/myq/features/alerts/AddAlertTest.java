package com.veldetro.myq.features.alerts;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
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
import org.robolectric.Robolectric;
import org.robolectric.annotation.LooperMode;

/**
 * The add-alert link on a cold start (/addNotification): the splash screen keeps it, the sign-in
 * opens the home and the alert set-up's device choice; Driveway Camera, a name and Save (person
 * detection on, as the camera's subscription offers) store a person alert for the camera, which the
 * camera's alerts (its card's details) then list.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AddAlertTest {

    @Test
    public void aPersonAlertForTheCameraIsStoredAndListed() throws Exception {
        StandInCloud cloud = StandInCloud.start(new File("stubs/cloud"));
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        HomeTabsActivity home = Robolectric.buildActivity(HomeTabsActivity.class,
                HomeScreen.startFromLink("https://links.garage-app.example/addNotification")).setup().get();

        View sheet = DeviceSettingsScreen.shown(home, "ScreenSequenceDialogFragment", 15).requireView();
        HomeScreen.row(sheet.findViewById(R.id.device_list), "Driveway Camera").performClick();
        HomeScreen.await("person detection on", () -> {
            CompoundButton person = sheet.findViewById(R.id.alert_notification_setup_person_detection_switch);
            return person != null && person.isShown() && person.isChecked();
        }, 10);
        ((EditText) sheet.findViewById(R.id.alert_notification_setup_name_input_edit_text)).setText("Driveway person");
        sheet.findViewById(R.id.alert_notification_setup_save_btn).performClick();

        JsonArray stored = cloud.store().get("/api/v6.0/accounts/acc-1/alerts").getAsJsonObject().getAsJsonArray("items");
        HomeScreen.await("the alert stored", () -> stored.size() == 1, 10);
        JsonObject alert = stored.get(0).getAsJsonObject();
        assertEquals("CM0001", alert.getAsJsonObject("details").get("device_serial_number").getAsString());
        assertEquals("[\"person_detected\"]", alert.get("notification_events").toString());
        HomeScreen.await("the set-up closed", () -> home.getSupportFragmentManager().findFragmentByTag("ScreenSequenceDialogFragment") == null, 15);
        AddDeviceActivity details = DeviceSettingsScreen.open(home, "Driveway Camera", AddDeviceActivity.class);
        DeviceSettingsScreen.shown(details, "change_name").requireView().findViewById(R.id.layoutAlerts).performClick();
        HomeScreen.row(DeviceSettingsScreen.shown(details, "device_alerts").requireView()
                .findViewById(R.id.fragment_device_alert_notifications_recyclerview), "Driveway person");
    }
}
