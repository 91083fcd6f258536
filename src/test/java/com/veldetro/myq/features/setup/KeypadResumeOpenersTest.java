package com.veldetro.myq.features.setup;

import static org.junit.Assert.assertNull;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.cloud.StandInCloud;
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
 * The video keypad's set-up resumed (as the home resumes it for the keypad): the openers to pair
 * with are the Wi-Fi openers whose gateway takes a keypad, here a Wi-Fi opener that is its own
 * gateway; the door on the plain hub is not one of them.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class KeypadResumeOpenersTest {

    @Test
    public void theResumeListsTheOpenersToPair() throws Exception {
        StandInCloud cloud = StandInCloud.start(new File("stubs/cloud"));
        // The home also has a Wi-Fi opener (set up before this start).
        cloud.store().handle("POST", "/api/v6.0/Accounts/acc-1/Devices", "{\"serial_number\":\"CG0C00000001\","
                + "\"device_family\":\"garagedoor\",\"device_platform\":\"myq\",\"device_type\":\"wifigaragedooropener\","
                + "\"name\":\"Right Garage Door\",\"parent_device_id\":\"CG0C00000001\","
                + "\"state\":{\"door_state\":\"closed\",\"online\":true}}");
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        HomeTabsActivity home = HomeScreen.openWithStoredSession();

        SetupDeviceActivity.start(home, true, "VK0001");

        SetupDeviceActivity setup = DeviceSettingsScreen.start(home, SetupDeviceActivity.class);
        RecyclerView openers = setup.findViewById(R.id.setup_select_gdo_recycler);
        HomeScreen.await("the opener listed", () -> {
            openers.measure(0, 0);
            openers.layout(0, 0, 1080, 2000);
            return HomeScreen.find(openers, "Right Garage Door") != null;
        }, 10);
        assertNull(HomeScreen.find(openers, "Left Garage Door"));
    }
}
