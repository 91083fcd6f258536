package com.veldetro.myq.features.scheduling;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.cloud.StandInCloud;
import com.veldetro.myq.adapter.DeviceCardAdapter;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.HomeScreen;
import com.veldetro.myq.main.HomeTabsActivity;
import com.veldetro.myq.model.DeviceCardUIItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import myq.sdk.StandInCloudRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.LooperMode;

/**
 * The new-schedule link on a cold start: the splash screen keeps it, the sign-in opens the home,
 * and the schedule's device choice offers each device of the home once.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ScheduleLinkStandInTest {

    @Test
    public void theLinkOffersEachDeviceOnce() throws Exception {
        StandInCloud.start(new File("stubs/cloud"));
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        HomeTabsActivity home = Robolectric.buildActivity(HomeTabsActivity.class,
                HomeScreen.startFromLink("https://links.garage-app.example/addSchedule")).setup().get();

        HomeScreen.await("the device choice", () -> home.getSupportFragmentManager()
                .findFragmentByTag("ScreenSequenceDialogFragment") != null, 15);
        Fragment sheet = home.getSupportFragmentManager().findFragmentByTag("ScreenSequenceDialogFragment");
        HomeScreen.await("the choice's view", () -> sheet.getView() != null
                && sheet.requireView().findViewById(R.id.invite_select_device_recycler) != null, 10);
        DeviceCardAdapter devices = (DeviceCardAdapter) ((RecyclerView) sheet.requireView()
                .findViewById(R.id.invite_select_device_recycler)).getAdapter();
        HomeScreen.await("the devices", () -> !devices.getItems().isEmpty(), 10);
        List<String> names = new ArrayList<>();
        for (DeviceCardUIItem item : devices.getItems()) {
            names.add(item.getDeviceName());
        }
        assertEquals(Arrays.asList("Left Garage Door", "Right Garage Door", "Porch Light", "Front Door Lock"), names);
    }
}
