package com.veldetro.myq.features.places;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.cloud.StandInCloud;
import com.veldetro.myq.features.places.view.DevicesListFragment;
import com.veldetro.myq.main.HomeTabsActivity;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import myq.sdk.StandInCloudRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.LooperMode;

/**
 * The home's List view, picked in the view selector, against the stand-in cloud: the hub's
 * devices (the keypad among them), the camera and the Wi-Fi opener without a hub each have one row.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HomeListOnceTest {

    @Test
    public void theListShowsEachDeviceOnce() throws Exception {
        StandInCloud.start(new File("stubs/cloud"));
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        HomeTabsActivity home = HomeScreen.openWithStoredSession();

        HomeGridTest.pickView(home, "List");

        HomeScreen.await("the list", () -> home.getCurrentFragment() instanceof DevicesListFragment, 5);
        RecyclerView list = home.getCurrentFragment().requireView().findViewById(R.id.devices_view);
        List<String> names = Arrays.asList("Left Garage Door", "Right Garage Door", "Porch Light", "Front Door Lock", "Driveway Camera", "Front Keypad");
        HomeScreen.await("the devices listed", () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 5000);
            return HomeScreen.texts(list).containsAll(names);
        }, 15);
        List<String> shown = HomeScreen.texts(list);
        for (String name : names) {
            assertEquals(name + " in " + shown, 1, Collections.frequency(shown, name));
        }
        assertEquals(names.size(), list.getAdapter().getItemCount());
    }
}
