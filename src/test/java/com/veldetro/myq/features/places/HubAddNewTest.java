package com.veldetro.myq.features.places;

import static org.junit.Assert.assertNotNull;

import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.cloud.StandInCloud;
import com.veldetro.myq.main.HomeTabsActivity;

import java.io.File;

import myq.sdk.StandInCloudRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.LooperMode;

/**
 * Add New on the hub's info screen (a tap on the hub in manage devices): the device types a hub
 * takes are listed, and the garage door leads to its learn step, which puts the hub in learn mode.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HubAddNewTest {

    @Test
    public void addNewListsTheTypesAndLeadsToTheLearnStep() throws Exception {
        StandInCloud cloud = StandInCloud.start(new File("stubs/cloud"));
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        HomeTabsActivity home = HomeScreen.openWithStoredSession();
        DeviceSettingsScreen.hubRow(home, "Garage Hub").performClick();
        GatewayActivity info = DeviceSettingsScreen.start(home, GatewayActivity.class);
        View addNew = HomeScreen.find(info.getWindow().getDecorView(), "Add New");
        while (!addNew.hasOnClickListeners()) {
            addNew = (View) addNew.getParent();
        }
        addNew.performClick();

        AddDeviceActivity add = DeviceSettingsScreen.start(info, AddDeviceActivity.class);
        View types = DeviceSettingsScreen.shown(add, "add_device").requireView();
        assertNotNull(HomeScreen.find(types, "Gate Operator"));
        types.findViewById(R.id.include_gdo_row).performClick();
        DeviceSettingsScreen.shown(add, "learn_explanation").requireView().findViewById(R.id.button_right).performClick();
        DeviceSettingsScreen.shown(add, "learn_device");
        HomeScreen.await("the hub in learn mode", () -> cloud.requests.stream().anyMatch(
                r -> r.startsWith("PUT ") && r.endsWith("/acc-1/gateways/GW0300000001/start_learning")), 15);
    }
}
