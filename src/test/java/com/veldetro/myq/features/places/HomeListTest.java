package com.veldetro.myq.features.places;

import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.veldetro.myq.features.places.view.DevicesListFragment;
import com.veldetro.myq.main.HomeTabsActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/**
 * The home's list view, picked in the view selector: the hub's devices and the Wi-Fi opener that
 * has no hub, each with its name and state.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HomeListTest {

    @Test
    public void theListShowsTheHubsDevicesAndTheOpenerWithoutAHub() throws Exception {
        DevicesCloud cloud = DevicesCloud.start(ApplicationProvider.getApplicationContext());
        HomeTabsActivity home = HomeScreen.open(cloud, HomeGridTest.DEVICES);

        HomeGridTest.pickView(home, "List");

        HomeScreen.await("the list", () -> home.getCurrentFragment() instanceof DevicesListFragment, 5);
        View list = home.getCurrentFragment().requireView();
        HomeScreen.await("the devices listed", () -> HomeScreen.texts(list).containsAll(
                Arrays.asList("Left door", "Front gate", "Porch", "Garage", "Open", "Off")), 10);
    }
}
