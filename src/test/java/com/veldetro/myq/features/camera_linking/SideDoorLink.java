package com.veldetro.myq.features.camera_linking;

import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.cloud.StandInCloud;
import com.veldetro.myq.features.live_stream.VideoActivity;
import com.veldetro.myq.features.places.DeviceSettingsScreen;
import com.veldetro.myq.features.places.HomeScreen;

/** The hub's Side Garage Door (with its tilt sensor) in the stand-in's home, and a camera linked to it by taps. */
public final class SideDoorLink {

    private SideDoorLink() {
    }

    /** Adds the door to the home's devices; returns its stored state. */
    public static JsonObject add(StandInCloud cloud) {
        cloud.store().get("/api/v6.0/accounts/acc-1/devices").getAsJsonObject().getAsJsonArray("items").add(JsonParser.parseString(
                HomeScreen.device("CG0800000003", "garagedoor", "virtualgaragedooropener", "Side Garage Door", "GW0300000001",
                        "\"door_state\":\"closed\",\"attached_camera_serial_number\":\"TS-0005-000001\"")));
        return cloud.store().get("/api/v6.0/accounts/acc-1/devices/CG0800000003").getAsJsonObject().getAsJsonObject("state");
    }

    /** The video screen's Device Linking, the door: linked once its success screen shows. */
    public static void link(VideoActivity video) throws Exception {
        View link = video.findViewById(R.id.link_gdo_button);
        HomeScreen.await("Device Linking shown", link::isShown, 10);
        link.performClick();
        CameraLinkingActivity linking = DeviceSettingsScreen.start(video, CameraLinkingActivity.class);
        HomeScreen.row(linking.findViewById(R.id.deviceListView), "Side Garage Door").performClick();
        DeviceSettingsScreen.shown(linking, "key_success_screen");
    }
}
