package com.veldetro.myq.features.setup;

import static com.veldetro.myq.features.setup.SetupTestSupport.next;
import static com.veldetro.myq.features.setup.SetupTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.cloud.StandInCloud;
import com.veldetro.myq.features.places.DeviceSettingsScreen;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.HomeScreen;
import com.veldetro.myq.features.setup.cameras.SetupCameraActivity;
import com.veldetro.myq.main.HomeTabsActivity;

import java.io.File;
import java.util.Arrays;

import myq.sdk.StandInCloudRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.LooperMode;

/**
 * What You Need, from the home's add button: the smart hub's (Smart hubs, the hub), whose opener
 * row's underlined "compatible" link sits in its words and opens its help page in the browser, and
 * the smart garage camera's (Video solutions, Smart garage cameras); each row names what it asks,
 * and the camera's, all ticked, lead to Power Up, which says what to do.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WhatYouNeedTest {

    @Test
    public void theHubsAndTheCamerasRowsNameWhatTheyAsk() throws Exception {
        StandInCloud.start(new File("stubs/cloud"));
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        HomeTabsActivity home = HomeScreen.openWithStoredSession();
        home.findViewById(R.id.floating_action_button).performClick();
        DeviceSetupActivity add = next(home, DeviceSetupActivity.class);
        tap(add, add.getString(R.string.smart_hubs_title));
        RecyclerView devices = add.findViewById(R.id.setup_select_device_for_category_recycler);
        HomeScreen.await("the hubs' devices", () -> devices.getAdapter().getItemCount() > 0, 10);
        HomeScreen.await("the hub", () -> HomeScreen.find(add.getWindow().getDecorView(), add.getString(R.string.chub_smart_hub_title)) != null, 10);
        tap(add, add.getString(R.string.chub_smart_hub_title));
        SetupDeviceActivity setup = next(add, SetupDeviceActivity.class);

        View root = setup.getWindow().getDecorView();
        HomeScreen.await("What You Need", () -> setup.findViewById(R.id.wgdoRowText) != null, 10);
        assertTrue(HomeScreen.texts(root).toString(), HomeScreen.texts(root).containsAll(Arrays.asList(
                setup.getString(R.string.access_to_compatible_gdo), setup.getString(R.string.strong_wifi_signal),
                setup.getString(R.string.your_wifi_password), setup.getString(R.string.location_for_add_device_message),
                setup.getString(R.string.ladder_msg), setup.getString(R.string.grab_tools),
                setup.getString(R.string.turn_on_bluetooth))));
        Spanned row = (Spanned) ((TextView) setup.findViewById(R.id.wgdoRowText)).getText();
        ClickableSpan[] link = row.getSpans(0, row.length(), ClickableSpan.class);
        assertEquals(1, link.length);
        assertEquals("compatible", row.subSequence(row.getSpanStart(link[0]), row.getSpanEnd(link[0])).toString());
        link[0].onClick(setup.findViewById(R.id.wgdoRowText));
        DevicesCloud.await("the browser", () -> shadowOf(setup).peekNextStartedActivity() != null);
        Intent browser = shadowOf(setup).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.garage-app.example/help/smart-hub-what-you-need", browser.getDataString());

        home.findViewById(R.id.floating_action_button).performClick();
        DeviceSetupActivity again = next(home, DeviceSetupActivity.class);
        tap(again, again.getString(R.string.video_solutions_title));
        String camera = again.getString(R.string.smart_garage_camera_video_title);
        HomeScreen.await(camera, () -> HomeScreen.find(again.getWindow().getDecorView(), camera) != null, 10);
        tap(again, camera);
        SetupCameraActivity cameraSetup = next(again, SetupCameraActivity.class);
        View list = cameraSetup.getWindow().getDecorView();
        HomeScreen.await("the camera's What You Need", () -> cameraSetup.findViewById(R.id.wyn_txt_rgs) != null, 10);
        assertTrue(HomeScreen.texts(list).toString(), HomeScreen.texts(list).containsAll(Arrays.asList(
                cameraSetup.getString(R.string.wyn_falcon_smart), cameraSetup.getString(R.string.wyn_cell_app),
                cameraSetup.getString(R.string.strong_wifi_signal), cameraSetup.getString(R.string.turn_on_bluetooth),
                cameraSetup.getString(R.string.turn_on_location))));

        // Every row ticked, I'm ready: Power Up says what to do with the camera.
        SetupTestSupport.bluetoothAndLocationOn();
        for (int id : new int[]{R.id.wyn_chk_falcon_smart, R.id.wyn_chk_cell_app, R.id.wyn_chk_rgs, R.id.wyn_chk_bgs, R.id.wyn_chk_active_device}) {
            CheckBox box = cameraSetup.findViewById(id);
            if (!box.isChecked()) {
                box.performClick();
            }
        }
        cameraSetup.findViewById(R.id.wyn_btn_ready).performClick();
        assertTrue(HomeScreen.texts(DeviceSettingsScreen.shown(cameraSetup, "camera_power_up").requireView())
                .contains("Plug in your camera. Its light blinks when it is ready to connect."));
    }
}
