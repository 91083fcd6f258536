package com.veldetro.myq.features.places.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.MyQApplication;
import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.GatewayActivity;

import java.util.Collections;

import myq.sdk.ApiRegistry;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.data.model.AccountPermissions;
import myq.sdk.data.model.AccountRole;
import myq.sdk.data.model.v6.MyAccountAccessV6;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;

/**
 * A camera's settings, opened with BaseActivity.showCameraInfo: the screen loads that camera's
 * info from the camera cloud, and a night-vision choice on its video settings reaches the camera
 * cloud for that camera, with the user's session.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CameraSettingsTest {

    private static final String CAMERA = "{\"serial_number\":\"CAM0004\",\"device_family\":\"camera\","
            + "\"device_platform\":\"myq\",\"device_type\":\"bluetooth-camera\",\"name\":\"Side door\","
            + "\"state\":{\"online\":true}}";
    private static final String INFO = "{\"id\":\"CAM0004\",\"hw\":{\"firmwareVer\":\"1.2.0\"},"
            + "\"settings\":{\"cam\":{\"ir\":\"auto\"}},\"status\":{\"online\":true}}";

    @Test
    public void theSettingsLoadForTheCameraAndAChangeReachesTheCameraCloud() throws Exception {
        MyQApplication app = ApplicationProvider.getApplicationContext();
        DevicesCloud cloud = DevicesCloud.start(app);
        MyQTools.getAccountManager().setMembers(Collections.singletonList(new MyAccountAccessV6("acc-1",
                new AccountRole("role-1", AccountRole.RoleType.Owner, new AccountPermissions()))));
        cloud.signInAndList(CAMERA);
        cloud.answer("/cxs/api/devices/CAM0004", INFO);
        cloud.answer("/cxs/api/devices/CAM0004/settings", "{\"cam\":{\"ir\":\"off\"}}");

        GatewayActivity home = Robolectric.buildActivity(GatewayActivity.class).setup().get();
        home.showCameraInfo(ApiRegistry.getDeviceApi().findDeviceBySerial("CAM0004"), null, false, true);
        Intent started = Shadows.shadowOf(home).getNextStartedActivity();
        GatewayActivity settings = Robolectric.buildActivity(GatewayActivity.class, started).setup().get();
        TextView firmware = settings.findViewById(R.id.firmware_version_text);
        DevicesCloud.await("the camera's info", () -> "1.2.0".equals(firmware.getText().toString()));

        settings.findViewById(R.id.video_settings_row).performClick();
        DevicesCloud.await("the video settings", () -> settings.findViewById(R.id.off_radiobutton) != null);
        settings.findViewById(R.id.off_radiobutton).performClick();
        DevicesCloud.await("the change sent", () -> cloud.find("PUT", "/cxs/api/devices/CAM0004/settings") != null);
        RecordedRequest put = cloud.find("PUT", "/cxs/api/devices/CAM0004/settings");
        assertEquals("Bearer access-2", put.getHeader("Authorization"));
        assertTrue(put.getBody().readUtf8().contains("\"ir\":\"off\""));
    }
}
