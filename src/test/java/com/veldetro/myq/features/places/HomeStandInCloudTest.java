package com.veldetro.myq.features.places;

import static org.junit.Assert.assertNull;

import android.view.View;

import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.cloud.DocumentStore;
import com.veldetro.cloud.StandInCloud;

import java.io.File;

import myq.sdk.StandInCloudRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.LooperMode;

/**
 * The home against the stand-in cloud (stubs/cloud): a tap on the closed door's card opens the
 * door the cloud stores, and the home's polling shows it open; the door, light and lock cards show
 * no camera Link; the home picks its chips from Remote Config (stubs/firebase/remote-config.json)
 * by what it has.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HomeStandInCloudTest {

    @Test
    public void aTapOpensTheStoredDoor() throws Exception {
        DocumentStore store = StandInCloud.start(new File("stubs/cloud")).store();
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        View home = HomeScreen.openWithStoredSession().getWindow().getDecorView();
        ViewPager pager = home.findViewById(R.id.view_pager);

        HomeScreen.await("the door card", () -> HomeScreen.find(pager, "Left Garage Door") != null, 10);
        HomeScreen.tapIcon(HomeScreen.card(pager, "Left Garage Door"));

        HomeScreen.await("the stored door open", () -> "open".equals(store.get("/api/v6.0/Accounts/acc-1/Devices/CG0800000001")
                .getAsJsonObject().getAsJsonObject("state").get("door_state").getAsString()), 10);
        HomeScreen.await("the door shown open", () -> HomeScreen.texts(HomeScreen.card(pager, "Left Garage Door")).contains("Open"), 15);
        // Door, light and lock cards offer no camera Link.
        for (String device : new String[]{"Left Garage Door", "Porch Light", "Front Door Lock"}) {
            HomeScreen.await(device + "'s card", () -> {
                if (HomeScreen.find(pager, device) == null) {
                    pager.setCurrentItem((pager.getCurrentItem() + 1) % pager.getAdapter().getCount());
                }
                return HomeScreen.find(pager, device) != null;
            }, 15);
            assertNull(HomeScreen.find(HomeScreen.card(pager, device), "Link"));
        }
        // Of the Remote Config chips the home offers neither a co-owner (it has one, Cody) nor a dealer (it has one).
        View chips = home.findViewById(R.id.home_recycler_chips);
        HomeScreen.await("no co-owner chip", () -> HomeScreen.find(chips, "Add a co-owner") == null, 10);
        assertNull(HomeScreen.find(chips, "Add your dealer"));
    }
}
