package com.veldetro.myq.features.setup.smartgaragehub;

import static com.veldetro.myq.features.setup.SetupTestSupport.next;
import static com.veldetro.myq.features.setup.SetupTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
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
import org.robolectric.Robolectric;
import org.robolectric.annotation.LooperMode;

/**
 * The hub's next device after its software update: Continue Setup opens the choice of lock or
 * garage door, the lock leads to the choice of a lock to connect, the garage door to the door
 * sensor's steps, and the sensor's install video leads by its step-by-step button to the
 * top-panel step with its warning, which goes on to the adhesive strips.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HubDoorSensorSetupTest {

    @Test
    public void theGarageDoorChoiceLeadsToTheSensorSteps() throws Exception {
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

        // The install video the paired sensor's result opens.
        SmartHubInstallSensorVideoActivity video = Robolectric.buildActivity(SmartHubInstallSensorVideoActivity.class,
                new Intent(add, SmartHubInstallSensorVideoActivity.class)).setup().get();
        tap(video, "Step-by-step instructions");
        AddDeviceActivity steps = next(video, AddDeviceActivity.class);
        assertEquals("sgh_sensor_top_panel", steps.getCurrentFragmentTag());
        assertEquals(View.VISIBLE, steps.findViewById(R.id.text_setup_warning_note).getVisibility());
        tap(steps, "Next");
        assertEquals("sgh_sensor_adhesive_strips", steps.getCurrentFragmentTag());
    }
}
