package com.veldetro.myq.features.setup.wifigdo;

import static com.veldetro.myq.features.setup.SetupTestSupport.next;
import static com.veldetro.myq.features.setup.SetupTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.features.places.DeviceSettingsScreen;
import com.veldetro.myq.features.places.HomeScreen;
import com.veldetro.myq.features.setup.SetupDeviceActivity;
import com.veldetro.myq.features.setup.SetupDeviceFaqActivity;

import myq.sdk.StandInCloudRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.LooperMode;

/**
 * Adding a Wi-Fi garage door opener from the home: the wall control choices each name their model,
 * the 880LM's steps show their button icons, and after the beep the opener's network that a Wi-Fi
 * scan finds is listed and a tap on it joins it. An opener that finds no home network, twice, leads
 * through the ladder, wires and light cover steps to the LED colour help, whose No Light, Blinking
 * Blue and Green and Blinking Blue say what to try.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WifiOpenerSetupTest {

    @Test
    public void theOpenerFoundAfterThe880lmStepsIsJoinedAndItsLedHelpFollows() throws Exception {
        SetupDeviceActivity setup = WifiOpenerWalk.toOpenerNetwork();

        // The phone joins the opener's network each time the app asks; the opener (the stand-in's,
        // out of reach of any home network) answers its set-up questions and finds no network, twice.
        WifiOpenerWalk.joinUntilShown(setup, "Try Again", 40);
        tap(setup, "Try Again");
        stepOn(setup, "setup_wgdo_grab_ladder");
        stepOn(setup, "setup_wgdo_locate_wires");
        assertTrue(HomeScreen.texts(DeviceSettingsScreen.shown(setup, "setup_wgdo_pull_down", 10).requireView())
                .contains("Pull down the light cover on your garage door opener."));
        stepOn(setup, "setup_wgdo_pull_down");

        // The LED colour help: the question shows the adjustment button's icon and each colour is a
        // button of its own; a colour's tips link to more help, whose support button opens the
        // colours' FAQ, where a colour's link opens the page the cloud names for it.
        HomeScreen.await("the LED colour help", () -> setup.findViewById(R.id.text_led_color_message) != null, 10);
        CharSequence question = ((TextView) setup.findViewById(R.id.text_led_color_message)).getText();
        assertEquals(1, ((Spanned) question).getSpans(0, question.length(), ImageSpan.class).length);
        assertTrue(HomeScreen.texts(setup.getWindow().getDecorView()).containsAll(java.util.Arrays.asList(
                "Blinking Blue", "Solid Blue", "Blinking Green", "Solid Green", "Blinking Blue and Green", "No Light")));
        tap(setup, "No Light");
        assertTrue(HomeScreen.texts(DeviceSettingsScreen.shown(setup, "tag_try_this", 10).requireView()).contains(
                "Make sure your opener is plugged in, then put it in Wi-Fi setup mode again from the wall control."));
        setup.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        tap(setup, "Blinking Blue and Green");
        assertTrue(HomeScreen.texts(DeviceSettingsScreen.shown(setup, "tag_weak_signal", 10).requireView()).contains(
                "Move your router closer to the garage or add a Wi-Fi range extender, then try again."));
        setup.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        tap(setup, "Blinking Blue");
        assertTrue(HomeScreen.texts(DeviceSettingsScreen.shown(setup, "tag_tips", 10).requireView()).contains(
                "Your opener is in Wi-Fi setup mode and has not joined your home network. Keep your phone near the opener, then set it up again."));
        tap(setup, "Need more help?");
        DeviceSettingsScreen.shown(setup, "need_more_help", 10).requireView().findViewById(R.id.need_more_help_btn_contact_support).performClick();
        SetupDeviceFaqActivity faq = next(setup, SetupDeviceFaqActivity.class);
        tap(faq, "Blinking Blue");
        HomeScreen.await("the link's page", () -> shadowOf(faq).peekNextStartedActivity() != null, 10);
        Intent page = shadowOf(faq).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://support.example/wifi-opener/led/blinking-blue", page.getDataString());
    }

    /** Taps the next button of the set-up step with the tag, once it shows. */
    private static void stepOn(SetupDeviceActivity setup, String step) throws InterruptedException {
        DeviceSettingsScreen.shown(setup, step, 10).requireView().findViewById(R.id.button_setup_next).performClick();
    }
}
