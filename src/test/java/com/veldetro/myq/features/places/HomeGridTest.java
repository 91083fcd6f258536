package com.veldetro.myq.features.places;

import static com.veldetro.myq.features.places.HomeScreen.device;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.features.places.view.DevicesPageFragment;
import com.veldetro.myq.main.HomeTabsActivity;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/**
 * The home's grid view, picked in the view selector: one page for the hub with its devices and one
 * for the Wi-Fi opener that has no hub, each device with its name and state.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HomeGridTest {

    static final String DEVICES = HomeGalleryTest.HUB_DEVICES
            + "," + device("GW0001", "garagedoor", "wifigaragedooropener", "Garage", "", "\"door_state\":\"open\"");

    /** Picks the view in the home's view selector (its menu item answers once the tab has settled). */
    static void pickView(HomeTabsActivity home, String view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        shadowOf(home).clickMenuItem(R.id.dashboard_menu_item_view_selector);
        HomeScreen.tapInDialog(view);
    }

    @Test
    public void theGridShowsTheHubsDevicesAndTheOpenerWithoutAHub() throws Exception {
        DevicesCloud cloud = DevicesCloud.start(ApplicationProvider.getApplicationContext());
        HomeTabsActivity home = HomeScreen.open(cloud, DEVICES);

        pickView(home, "Grid");

        HomeScreen.await("the grid", () -> home.getCurrentFragment() instanceof DevicesPageFragment, 5);
        View page = home.getCurrentFragment().requireView();
        ViewPager pager = page.findViewById(R.id.devicesPager);
        HomeScreen.await("the hub's page", () -> HomeScreen.texts(page).containsAll(
                Arrays.asList("Barn hub", "Left door", "Front gate", "Closed")), 10);
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        HomeScreen.await("the opener's page", () -> HomeScreen.texts(page).containsAll(Arrays.asList("Garage", "Open")), 10);
    }
}
