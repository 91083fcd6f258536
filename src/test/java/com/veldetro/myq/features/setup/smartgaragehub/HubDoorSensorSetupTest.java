package com.veldetro.myq.features.setup.smartgaragehub;

import static com.veldetro.myq.features.setup.SetupTestSupport.next;
import static com.veldetro.myq.features.setup.SetupTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.cloud.DocumentStore;
import com.veldetro.cloud.StandInCloud;
import com.veldetro.myq.features.places.AddDeviceActivity;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.HomeScreen;
import com.veldetro.myq.features.setup.DeviceSetupActivity;
import com.veldetro.myq.main.HomeTabsActivity;

import java.io.File;

import myq.sdk.StandInCloudRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

/**
 * A door sensor for the smart garage hub, from the home's add button (Smart hubs, Door Sensor):
 * the hub is picked, the sensor's tab pulled and its test button pressed, the hub learns the
 * sensor for its free opener and the sensor's button is pressed at the door; the paired sensor's
 * install video turns to landscape and back and leads by its step-by-step button to the top-panel
 * step with its warning, which goes on to the adhesive strips; the second-sensor step shows its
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
        HomeScreen.await("the hub listed", () -> HomeScreen.find(setup.getWindow().getDecorView(), "Garage Hub") != null, 10);
        View row = HomeScreen.find(setup.getWindow().getDecorView(), "Garage Hub");
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView hubs = (ListView) row.getParent();
        int position = hubs.getPositionForView(row);
        hubs.performItemClick(row, position, hubs.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();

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
        assertEquals("sgh_sensor_adhesive_strips", steps.getCurrentFragmentTag());
        // The second-sensor step as naming the hub's door opens it when the hub has no other door
        // (NameDeviceFragment, after the motor pairing, which the stand-in doesn't serve): its
        // question, Next starts the hub's video, its link opens the sensor step again.
        steps.changeFragment(new SmartHubSecondSensorFragment(), "sgh_second_sensor");
        HomeScreen.await("the second-sensor step", () -> "sgh_second_sensor".equals(steps.getCurrentFragmentTag()), 10);
        assertNotNull(HomeScreen.find(steps.getWindow().getDecorView(), steps.getString(R.string.second_sensor_message)));
        tap(steps, "Next");
        turn(Robolectric.buildActivity(SmartHubInstallHubVideoActivity.class, HomeScreen.awaitStarted(steps, SmartHubInstallHubVideoActivity.class)).setup());
        tap(steps, "Pair a second sensor");
        nextOn(steps, "sgh_remove_tab_sensor");
        assertEquals("sgh_test_door_sensor", steps.getCurrentFragmentTag());
    }
}
