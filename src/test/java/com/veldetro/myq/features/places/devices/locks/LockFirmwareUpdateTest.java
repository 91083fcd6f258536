package com.veldetro.myq.features.places.devices.locks;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.cloud.StandInCloud;
import com.veldetro.myq.features.places.AddDeviceActivity;
import com.veldetro.myq.features.places.DeviceSettingsScreen;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.HomeScreen;
import com.veldetro.myq.features.setup.SetupTestSupport;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import myq.sdk.StandInCloudRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.LooperMode;

/**
 * The hub's lock's firmware update from its settings against the stand-in cloud: the out-of-date
 * firmware row, Yes, what you need (its steps in words), Next; with Bluetooth off the Sorry screen
 * lists what to check and leads back; with it on the cloud gives the firmware's location and the
 * file's download starts.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LockFirmwareUpdateTest {

    @Test
    public void theLocksFirmwareUpdateStartsItsDownload() throws Exception {
        StandInCloud cloud = StandInCloud.start(new File("stubs/cloud"));
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        // the phone's side, as a user who updates a lock has it: its Bluetooth permissions granted,
        // Bluetooth off at first
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        shadowOf((Application) ApplicationProvider.getApplicationContext())
                .grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        AddDeviceActivity settings = DeviceSettingsScreen.open(HomeScreen.openWithStoredSession(), "Front Door Lock", AddDeviceActivity.class);
        shadowOf(Looper.getMainLooper()).idle();

        List<String> needed = HomeScreen.texts(whatYouNeed(settings));
        assertTrue(needed.toString(), needed.containsAll(Arrays.asList("Your lock, with its batteries in", "Turn on Bluetooth",
                "Turn on location", "Your phone connected to the internet", "Your phone within a few feet of the lock")));
        SetupTestSupport.tap(settings, "Next");
        List<String> tips = HomeScreen.texts(DeviceSettingsScreen.shown(settings, "lock_settings_firmware_sorry").requireView());
        assertTrue(tips.toString(), tips.containsAll(Arrays.asList("Make sure the lock has fresh batteries.", "Make sure Bluetooth is on.",
                "Location must be on to find devices over Bluetooth.", "Make sure your phone is connected to the internet.",
                "Stand within a few feet of the lock.")));
        SetupTestSupport.tap(settings, "Next");

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        whatYouNeed(settings);
        SetupTestSupport.tap(settings, "Next");
        View update = DeviceSettingsScreen.shown(settings, "lock_update_firmware", 20).requireView();
        HomeScreen.await("the download", () -> HomeScreen.find(update, "Downloading…") != null
                && cloud.requests.contains("GET /firmware/lockitron-1.71.zip"), 20);
    }

    /** The settings' firmware row, Yes: What You Will Need, once it shows. */
    private static View whatYouNeed(AddDeviceActivity settings) throws InterruptedException {
        HomeScreen.await("the lock settings", () -> settings.getSupportFragmentManager()
                .findFragmentByTag("lock_settings_firmware_what_you_need") == null, 10);
        settings.findViewById(R.id.lock_details_view_firmware_row).performClick();
        HomeScreen.tapInDialog("Yes");
        return DeviceSettingsScreen.shown(settings, "lock_settings_firmware_what_you_need").requireView();
    }
}
