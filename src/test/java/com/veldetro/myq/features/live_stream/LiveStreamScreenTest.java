package com.veldetro.myq.features.live_stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.MyQApplication;
import com.veldetro.cloud.CameraHub;
import com.veldetro.myq.features.places.DevicesCloud;

import myq.sdk.data.model.devices.DeviceType3;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/**
 * A keypad camera's card opens its live stream (MyQApplication.sendCommand); the stream screen logs
 * in to the camera cloud with the user's session and asks the camera, through the hub, to send its
 * audio and video (no peer-to-peer media here).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = DevicesCloud.HubAddress.class)
public class LiveStreamScreenTest {

    private static final String CAMERA = "{\"serial_number\":\"CAM0001\",\"device_family\":\"camera\","
            + "\"device_platform\":\"myq\",\"device_type\":\"vkp-camera\",\"name\":\"Driveway\","
            + "\"state\":{\"online\":true}}";
    /** The camera as the camera cloud lists it (its hub alias, model and capabilities). */
    private static final String CLOUD_CAMERAS = "{\"items\":[{\"id\":\"CAM0001\",\"alias\":\"cam-alias\","
            + "\"hw\":{\"model\":\"VKP-1\"},\"cap\":{\"cam\":{}},\"status\":{\"online\":true}}]}";

    @Test
    public void theStreamScreenLogsInToTheCameraCloudAndAsksToJoinTheStream() throws Exception {
        MyQApplication app = ApplicationProvider.getApplicationContext();
        DevicesCloud cloud = DevicesCloud.start(app);
        cloud.signInAndList(CAMERA);
        cloud.answer("/cxs/api/devices?", CLOUD_CAMERAS);
        CameraHub hub = DevicesCloud.startCameraHub(app);

        app.sendCommand("CAM0001", DeviceType3.CAMERA_VKP, "Driveway", "acc-1", "");
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(LiveStreamActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(LiveStreamActivity.class, started).setup();

        // The screen opens the stream a second after the login: the clock keeps to real time.
        long end = System.currentTimeMillis() + 10_000;
        while (!saw(hub, "require-video-send") && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals("sign-in myQ.accessToken:access-2", hub.seen.get(0));
        assertTrue(hub.seen.toString(), saw(hub, "require-audio-send|owner-alias|"));
        assertTrue(hub.seen.toString(), hub.seen.contains("require-video-send|owner-alias|0| to cam-alias"));
    }

    private static boolean saw(CameraHub hub, String prefix) {
        return hub.seen.stream().anyMatch(s -> s.startsWith(prefix));
    }
}
