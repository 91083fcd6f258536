package com.veldetro.myq.features.camera_linking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.cloud.StandInCloud;
import com.veldetro.myq.features.live_stream.VideoActivity;
import com.veldetro.myq.features.places.DeviceSettingsScreen;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.GatewayActivity;
import com.veldetro.myq.features.places.HomeScreen;
import com.veldetro.myq.main.HomeTabsActivity;

import java.io.File;

import myq.sdk.StandInCloudRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

/**
 * The Driveway Camera linked to the hub's door (with its tilt sensor, added to the home) from its
 * video screen's Device Linking is seen from the camera: its card offers no Link, its video screen
 * no Device Linking, and its settings' Device Linking row names the door and opens Device Linking,
 * which shows the door; Unlink unlinks it in the cloud ("Device unlinked"): the row says no device
 * is linked, the door names its tilt sensor again and the video screen offers Device Linking again.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CameraUnlinkStandInTest {

    @Test
    public void aLinkedCameraShowsItsDoorAndUnlinks() throws Exception {
        StandInCloud cloud = StandInCloud.start(new File("stubs/cloud"));
        JsonObject door = SideDoorLink.add(cloud);
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        HomeTabsActivity home = HomeScreen.openWithStoredSession();
        ViewGroup pager = home.findViewById(R.id.view_pager);
        HomeScreen.await("the camera card", () -> HomeScreen.find(pager, "Driveway Camera") != null, 10);
        HomeScreen.tapIcon(HomeScreen.card(pager, "Driveway Camera"));
        ActivityController<VideoActivity> screen = Robolectric.buildActivity(VideoActivity.class, HomeScreen.awaitStarted(home, VideoActivity.class)).setup();
        VideoActivity video = screen.get();
        SideDoorLink.link(video);
        View link = video.findViewById(R.id.link_gdo_button);
        assertEquals("CM0001", door.get("attached_camera_serial_number").getAsString());

        // The camera's card, beside the door's on its page, offers no Link; back at the video screen, no Device Linking.
        HomeScreen.await("the door's page with its camera", () -> HomeScreen.page(pager, "Driveway Camera", "Side Garage Door") != null, 15);
        View doorPage = HomeScreen.page(pager, "Driveway Camera", "Side Garage Door");
        assertFalse(HomeScreen.card(doorPage, "Driveway Camera").findViewById(R.id.link_camera_button).isShown());
        screen.pause().resume();
        assertFalse(link.isShown());

        // The camera's settings show the door on the Device Linking row, which opens Device Linking: the door, and Unlink.
        HomeScreen.await("the settings icon", () -> Shadows.shadowOf(video).clickMenuItem(R.id.camera_settings), 10);
        GatewayActivity settings = DeviceSettingsScreen.start(video, GatewayActivity.class);
        HomeScreen.await("the linking row", () -> settings.findViewById(R.id.device_linking_row) != null && settings.findViewById(R.id.device_linking_row).isShown(), 10);
        TextView linkedTo = settings.findViewById(R.id.device_linking_text);
        assertEquals("Linked to Side Garage Door", linkedTo.getText().toString());
        settings.findViewById(R.id.device_linking_row).performClick();
        Intent started = HomeScreen.awaitStarted(settings, CameraLinkingActivity.class);
        CameraLinkingActivity linked = Robolectric.buildActivity(CameraLinkingActivity.class, started).setup().get();
        HomeScreen.await("the linked door", () -> linked.findViewById(R.id.linkedDeviceLayout).isShown()
                && "Side Garage Door".contentEquals(((TextView) linked.findViewById(R.id.linkedDeviceName)).getText()), 10);
        linked.findViewById(R.id.linkedDeviceLayout).performClick();
        HomeScreen.tapInDialog("Unlink");
        View unlinked = DeviceSettingsScreen.shown(linked, "key_success_screen").requireView();
        assertEquals("Device unlinked", ((TextView) unlinked.findViewById(R.id.TITLE)).getText().toString());
        // The icon's animation runs as the dialog is drawn; when it ends Device Linking closes with its result.
        unlinked.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        HomeScreen.await("Device Linking closed", linked::isFinishing, 10);
        Shadows.shadowOf(settings).receiveResult(started, Shadows.shadowOf(linked).getResultCode(), Shadows.shadowOf(linked).getResultIntent());
        assertEquals(settings.getString(R.string.no_device_linked), linkedTo.getText().toString());
        assertTrue(cloud.requests.contains("DELETE /api/v6.0/accounts/acc-1/cameras/CM0001/gdoAssociations"));
        assertEquals("TS-0005-000001", door.get("attached_camera_serial_number").getAsString());

        // Unlinked, the camera's card leaves the door's page and the video screen offers Device Linking again.
        HomeScreen.await("the door's page without the camera", () -> HomeScreen.page(pager, "Driveway Camera", "Side Garage Door") == null, 15);
        screen.pause().resume();
        assertTrue(link.isShown());
    }
}
