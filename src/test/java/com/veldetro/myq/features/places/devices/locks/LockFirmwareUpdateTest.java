package com.veldetro.myq.features.places.devices.locks;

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

import myq.sdk.StandInCloudRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.LooperMode;

/**
 * The hub's lock's firmware update from its settings against the stand-in cloud: the out-of-date
 * firmware row, Yes, what you need, Next; the cloud gives the firmware's location and the file's
 * download starts.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LockFirmwareUpdateTest {

    @Test
    public void theLocksFirmwareUpdateStartsItsDownload() throws Exception {
        StandInCloud cloud = StandInCloud.start(new File("stubs/cloud"));
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        // the phone's side, as a user who updates a lock has it: Bluetooth on, its permissions granted
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((Application) ApplicationProvider.getApplicationContext())
                .grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        AddDeviceActivity settings = DeviceSettingsScreen.open(HomeScreen.openWithStoredSession(), "Front Door Lock", AddDeviceActivity.class);
        shadowOf(Looper.getMainLooper()).idle();

        settings.findViewById(R.id.lock_details_view_firmware_row).performClick();
        HomeScreen.tapInDialog("Yes");
        DeviceSettingsScreen.shown(settings, "lock_settings_firmware_what_you_need");
        SetupTestSupport.tap(settings, "Next");
        View update = DeviceSettingsScreen.shown(settings, "lock_update_firmware", 20).requireView();
        HomeScreen.await("the download", () -> HomeScreen.find(update, "Downloading…") != null
                && cloud.requests.contains("GET /firmware/lockitron-1.71.zip"), 20);
    }
}
