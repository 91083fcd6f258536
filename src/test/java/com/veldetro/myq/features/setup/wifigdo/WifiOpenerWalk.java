package com.veldetro.myq.features.setup.wifigdo;

import static com.veldetro.myq.features.setup.SetupTestSupport.next;
import static com.veldetro.myq.features.setup.SetupTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.cloud.StandInCloud;
import com.veldetro.cloud.WifiOpener;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.HomeScreen;
import com.veldetro.myq.features.setup.DeviceSetupActivity;
import com.veldetro.myq.features.setup.SetupDeviceActivity;
import com.veldetro.myq.features.setup.SetupTestSupport;
import com.veldetro.myq.main.HomeTabsActivity;

import java.io.File;
import java.net.InetAddress;
import java.util.Collections;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

/** The Wi-Fi opener tests' shared walk: from the app's start to the opener's network, and the phone's joins. */
final class WifiOpenerWalk {

    private WifiOpenerWalk() {
    }

    /**
     * From the home: + → Wi-Fi garage door openers → the 880LM's steps (each names its model, the
     * steps show their button icons) → the opener's network that a Wi-Fi scan finds, tapped, which
     * the app adds to join it.
     */
    static SetupDeviceActivity toOpenerNetwork() throws Exception {
        StandInCloud.start(new File("stubs/cloud"));
        Context app = ApplicationProvider.getApplicationContext();
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        SetupTestSupport.bluetoothAndLocationOn();
        HomeTabsActivity home = HomeScreen.openWithStoredSession();

        home.findViewById(R.id.floating_action_button).performClick();
        DeviceSetupActivity add = next(home, DeviceSetupActivity.class);
        tap(add, "Wi-Fi garage door openers");
        tap(add, "Ceiling-installed garage door openers");
        SetupDeviceActivity setup = next(add, SetupDeviceActivity.class);
        // What You Need: each row names what it asks.
        assertTrue(HomeScreen.texts(setup.getWindow().getDecorView()).containsAll(java.util.Arrays.asList(
                setup.getString(R.string.access_to_compatible_wifi_gdo), setup.getString(R.string.strong_wifi_signal),
                setup.getString(R.string.your_wifi_password), setup.getString(R.string.location_for_add_device_message))));
        check(setup.getWindow().getDecorView());
        tap(setup, "I'm Ready");

        View root = setup.getWindow().getDecorView();
        assertTrue(HomeScreen.texts(root).containsAll(java.util.Arrays.asList("880LM", "883LM", "886LM", "888LM")));
        tap(setup, "880LM");
        assertEquals(1, icons(setup, R.id.text_tap_menu));
        assertEquals(3, icons(setup, R.id.text_select_program));
        assertEquals(4, icons(setup, R.id.text_select_setup));
        tap(setup, "Next");
        tap(setup, "Yes");

        // The phone's Wi-Fi scan sees the opener's own network.
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance(WifiOpener.NETWORK, "00:11:22:33:44:55", "[ESS]", -40, 2412)));
        HomeScreen.await("the found opener", () -> {
            app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            return HomeScreen.find(setup.getWindow().getDecorView(), "myQ-4F2") != null;
        }, 20);
        ListView list = setup.findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));

        boolean joining = false;
        for (WifiConfiguration network : wifi.getConfiguredNetworks()) {
            joining |= ("\"" + WifiOpener.NETWORK + "\"").equals(network.SSID);
        }
        assertTrue("the opener's network is not joined", joining);
        return setup;
    }

    /**
     * The phone joins the opener's network each time the app asks (adds it anew) until the screen
     * shows the text; the opener answers the app's set-up questions there.
     */
    static void joinUntilShown(SetupDeviceActivity setup, String text, int seconds) throws InterruptedException {
        Context app = ApplicationProvider.getApplicationContext();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        int[] joined = {-1};
        HomeScreen.await(text, () -> {
            for (WifiConfiguration network : wifi.getConfiguredNetworks()) {
                if (("\"" + WifiOpener.NETWORK + "\"").equals(network.SSID) && network.networkId > joined[0]) {
                    joined[0] = network.networkId;
                    connect(WifiOpener.NETWORK, WifiOpener.PHONE);
                }
            }
            return HomeScreen.find(setup.getWindow().getDecorView(), text) != null;
        }, seconds);
    }

    /** The phone is on the Wi-Fi network, with the address it got there. */
    static void connect(String ssid, String address) {
        Context app = ApplicationProvider.getApplicationContext();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        try {
            shadowOf(info).setInetAddress(InetAddress.getByName(address));
        } catch (java.net.UnknownHostException e) {
            throw new AssertionError(e);
        }
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
    }

    /** Ticks the what-you-need list. */
    private static void check(View view) {
        if (view instanceof CheckBox && view.getVisibility() == View.VISIBLE) {
            ((CheckBox) view).setChecked(true);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                check(((android.view.ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static int icons(SetupDeviceActivity setup, int textId) {
        CharSequence text = ((TextView) setup.findViewById(textId)).getText();
        return ((Spanned) text).getSpans(0, text.length(), ImageSpan.class).length;
    }
}
