package com.veldetro.myq.features.camera_linking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.MyQApplication;
import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.GatewayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;

/**
 * A camera's Link button (CameraLinkingActivity.start, as the device card calls it): the screen
 * lists the doors, a tapped door is linked to the camera in the cloud, and "Device linked" shows.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CameraLinkingTest {

    private static final String CAMERA = "{\"serial_number\":\"CAM0005\",\"device_family\":\"camera\","
            + "\"device_platform\":\"myq\",\"device_type\":\"bluetooth-camera\",\"name\":\"Driveway\","
            + "\"state\":{\"online\":true}}";
    /** A door paired with a Falcon camera (serial type 0005): the doors that the linking list keeps. */
    private static final String DOOR = "{\"serial_number\":\"GDO0001\",\"device_family\":\"garagedoor\","
            + "\"device_platform\":\"myq\",\"device_type\":\"wifigaragedooropener\",\"name\":\"Garage\","
            + "\"state\":{\"online\":true,\"door_state\":\"closed\",\"attached_camera_serial_number\":\"F-0005-9\"}}";

    @Test
    public void linkingACameraToADoorShowsDeviceLinked() throws Exception {
        MyQApplication app = ApplicationProvider.getApplicationContext();
        DevicesCloud cloud = DevicesCloud.start(app);
        cloud.signInAndList(CAMERA + "," + DOOR);
        cloud.answer("/cameras/CAM0005/gdo/GDO0001/gdoAssociations", "{}");

        GatewayActivity home = Robolectric.buildActivity(GatewayActivity.class).setup().get();
        CameraLinkingActivity.start(home, "CAM0005");
        Intent started = Shadows.shadowOf(home).getNextStartedActivity();
        CameraLinkingActivity activity = Robolectric.buildActivity(CameraLinkingActivity.class, started).setup().get();
        RecyclerView doors = activity.findViewById(R.id.deviceListView);
        DevicesCloud.await("the doors", () -> doors.getChildCount() == 1);

        doors.getChildAt(0).performClick();
        DevicesCloud.await("the link", () -> activity.getSupportFragmentManager().findFragmentByTag("key_success_screen") != null);
        assertNotNull(cloud.find("POST", "/accounts/acc-1/cameras/CAM0005/gdo/GDO0001/gdoAssociations"));
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("key_success_screen");
        assertEquals("Device linked", ((TextView) dialog.requireView().findViewById(R.id.TITLE)).getText().toString());
    }
}
