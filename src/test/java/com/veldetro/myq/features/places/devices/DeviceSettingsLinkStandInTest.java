package com.veldetro.myq.features.places.devices;

import android.view.View;

import androidx.test.core.app.ApplicationProvider;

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
 * A device's settings link on a cold start: the splash screen keeps it, the sign-in opens the
 * home, and the home opens the device's settings once the device list is loaded.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DeviceSettingsLinkStandInTest {

    @Test
    public void theLinkOpensTheDoorsSettings() throws Exception {
        StandInCloud.start(new File("stubs/cloud"));
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        HomeTabsActivity home = Robolectric.buildActivity(HomeTabsActivity.class, HomeScreen.startFromLink(
                "https://links.garage-app.example/partners/deviceSettings?device_id=CG0800000001")).setup().get();

        AddDeviceActivity settings = DeviceSettingsScreen.start(home, AddDeviceActivity.class);
        View details = DeviceSettingsScreen.shown(settings, "change_name").requireView();
        HomeScreen.await("the door's name", () -> HomeScreen.find(details, "Left Garage Door") != null, 10);
    }
}
