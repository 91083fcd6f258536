package com.veldetro.myq.features.setup.wifigdo;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonParser;
import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.cloud.StandInCloud;
import com.veldetro.myq.features.places.DeviceSettingsScreen;
import com.veldetro.myq.features.places.HomeScreen;
import com.veldetro.myq.features.setup.SetupDeviceActivity;
import com.veldetro.myq.features.setup.SetupTestSupport;
import com.veldetro.myq.main.HomeTabsActivity;

import java.io.File;

import myq.sdk.StandInCloudRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Adding a Wi-Fi garage door opener that reaches the home network: on the opener's network list the
 * user picks the home network and types its password; the opener joins it and registers with the
 * cloud, the phone is back on the home network, and the app finds the opener there and names it,
 * which ends the set-up with the opener in the home's devices; the set-up's Exit leads to the home,
 * which shows the opener by that name.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WifiOpenerAddedTest {

    private static final String HOME = "Smith Home";

    @Test
    public void theOpenerJoinsTheHomeNetworkAndIsNamedInTheHome() throws Exception {
        StandInCloud cloud = StandInCloud.start(new File("stubs/cloud"));
        cloud.opener().inReach.add(JsonParser.parseString("{\"ssid\": \"" + HOME + "\", \"security\": \"WPA2-PSK\","
                + " \"rssi\": -50, \"security_val\": 4, \"strength\": \"good\", \"password\": \"garden-gate-42\"}").getAsJsonObject());
        SetupDeviceActivity setup = WifiOpenerWalk.toOpenerNetwork();
        WifiOpenerWalk.joinUntilShown(setup, HOME, 40);

        ListView list = setup.findViewById(R.id.networkList);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        View password = DeviceSettingsScreen.shown(setup, "wifi_enter_password", 10).requireView();
        ((EditText) password.findViewById(R.id.edit_network_password)).setText("garden-gate-42");
        password.findViewById(R.id.button_next).performClick();

        // The opener leaves set-up mode for the home network, and the phone is back on that one;
        // the app asks the cloud for the opener until it has registered (checks 30 s apart).
        HomeScreen.await("the opener on the home network", () -> HOME.equals(cloud.opener().joined), 10);
        WifiOpenerWalk.connect(HOME, "127.0.65.23");
        View name = DeviceSettingsScreen.shown(setup, "setup_name_device", 50).requireView();
        ((EditText) name.findViewById(R.id.edit_device_name)).setText("Shed Door");
        name.findViewById(R.id.button_next).performClick();
        DeviceSettingsScreen.shown(setup, "device_setup_success_key_marketing", 20);

        // The set-up's last screen, once loaded, leaves by its Exit; the home shows the new opener
        // by the name given.
        HomeScreen.await("the last screen", () -> !ShadowDialog.getLatestDialog().isShowing(), 10);
        shadowOf(setup).clickMenuItem(R.id.exit);
        HomeScreen.tapInDialog("Exit");
        ViewPager pager = SetupTestSupport.next(setup, HomeTabsActivity.class).findViewById(R.id.view_pager);
        HomeScreen.await("Shed Door's card", () -> {
            if (HomeScreen.find(pager, "Shed Door") == null && pager.getAdapter() != null) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % pager.getAdapter().getCount());
            }
            return HomeScreen.find(pager, "Shed Door") != null;
        }, 15);
    }
}
