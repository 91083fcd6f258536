package com.veldetro.myq.features.places.devices;

import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.cloud.StandInCloud;
import com.veldetro.myq.features.account.UserAccountActivity;
import com.veldetro.myq.features.live_stream.VideoActivity;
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
import org.robolectric.annotation.LooperMode;

/**
 * A camera's settings against the stand-in cloud, opened from its video screen: Night Vision's Off
 * reaches the camera's record in the camera cloud and reads back when the row is opened again; the
 * motion settings show the activity-zones row (the cloud's flag); the PIN row lists the video keypad's PINs, and the PIN screen (user account, edit_pin) adds one.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CameraSettingsStandInTest {

    @Test
    public void nightVisionReadsBackAndTheKeypadsPinsAreListedAndAdded() throws Exception {
        StandInCloud cloud = StandInCloud.start(new File("stubs/cloud"));
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        HomeTabsActivity home = HomeScreen.openWithStoredSession();
        View pager = home.findViewById(R.id.view_pager);
        HomeScreen.await("the camera card", () -> HomeScreen.find(pager, "Driveway Camera") != null, 10);
        HomeScreen.tapIcon(HomeScreen.card(pager, "Driveway Camera"));
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, HomeScreen.awaitStarted(home, VideoActivity.class)).setup().get();
        HomeScreen.await("the settings icon", () -> Shadows.shadowOf(video).clickMenuItem(R.id.camera_settings), 10);
        GatewayActivity settings = Robolectric.buildActivity(GatewayActivity.class, HomeScreen.awaitStarted(video, GatewayActivity.class)).setup().get();
        View root = settings.getWindow().getDecorView();
        HomeScreen.await("the Night Vision row", () -> HomeScreen.find(root, "Night Vision") != null, 10);

        settings.findViewById(R.id.audio_row).performClick();
        HomeScreen.await("the night vision choices", () -> settings.findViewById(R.id.off_radiobutton) != null, 10);
        settings.findViewById(R.id.off_radiobutton).performClick();
        HomeScreen.await("the change stored", () -> "0".equals(cloud.store().get("/cxs/api/devices/CM0001").getAsJsonObject()
                .getAsJsonObject("settings").getAsJsonObject("cam").get("ir").getAsString()), 10);
        HomeScreen.await("back at the settings", () -> settings.findViewById(R.id.off_radiobutton) == null, 10);
        settings.findViewById(R.id.audio_row).performClick();
        HomeScreen.await("Off read back", () -> settings.findViewById(R.id.nightVisionRadioGroup) != null
                && ((RadioGroup) settings.findViewById(R.id.nightVisionRadioGroup)).getCheckedRadioButtonId() == R.id.off_radiobutton, 10);
        settings.onBackPressed();

        // The cloud's huc_video_activity_zones flag shows the motion settings' activity-zones row.
        HomeScreen.await("the motion row", () -> HomeScreen.find(root, "Motion Detection") != null, 10);
        settings.findViewById(R.id.motion_detection_row).performClick();
        HomeScreen.await("the activity zones row", () -> HomeScreen.find(root, "Customize Activity Zones") != null, 10);
        settings.onBackPressed();

        HomeScreen.await("the PIN row", () -> HomeScreen.find(root, "PINs") != null, 10);
        settings.findViewById(R.id.pin_row).performClick();
        HomeScreen.await("the keypad's PINs", () -> HomeScreen.find(root, "Sam Owner") != null, 10);

        Intent editPin = new Intent(settings, UserAccountActivity.class).putExtra("requested_fragment", "edit_pin");
        UserAccountActivity account = Robolectric.buildActivity(UserAccountActivity.class, editPin).setup().get();
        HomeScreen.await("the PIN form", () -> account.findViewById(R.id.device_pin_txt) != null, 10);
        ((TextView) account.findViewById(R.id.device_pin_txt)).setText("2468");
        account.findViewById(R.id.device_edit_pin_button_save).performClick();
        HomeScreen.await("the PIN added", () -> cloud.store().get("/api/v6.0/accounts/acc-1/devices/GW3900000001/pins")
                .toString().contains("MjQ2OA=="), 20);
    }
}
