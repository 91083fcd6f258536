package com.veldetro.myq.features.places.devices.camera_firmware_update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.MyQApplication;
import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.features.places.DevicesCloud;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;

/**
 * The app's firmware launch for a camera: the screen shows the camera's version and the one the
 * camera cloud offers, and Update asks the camera cloud to start the upgrade for that camera, with
 * the user's session.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CameraFirmwareUpdateTest {

    private static final String CAMERA = "{\"serial_number\":\"CAM0003\",\"device_family\":\"camera\","
            + "\"device_platform\":\"myq\",\"device_type\":\"bluetooth-camera\",\"name\":\"Garage\","
            + "\"state\":{\"online\":true}}";

    @Test
    public void theUpdateShowsTheVersionsAndStartsTheUpgrade() throws Exception {
        MyQApplication app = ApplicationProvider.getApplicationContext();
        DevicesCloud cloud = DevicesCloud.start(app);
        cloud.signInAndList(CAMERA);
        cloud.answer("/cxs/api/devices/CAM0003/hw/firmwareInfo", "{\"currentVersion\":\"1.2.0\","
                + "\"upgradeAvailable\":{\"version\":\"1.3.0\",\"importanceLevel\":\"N\",\"releaseNotesPlainText\":\"Fixes\"}}");
        cloud.answer("/cxs/api/devices/CAM0003/hw/do/startFirmwareUpgrade", "{\"result\":true}");

        app.launchFirmwareUpdate("CAM0003");
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        CameraFirmwareUpdateActivity activity =
                Robolectric.buildActivity(CameraFirmwareUpdateActivity.class, started).setup().get();
        Button update = activity.findViewById(R.id.START_UPDATE_BUTTON);
        DevicesCloud.await("the versions", update::isEnabled);
        assertTrue(((TextView) activity.findViewById(R.id.CURRENT_VERSION_TEXT)).getText().toString().contains("1.2.0"));
        assertTrue(((TextView) activity.findViewById(R.id.NEW_VERSION_TEXT)).getText().toString().contains("1.3.0"));

        update.performClick();
        DevicesCloud.await("the upgrade started", () -> activity.getString(R.string.Exit).equals(update.getText().toString()));
        RecordedRequest start = cloud.find("POST", "/cxs/api/devices/CAM0003/hw/do/startFirmwareUpgrade");
        assertEquals("Bearer access-2", start.getHeader("Authorization"));
    }
}
