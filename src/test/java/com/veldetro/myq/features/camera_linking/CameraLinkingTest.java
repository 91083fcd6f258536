package com.veldetro.myq.features.camera_linking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.MyQApplication;
import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.GatewayActivity;
import com.veldetro.myq.features.places.HomeScreen;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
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
        ActivityController<CameraLinkingActivity> screen = Robolectric.buildActivity(CameraLinkingActivity.class, started).setup();
        CameraLinkingActivity activity = screen.get();
        RecyclerView doors = activity.findViewById(R.id.deviceListView);
        DevicesCloud.await("the doors", () -> doors.getChildCount() == 1);

        doors.getChildAt(0).performClick();
        DevicesCloud.await("the link", () -> activity.getSupportFragmentManager().findFragmentByTag("key_success_screen") != null);
        assertNotNull(cloud.find("POST", "/accounts/acc-1/cameras/CAM0005/gdo/GDO0001/gdoAssociations"));
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("key_success_screen");
        assertEquals("Device linked", ((TextView) dialog.requireView().findViewById(R.id.TITLE)).getText().toString());

        // The screen rebuilt (a rotation) while the dialog shows, and again once the rebuilt
        // dialog's icon animation (run as it is drawn) has ended: the rebuilt dialog shows the same
        // title and closes after its animation.
        for (int rotation = 0; rotation < 2; rotation++) {
            dialog = (DialogFragment) screen.recreate().get().getSupportFragmentManager().findFragmentByTag("key_success_screen");
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Device linked", ((TextView) dialog.requireView().findViewById(R.id.TITLE)).getText().toString());
            dialog.requireView().draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
            for (int i = 0; i < 10; i++) {
                Thread.sleep(100);
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
        }
        DialogFragment shown = dialog;
        HomeScreen.await("the dialog closed", () -> !shown.isAdded(), 10);
    }
}
