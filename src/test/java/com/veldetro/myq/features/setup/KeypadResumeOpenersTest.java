package com.veldetro.myq.features.setup;

import static com.veldetro.myq.features.setup.SetupTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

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
 * The video keypad's set-up resumed from the home's "Finish setting up your keypad": the openers
 * to pair with are the Wi-Fi openers whose gateway takes a keypad, here the Wi-Fi opener that is
 * its own gateway; the door on the plain hub is not one of them. The keypad has its PIN, so the
 * chosen opener goes on to the pairing: the opener in learn mode, the waiting keypad pairs with it.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class KeypadResumeOpenersTest {

    @Test
    public void theKeypadPairsWithTheChosenOpener() throws Exception {
        StandInCloud cloud = StandInCloud.start(new File("stubs/cloud"));
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        HomeTabsActivity home = HomeScreen.openWithStoredSession();
        View root = home.getWindow().getDecorView();
        HomeScreen.await("the keypad banner", () -> HomeScreen.find(root, "Finish setting up your keypad") != null, 15);
        tap(home, "Finish setting up your keypad");

        SetupDeviceActivity setup = DeviceSettingsScreen.start(home, SetupDeviceActivity.class);
        RecyclerView openers = setup.findViewById(R.id.setup_select_gdo_recycler);
        HomeScreen.await("the opener listed", () -> {
            openers.measure(0, 0);
            openers.layout(0, 0, 1080, 2000);
            return HomeScreen.find(openers, "Right Garage Door") != null;
        }, 10);
        assertNull(HomeScreen.find(openers, "Left Garage Door"));

        // The keypad has its PIN (the cloud lists it), so Next goes on to pair the keypad with the opener.
        tap(setup, "Right Garage Door");
        tap(setup, "Next");
        Intent pairing = HomeScreen.awaitStarted(setup, AddDeviceActivity.class);
        assertTrue(cloud.requests.contains("GET /api/v6.0/accounts/acc-1/devices/GW3900000001/pins"));
        assertEquals("GW3900000001", pairing.getStringExtra("gateway_id"));
        assertEquals("CG0A00000001", pairing.getStringExtra("selected_gdo_serial_number"));

        // Next puts the opener in learn mode, the keypad pairs with it and reports it.
        AddDeviceActivity pair = Robolectric.buildActivity(AddDeviceActivity.class, pairing).setup().get();
        DeviceSettingsScreen.shown(pair, "vkp_automatic_learn_mode");
        tap(pair, "Next");
        DeviceSettingsScreen.shown(pair, "vkp_pair_motor_instructions", 30);
        tap(pair, "Next");
        View paired = pair.getWindow().getDecorView();
        HomeScreen.await("the keypad paired",
                () -> HomeScreen.find(paired, "Your video keypad is paired with the garage door opener.") != null, 40);
    }
}
