package com.veldetro.myq.features.camera_linking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonParser;
import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.cloud.StandInCloud;
import com.veldetro.myq.features.places.DeviceSettingsScreen;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.HomeScreen;
import com.veldetro.myq.main.HomeTabsActivity;

import java.io.File;

import myq.sdk.StandInCloudRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.LooperMode;

/**
 * The Driveway Camera's card on the home, unpaired, against the stand-in cloud: while the door
 * naming the keypad's camera has no built-in camera the card offers no Link; once the cloud
 * reports the door's built-in camera the card, back at the home, offers Link, which opens Device
 * Linking for the camera.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CameraCardLinkStandInTest {

    private static final String STATE = "\"door_state\":\"closed\",\"attached_camera_serial_number\":\"VK0001\"";

    @Test
    public void anUnpairedCameraOffersLinkOnceADoorWithABuiltInCameraNamesAKnownCamera() throws Exception {
        StandInCloud cloud = StandInCloud.start(new File("stubs/cloud"));
        cloud.store().get("/api/v6.0/accounts/acc-1/devices").getAsJsonObject().getAsJsonArray("items").add(JsonParser.parseString(
                HomeScreen.device("CG0A00000003", "garagedoor", "wifigaragedooropener", "Side Garage Door", "", STATE)));
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        HomeTabsActivity home = HomeScreen.openWithStoredSession();
        ViewGroup pager = home.findViewById(R.id.view_pager);
        HomeScreen.await("the camera card", () -> HomeScreen.find(pager, "Driveway Camera") != null, 10);
        assertFalse(HomeScreen.card(pager, "Driveway Camera").findViewById(R.id.link_camera_button).isShown());

        cloud.store().handle("PATCH", "/api/v6.0/accounts/acc-1/devices/CG0A00000003",
                "{\"state\": {" + STATE + ",\"has_camera\":true,\"online\":true}}");
        // The user comes back to the home until its next poll has brought the door's camera.
        HomeScreen.await("Link on the camera card", () -> {
            HomeScreen.controller.pause().resume();
            return HomeScreen.card(pager, "Driveway Camera").findViewById(R.id.link_camera_button).isShown();
        }, 20);
        View link = HomeScreen.card(pager, "Driveway Camera").findViewById(R.id.link_camera_button);
        link.performClick();
        CameraLinkingActivity linking = DeviceSettingsScreen.start(home, CameraLinkingActivity.class);
        assertEquals("CM0001", linking.getIntent().getStringExtra("deviceId"));
    }
}
