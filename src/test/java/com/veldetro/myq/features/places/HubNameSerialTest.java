package com.veldetro.myq.features.places;

import static org.junit.Assert.assertNotNull;

import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.veldetro.cloud.StandInCloud;
import com.veldetro.myq.main.HomeTabsActivity;

import java.io.File;

import myq.sdk.StandInCloudRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.LooperMode;

/**
 * Edit Hub Name, from manage devices (a long press on the hub, then Edit Name): it shows the
 * hub's serial number as its serial number.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HubNameSerialTest {

    @Test
    public void editHubNameShowsTheHubsSerial() throws Exception {
        StandInCloud.start(new File("stubs/cloud"));
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        HomeTabsActivity home = HomeScreen.openWithStoredSession();
        DeviceSettingsScreen.hubRow(home, "Garage Hub").performLongClick();
        HomeScreen.tapInDialog("Edit Name");

        GatewayActivity edit = DeviceSettingsScreen.start(home, GatewayActivity.class);
        View screen = edit.getWindow().getDecorView();
        HomeScreen.await("the serial", () -> HomeScreen.find(screen, "Serial number GW0300000001") != null, 5);
        assertNotNull(HomeScreen.find(screen, "Serial number GW0300000001"));
    }
}
