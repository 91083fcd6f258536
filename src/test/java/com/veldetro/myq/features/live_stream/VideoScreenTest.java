package com.veldetro.myq.features.live_stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.MyQApplication;
import com.veldetro.cloud.CameraHub;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.video_timeline.DeviceDetailsTimelineFragment;

import java.time.Duration;

import myq.sdk.common.misc.utils.feature.AppFeatures;
import myq.sdk.data.model.devices.DeviceType3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/**
 * A camera's card opens the video screen (MyQApplication.openCameraStream, device-details design on);
 * once the camera cloud has answered the login and the subscription's storage days are known, the
 * screen adds its event timeline, which asks the camera cloud for the camera's events.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = DevicesCloud.HubAddress.class)
public class VideoScreenTest {

    private static final String CAMERA = "{\"serial_number\":\"CAM0002\",\"device_family\":\"camera\","
            + "\"device_platform\":\"myq\",\"device_type\":\"bluetooth-camera\",\"name\":\"Porch\","
            + "\"state\":{\"online\":true}}";

    @Test
    public void theVideoScreenAddsItsTimelineAndRequestsTheEvents() throws Exception {
        MyQApplication app = ApplicationProvider.getApplicationContext();
        DevicesCloud cloud = DevicesCloud.start(app);
        cloud.signInAndList(CAMERA);
        AppFeatures.INSTANCE.overrideFeatures("huc_dg_ddredesign");
        CameraHub hub = DevicesCloud.startCameraHub(app);

        app.openCameraStream("CAM0002", DeviceType3.CAMERA_BLUETOOTH, "Porch", "acc-1", "");
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, started).setup().get();

        long end = System.currentTimeMillis() + 30_000;
        while (cloud.find("GET", "/cxs/api/events") == null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals("sign-in myQ.accessToken:access-2", hub.seen.get(0));
        DeviceDetailsTimelineFragment timeline = (DeviceDetailsTimelineFragment)
                activity.getSupportFragmentManager().findFragmentByTag("device_details_timeline");
        assertNotNull(timeline);
        assertNotNull(cloud.find("GET", "/cxs/api/events"));
    }
}
