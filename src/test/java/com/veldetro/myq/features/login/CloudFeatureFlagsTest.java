package com.veldetro.myq.features.login;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.cloud.StandInCloud;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.HomeScreen;
import com.veldetro.myq.features.setup.DeviceSetupActivity;
import com.veldetro.myq.main.HomeTabsActivity;

import java.io.File;

import myq.sdk.StandInCloudRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.LooperMode;

/**
 * A feature flag the cloud sends at sign-in (stubs/cloud's /my/features) holds on the home: with
 * enable_qlink, the other devices that a home without devices offers ("My device isn't listed")
 * list Q-Link's Accessory Pairing.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CloudFeatureFlagsTest {

    @Test
    public void theCloudsQLinkFlagShowsAccessoryPairing() throws Exception {
        StandInCloud cloud = StandInCloud.start(new File("stubs/cloud"));
        // The owner's home has no devices (yet) and no invitation waits: its home offers the device categories.
        cloud.store().handle("PUT", "/api/v6.0/Accounts/acc-1/Devices", "{\"items\":[]}");
        cloud.store().handle("PUT", "/api/v6.0/my/accountInvitations", "{\"my_account_invitations\":[]}");
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        HomeTabsActivity home = HomeScreen.startWithStoredSession("acc-1");

        RecyclerView categories = home.findViewById(R.id.recycler_device_categories);
        int[] swiped = {0};
        HomeScreen.await("the not-listed entry", () -> {
            if (HomeScreen.find(categories, "My device isn't listed") != null) {
                return true;
            }
            // swiped along the carousel, one entry at a time
            categories.scrollToPosition(swiped[0]++ % Math.max(1, categories.getAdapter().getItemCount()));
            return false;
        }, 10);
        ((View) HomeScreen.find(categories, "My device isn't listed").getParent()).performClick();
        DeviceSetupActivity other = Robolectric.buildActivity(DeviceSetupActivity.class,
                HomeScreen.awaitStarted(home, DeviceSetupActivity.class)).setup().get();
        RecyclerView list = other.findViewById(R.id.list_setup_select_other_devices);
        HomeScreen.await("Accessory Pairing", () -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return HomeScreen.find(list, "Accessory Pairing") != null;
        }, 10);
    }
}
