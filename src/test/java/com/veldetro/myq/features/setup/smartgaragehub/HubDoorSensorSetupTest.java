package com.veldetro.myq.features.setup.smartgaragehub;

import static com.veldetro.myq.features.setup.SetupTestSupport.next;
import static com.veldetro.myq.features.setup.SetupTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.cloud.DocumentStore;
import com.veldetro.cloud.StandInCloud;
import com.veldetro.myq.features.places.AddDeviceActivity;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.HomeScreen;
import com.veldetro.myq.features.places.devices.GarageBrand;
import com.veldetro.myq.features.setup.DeviceSetupActivity;
import com.veldetro.myq.main.HomeTabsActivity;

import java.io.File;

import myq.sdk.StandInCloudRunner;
import myq.sdk.data.model.Device2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * A door sensor for the smart garage hub, from the home's add button (Smart hubs, Door Sensor):
 * the hub is picked, the sensor's tab pulled and its test button pressed, the hub learns the
 * sensor for its free opener and the sensor's button is pressed at the door; the paired sensor's
 * install video turns to landscape and back and leads by its step-by-step button to the top-panel
 * step with its warning and on through the install and the motor's steps to the opener's brand,
 * its learn button's colour and the pairing: the hub asks for the opener's learn button, and with
 * it pressed learns the opener, and the learned door, named, is no longer monitor-only; the second-sensor step shows its
 * question, its Next starts the hub's install video, which turns too, and its link opens the
 * sensor's remove-tab step again.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HubDoorSensorSetupTest {

    /** Waits for the step and taps its Next. */
    private static void nextOn(AddDeviceActivity setup, String step) throws InterruptedException {
        HomeScreen.await(step, () -> step.equals(setup.getCurrentFragmentTag()), 20);
        tap(setup, "Next");
    }

    /** Waits for the list's row that shows the text and picks it. */
    private static void pick(AddDeviceActivity setup, String text) throws InterruptedException {
        HomeScreen.await(text, () -> HomeScreen.find(setup.getWindow().getDecorView(), text) != null, 20);
        View row = HomeScreen.find(setup.getWindow().getDecorView(), text);
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Turned to landscape the video fills the screen without its instructions; turned back they show again. */
    private static void turn(ActivityController<? extends SmartHubInstallSensorVideoActivity> video) {
        RuntimeEnvironment.setQualifiers("+land");
        video.configurationChange();
        assertEquals(View.GONE, video.get().findViewById(R.id.textInstructions).getVisibility());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.get().findViewById(R.id.playerSetupVideo).getLayoutParams().height);
        RuntimeEnvironment.setQualifiers("+port");
        video.configurationChange();
        assertEquals(View.VISIBLE, video.get().findViewById(R.id.textInstructions).getVisibility());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, video.get().findViewById(R.id.playerSetupVideo).getLayoutParams().height);
    }

    @Test
    public void aDoorSensorPairedFromTheAddButtonLeadsToItsTopPanelStep() throws Exception {
        DocumentStore store = StandInCloud.start(new File("stubs/cloud")).store();
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        HomeTabsActivity home = HomeScreen.openWithStoredSession();

        home.findViewById(R.id.floating_action_button).performClick();
        DeviceSetupActivity add = next(home, DeviceSetupActivity.class);
        tap(add, add.getString(R.string.smart_hubs_title));
        String doorSensor = add.getString(R.string.door_sensor);
        RecyclerView devices = add.findViewById(R.id.setup_select_device_for_category_recycler);
        HomeScreen.await("the hubs' devices", () -> devices.getAdapter().getItemCount() > 0, 10);
        // the door sensor comes last
        devices.scrollToPosition(devices.getAdapter().getItemCount() - 1);
        HomeScreen.await(doorSensor, () -> HomeScreen.find(add.getWindow().getDecorView(), doorSensor) != null, 10);
        tap(add, doorSensor);
        AddDeviceActivity setup = next(add, AddDeviceActivity.class);

        // The hub's row in the list of hubs.
        pick(setup, "Garage Hub");

        nextOn(setup, "sgh_remove_tab_sensor");
        nextOn(setup, "sgh_test_door_sensor");
        nextOn(setup, "door_sensor_pair");
        HomeScreen.await("the press-button step", () -> "sensor_communicating".equals(setup.getCurrentFragmentTag()), 20);
        assertTrue("the hub learns no sensor", store.pressSensor("GW0300000001"));
        nextOn(setup, "sgh_sensor_pairing_result");

        ActivityController<SmartHubInstallSensorVideoActivity> turned = Robolectric.buildActivity(
                SmartHubInstallSensorVideoActivity.class, HomeScreen.awaitStarted(setup, SmartHubInstallSensorVideoActivity.class)).setup();
        SmartHubInstallSensorVideoActivity video = turned.get();
        turn(turned);
        assertSame("the sensor video turns in place", video, turned.get());
        tap(video, "Step-by-step instructions");
        AddDeviceActivity steps = next(video, AddDeviceActivity.class);
        assertEquals("sgh_sensor_top_panel", steps.getCurrentFragmentTag());
        assertEquals(View.VISIBLE, steps.findViewById(R.id.text_setup_warning_note).getVisibility());
        tap(steps, "Next");
        for (String step : new String[]{"sgh_sensor_adhesive_strips", "sgh_sensor_attach_strips", "sgh_sensor_peel_other_side",
                "sgh_sensor_install_sensor", "sgh_pair_to_motor", "sgh_door_move_warning", "sgh_access_to_motor"}) {
            nextOn(steps, step);
        }
        // The opener's brand asks its learn button's colour; the hub asks for the opener's learn
        // button, and with it pressed learns the opener, and naming the learned door (once the app lists it) opens the
        // second-sensor step, the hub having no other door to pair: its question, Next starts the
        // hub's video, its link opens the sensor step again.
        pick(steps, GarageBrand.VELDETRO.getValue());
        HomeScreen.await("the brand's learn button", () -> HomeScreen.find(steps.getWindow().getDecorView(), steps.getString(R.string.found_it)) != null, 20);
        tap(steps, steps.getString(R.string.found_it));
        pick(steps, "Purple");
        HomeScreen.await("the learn step", () -> HomeScreen.find(steps.getWindow().getDecorView(), steps.getString(R.string.push_learn_button_message)) != null, 20);
        tap(steps, "Pair");
        HomeScreen.await("the hub asking for the learn button", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && HomeScreen.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), steps.getString(R.string.press_learn_button)) != null, 20);
        store.pressLearnButton("GW0300000001");
        HomeScreen.tapInDialog("Next");
        HomeScreen.await("the learned door listed", () -> Device2.findById("CG0800000002") != null, 20);
        nextOn(steps, "smart_hub_pair_motor_success");
        HomeScreen.await("the naming step", () -> "setup_register_device".equals(steps.getCurrentFragmentTag()), 10);
        EditText name = steps.findViewById(R.id.edit_device_name);
        assertEquals("Garage Door", name.getText().toString());
        name.setText("Side Garage Door");
        tap(steps, "Next");
        HomeScreen.await("the second-sensor step", () -> "sgh_second_sensor".equals(steps.getCurrentFragmentTag()), 10);
        JsonObject door = store.get("/api/v5.1/accounts/acc-1/devices/CG0800000002").getAsJsonObject();
        assertEquals("Side Garage Door", door.get("name").getAsString());
        assertFalse(door.getAsJsonObject("state").get("monitor_only_mode").getAsBoolean());
        assertNotNull(HomeScreen.find(steps.getWindow().getDecorView(), steps.getString(R.string.second_sensor_message)));
        tap(steps, "Next");
        turn(Robolectric.buildActivity(SmartHubInstallHubVideoActivity.class, HomeScreen.awaitStarted(steps, SmartHubInstallHubVideoActivity.class)).setup());
        tap(steps, "Pair a second sensor");
        nextOn(steps, "sgh_remove_tab_sensor");
        assertEquals("sgh_test_door_sensor", steps.getCurrentFragmentTag());
    }
}
