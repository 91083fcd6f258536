package com.veldetro.myq.features.setup.bhub;

import static com.veldetro.myq.features.setup.SetupTestSupport.next;
import static com.veldetro.myq.features.setup.SetupTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.veldetro.cloud.StandInCloud;
import com.veldetro.myq.features.places.AddDeviceActivity;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.HomeScreen;
import com.veldetro.myq.features.setup.SetupDeviceActivity;
import com.veldetro.myq.main.HomeTabsActivity;

import java.io.File;

import myq.sdk.StandInCloudRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.LooperMode;

/**
 * The hub's next device after its software update: Continue Setup opens the choice of lock or
 * garage door, the lock leads to the choice of a lock to connect, the garage door to the door
 * sensor's steps (HubDoorSensorSetupTest follows those from the add button).
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BhubDeviceTypeChoiceTest {

    @Test
    public void theLockOrGarageDoorChoiceLeadsToTheirSteps() throws Exception {
        StandInCloud.start(new File("stubs/cloud"));
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        HomeTabsActivity home = HomeScreen.openWithStoredSession();

        // What the home's "software update complete" message opens for the hub.
        home.openDeviceScreen("GW0300000001", "setup_firmware_update_complete");
        SetupDeviceActivity update = next(home, SetupDeviceActivity.class);
        tap(update, "Continue Setup");
        AddDeviceActivity add = next(update, AddDeviceActivity.class);
        tap(add, "Lock");
        assertEquals("bhub_choose_lock", add.getCurrentFragmentTag());
        assertNotNull(HomeScreen.find(add.getWindow().getDecorView(), "Set up a new lock"));
        add.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        tap(add, "Garage Door");
        assertEquals("sgh_remove_tab_sensor", add.getCurrentFragmentTag());
    }
}
