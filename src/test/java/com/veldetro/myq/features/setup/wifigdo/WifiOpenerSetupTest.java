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

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.cloud.StandInCloud;
import com.veldetro.cloud.WifiOpener;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.HomeScreen;
import com.veldetro.myq.features.setup.DeviceSetupActivity;
import com.veldetro.myq.features.setup.SetupDeviceActivity;
import com.veldetro.myq.features.setup.SetupDeviceFaqActivity;
import com.veldetro.myq.features.setup.SetupTestSupport;
import com.veldetro.myq.main.HomeTabsActivity;

import java.io.File;
import java.net.InetAddress;
import java.util.Collections;

import myq.sdk.StandInCloudRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Adding a Wi-Fi garage door opener from the home: the wall control choices each name their model,
 * the 880LM's steps show their button icons, and after the beep the opener's network that a Wi-Fi
 * scan finds is listed and a tap on it joins it. An opener that finds no home network, twice, leads
 * through the ladder, wires and light cover steps to the LED colour help.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WifiOpenerSetupTest {

    @Test
    public void theOpenerFoundAfterThe880lmStepsIsJoinedAndItsLedHelpFollows() throws Exception {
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
                ShadowScanResult.newInstance("MyQ-4F2", "00:11:22:33:44:55", "[ESS]", -40, 2412)));
        HomeScreen.await("the found opener", () -> {
            app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            return HomeScreen.find(setup.getWindow().getDecorView(), "myQ-4F2") != null;
        }, 20);
        ListView list = setup.findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));

        boolean joining = false;
        for (WifiConfiguration network : wifi.getConfiguredNetworks()) {
            joining |= "\"MyQ-4F2\"".equals(network.SSID);
        }
        assertTrue("the opener's network is not joined", joining);

        // The phone joins the opener's network each time the app asks; the opener (the stand-in's,
        // out of reach of any home network) answers its set-up questions and finds no network, twice.
        int[] joined = {-1};
        HomeScreen.await("the missing network screen", () -> {
            join(app, wifi, joined);
            return HomeScreen.find(setup.getWindow().getDecorView(), "Try Again") != null;
        }, 40);
        tap(setup, "Try Again");
        stepOn(setup, "setup_wgdo_grab_ladder");
        stepOn(setup, "setup_wgdo_locate_wires");
        stepOn(setup, "setup_wgdo_pull_down");

        // The LED colour help: the question shows the adjustment button's icon and each colour is a
        // button of its own; a colour's tips link to more help, whose support button opens the
        // colours' FAQ, where a colour's link opens the page the cloud names for it.
        HomeScreen.await("the LED colour help", () -> setup.findViewById(R.id.text_led_color_message) != null, 10);
        CharSequence question = ((TextView) setup.findViewById(R.id.text_led_color_message)).getText();
        assertEquals(1, ((Spanned) question).getSpans(0, question.length(), ImageSpan.class).length);
        assertTrue(HomeScreen.texts(setup.getWindow().getDecorView()).containsAll(java.util.Arrays.asList(
                "Blinking Blue", "Solid Blue", "Blinking Green", "Solid Green", "Blinking Blue and Green", "No Light")));
        tap(setup, "Blinking Blue");
        shown(setup, "tag_tips");
        tap(setup, "Need more help?");
        shown(setup, "need_more_help").requireView().findViewById(R.id.need_more_help_btn_contact_support).performClick();
        SetupDeviceFaqActivity faq = next(setup, SetupDeviceFaqActivity.class);
        tap(faq, "Blinking Blue");
        HomeScreen.await("the link's page", () -> shadowOf(faq).peekNextStartedActivity() != null, 10);
        Intent page = shadowOf(faq).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://support.example/wifi-opener/led/blinking-blue", page.getDataString());
    }

    /** The phone joins the opener's network when the app has added it anew, and gets its address there. */
    private static void join(Context app, WifiManager wifi, int[] joined) {
        for (WifiConfiguration network : wifi.getConfiguredNetworks()) {
            if (("\"" + WifiOpener.NETWORK + "\"").equals(network.SSID) && network.networkId > joined[0]) {
                joined[0] = network.networkId;
                WifiInfo info = ShadowWifiInfo.newInstance();
                shadowOf(info).setSSID(WifiOpener.NETWORK);
                try {
                    shadowOf(info).setInetAddress(InetAddress.getByName(WifiOpener.PHONE));
                } catch (java.net.UnknownHostException e) {
                    throw new AssertionError(e);
                }
                shadowOf(wifi).setConnectionInfo(info);
                NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
                app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
            }
        }
    }

    /** Taps the next button of the set-up step with the tag, once it shows. */
    private static void stepOn(SetupDeviceActivity setup, String step) throws InterruptedException {
        shown(setup, step).requireView().findViewById(R.id.button_setup_next).performClick();
    }

    /** The screen with the tag, once it shows. */
    private static Fragment shown(SetupDeviceActivity setup, String tag) throws InterruptedException {
        HomeScreen.await(tag, () -> {
            Fragment shown = setup.getSupportFragmentManager().findFragmentByTag(tag);
            return shown != null && shown.isResumed();
        }, 10);
        return setup.getSupportFragmentManager().findFragmentByTag(tag);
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
