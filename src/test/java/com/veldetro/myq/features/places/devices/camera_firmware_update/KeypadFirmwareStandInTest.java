package com.veldetro.myq.features.places.devices.camera_firmware_update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.cloud.StandInCloud;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.HomeScreen;
import com.veldetro.myq.main.HomeTabsActivity;

import java.io.File;

import myq.sdk.StandInCloudRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The keypad's firmware update from the home against the stand-in cloud: its card offers the
 * update the camera cloud has, the update screen shows both versions, and Update upgrades the
 * keypad, which the screen follows until the keypad reports the new version.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class KeypadFirmwareStandInTest {

    @Test
    public void theOfferedUpdateUpgradesTheKeypad() throws Exception {
        StandInCloud cloud = StandInCloud.start(new File("stubs/cloud"));
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        HomeTabsActivity home = HomeScreen.openWithStoredSession();
        View pager = home.findViewById(R.id.view_pager);
        HomeScreen.await("the keypad card", () -> HomeScreen.find(pager, "Front Keypad") != null, 10);

        HomeScreen.tapIcon(HomeScreen.card(pager, "Front Keypad"));
        HomeScreen.await("the update offer", () -> ShadowDialog.getLatestDialog() != null, 10);
        HomeScreen.tapInDialog("Update");
        Intent started = HomeScreen.awaitStarted(home, CameraFirmwareUpdateActivity.class);
        CameraFirmwareUpdateActivity screen = Robolectric.buildActivity(CameraFirmwareUpdateActivity.class, started).setup().get();
        Button update = screen.findViewById(R.id.START_UPDATE_BUTTON);
        HomeScreen.await("the versions", update::isEnabled, 10);
        assertTrue(HomeScreen.texts(screen.getWindow().getDecorView()).containsAll(
                java.util.Arrays.asList("Current version: 1.2.0", "New version: 1.3.0")));

        update.performClick();
        HomeScreen.await("the update under way", () -> "Exit".equals(update.getText().toString()), 10);
        HomeScreen.await("the update done", () -> ShadowDialog.getLatestDialog() != null
                && HomeScreen.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Firmware updated") != null, 20);
        assertEquals("1.3.0", cloud.store().get("/cxs/api/devices/VK0001").getAsJsonObject()
                .getAsJsonObject("hw").get("firmwareVer").getAsString());
    }
}
