package com.veldetro.myq.features.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.cloud.DocumentStore;
import com.veldetro.cloud.StandInCloud;
import com.veldetro.myq.main.HomeTabsActivity;

import java.io.File;

import myq.sdk.StandInCloudRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.LooperMode;

/**
 * The home against the stand-in cloud (stubs/cloud): a tap on the card of a door whose opener is
 * offline opens its offline help and sends nothing; a tap on the closed door's card opens the door
 * the cloud stores, and the home's polling shows it open; the door, light, lock and keypad cards
 * show no camera Link, the camera's card binds its own; the home picks its chips from Remote Config
 * (stubs/firebase/remote-config.json) by what it has.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HomeStandInCloudTest {

    @Test
    public void aTapShowsAnOfflineDoorsHelpAndOpensTheStoredDoor() throws Exception {
        DocumentStore store = StandInCloud.start(new File("stubs/cloud")).store();
        // The right door's opener lost its connection: the cloud reports it offline.
        String right = "/api/v6.0/Accounts/acc-1/Devices/CG0A00000001";
        store.handle("PATCH", right, "{\"state\": {\"door_state\": \"closed\", \"online\": false}}");
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        HomeTabsActivity tabs = HomeScreen.openWithStoredSession();
        View home = tabs.getWindow().getDecorView();
        ViewPager pager = home.findViewById(R.id.view_pager);

        HomeScreen.await("the offline door's card", () -> HomeScreen.find(pager, "Right Garage Door") != null, 10);
        HomeScreen.tapIcon(HomeScreen.card(pager, "Right Garage Door"));
        View help = Robolectric.buildActivity(GatewayActivity.class, HomeScreen.awaitStarted(tabs, GatewayActivity.class))
                .setup().get().getWindow().getDecorView();
        assertTrue(HomeScreen.texts(help).contains("Move the device closer to your router."));

        HomeScreen.await("the door card", () -> HomeScreen.find(pager, "Left Garage Door") != null, 10);
        HomeScreen.tapIcon(HomeScreen.card(pager, "Left Garage Door"));

        HomeScreen.await("the stored door open", () -> "open".equals(store.get("/api/v6.0/Accounts/acc-1/Devices/CG0800000001")
                .getAsJsonObject().getAsJsonObject("state").get("door_state").getAsString()), 10);
        HomeScreen.await("the door shown open", () -> HomeScreen.texts(HomeScreen.card(pager, "Left Garage Door")).contains("Open"), 15);
        // No card offers a camera Link: only a camera card binds one, shown for an unpaired camera while a door with a built-in camera names a known camera (none here).
        for (String device : new String[]{"Left Garage Door", "Porch Light", "Front Door Lock", "Front Keypad", "Driveway Camera"}) {
            HomeScreen.await(device + "'s card", () -> {
                if (HomeScreen.find(pager, device) == null) {
                    pager.setCurrentItem((pager.getCurrentItem() + 1) % pager.getAdapter().getCount());
                }
                return HomeScreen.find(pager, device) != null;
            }, 15);
            assertNull(HomeScreen.find(HomeScreen.card(pager, device), "Link"));
            assertEquals(device, device.endsWith("Camera"), HomeScreen.card(pager, device).findViewById(R.id.link_camera_button).hasOnClickListeners());
        }
        // Of the Remote Config chips the home offers neither a co-owner (it has one, Cody) nor a dealer (it has one).
        View chips = home.findViewById(R.id.home_recycler_chips);
        HomeScreen.await("no co-owner chip", () -> HomeScreen.find(chips, "Add a co-owner") == null, 10);
        assertNull(HomeScreen.find(chips, "Add your dealer"));
        assertEquals("closed", store.get(right).getAsJsonObject().getAsJsonObject("state").get("door_state").getAsString());
    }
}
