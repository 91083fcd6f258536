package com.veldetro.myq.features.live_stream;

import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.veldetro.android.liftmaster.myq.MyQApplication;
import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.cloud.CameraHub;
import com.veldetro.cloud.StandInCloud;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.HomeScreen;
import com.veldetro.myq.main.HomeTabsActivity;

import java.io.File;

import myq.sdk.StandInCloudRunner;
import myq.sdk.data.model.devices.DeviceType3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The keypad's card against the stand-in cloud: once its firmware offer is put off, the live
 * stream screen signs in at the camera hub and asks the keypad, through the hub, for its video.
 * A keypad attached to a door shows that door under its stream.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class KeypadStreamStandInTest {

    @Test
    public void theKeypadCardAsksForTheVideo() throws Exception {
        CameraHub hub = StandInCloud.start(new File("stubs/cloud")).hub();
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        HomeTabsActivity home = HomeScreen.openWithStoredSession();
        View pager = home.findViewById(R.id.view_pager);
        HomeScreen.await("the keypad card", () -> HomeScreen.find(pager, "Front Keypad") != null, 10);

        HomeScreen.tapIcon(HomeScreen.card(pager, "Front Keypad"));
        HomeScreen.await("the update offer", () -> ShadowDialog.getLatestDialog() != null, 10);
        HomeScreen.tapInDialog("Not Now");
        HomeScreen.tapInDialog("OK");
        Robolectric.buildActivity(LiveStreamActivity.class, HomeScreen.awaitStarted(home, LiveStreamActivity.class)).setup();
        HomeScreen.await("the video asked for", () -> hub.seen.contains("require-video-send|sam@example.com|0| to Front Keypad"), 20);
    }

    @Test
    public void aKeypadAttachedToADoorShowsTheDoorUnderItsStream() throws Exception {
        StandInCloud cloud = StandInCloud.start(new File("stubs/cloud"));
        JsonObject door = cloud.store().get("/api/v6.0/accounts/acc-1/devices/CG0800000001").getAsJsonObject().getAsJsonObject("state");
        door.addProperty("attached_camera_serial_number", "VK0001");
        try {
            MyQApplication app = ApplicationProvider.getApplicationContext();
            DevicesCloud.online(app);
            HomeTabsActivity home = HomeScreen.openWithStoredSession();
            View pager = home.findViewById(R.id.view_pager);
            HomeScreen.await("the home's cards", () -> HomeScreen.find(pager, "Left Garage Door") != null || HomeScreen.find(pager, "Front Keypad") != null, 10);

            app.openCameraStream("VK0001", DeviceType3.CAMERA_VKP, "Front Keypad", "acc-1", "");
            LiveStreamActivity stream = Robolectric.buildActivity(LiveStreamActivity.class, HomeScreen.awaitStarted(home, LiveStreamActivity.class)).setup().get();
            HomeScreen.await("the door under the stream", () -> stream.findViewById(R.id.tv_device_name) != null
                    && "Left Garage Door".contentEquals(((TextView) stream.findViewById(R.id.tv_device_name)).getText()), 10);
        } finally {
            door.remove("attached_camera_serial_number");
        }
    }
}
