package com.veldetro.myq.features.places.devices;

import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;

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
 * A door's Notifications and Alerts, from its details (the kebab of its card on the home): going
 * back leaves them for the details again.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DeviceAlertsLeaveTest {

    @Test
    public void leavingTheAlertsReturnsToTheDetails() throws Exception {
        StandInCloud.start(new File("stubs/cloud"));
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        AddDeviceActivity details = DeviceSettingsScreen.open(HomeScreen.openWithStoredSession(),
                "Left Garage Door", AddDeviceActivity.class);
        DeviceSettingsScreen.shown(details, "change_name").requireView().findViewById(R.id.layoutAlerts).performClick();
        DeviceSettingsScreen.shown(details, "device_alerts");

        details.onBackPressed();

        HomeScreen.await("the details again", () -> details.getSupportFragmentManager().findFragmentByTag("device_alerts") == null, 10);
        assertTrue(DeviceSettingsScreen.shown(details, "change_name").isVisible());
    }
}
