package com.veldetro.myq.features.live_stream;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.features.places.DevicesCloud;

import myq.sdk.data.model.devices.DeviceType3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

/**
 * The camera's live-stream screen: it opens on a listed camera and, with no peer-to-peer video to be
 * had here, shows that it is connecting or that the stream failed (never a blank screen).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LiveStreamScreenTest {

    private static final String CAMERA = "{\"serial_number\":\"CAM0001\",\"device_family\":\"camera\","
            + "\"device_platform\":\"myq\",\"device_type\":\"bluetooth-camera\",\"name\":\"Driveway\","
            + "\"state\":{\"online\":true}}";

    private static boolean shown(View root, int id) {
        View view = root.findViewById(id);
        return view != null && view.isShown();
    }

    @Test
    public void theScreenOpensOnTheCameraAndShowsItsConnectingOrErrorState() throws Exception {
        DevicesCloud cloud = DevicesCloud.start(ApplicationProvider.getApplicationContext());
        cloud.signInAndList(CAMERA);
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), LiveStreamActivity.class)
                .putExtra("deviceId", "CAM0001")
                .putExtra("session_id", "")
                .putExtra("device_type", DeviceType3.CAMERA_BLUETOOTH.ordinal())
                .putExtra("cameraName", "Driveway");

        ActivityController<LiveStreamActivity> controller = Robolectric.buildActivity(LiveStreamActivity.class, intent).setup();
        DevicesCloud.await("the screen", () -> true);

        LiveStreamActivity activity = controller.get();
        assertFalse(activity.isFinishing());
        Fragment stream = activity.getSupportFragmentManager().findFragmentByTag("live_stream");
        assertNotNull(stream);
        View root = stream.requireView();
        assertTrue("connecting or error shown",
                shown(root, R.id.progress_bar) || shown(root, R.id.container_livestream_error));
    }
}
