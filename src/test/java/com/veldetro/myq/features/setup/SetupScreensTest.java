package com.veldetro.myq.features.setup;

import static com.veldetro.myq.features.setup.SetupTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.features.setup.CloudTestSupport.Cloud;
import com.veldetro.myq.features.setup.lock.SetupLockActivity;
import com.veldetro.myq.view.HexKeyboardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Set-up screens whose layouts the code reads: the smart hub's serial entry, the first two screens
 * of the lock set-up and the Wi-Fi step of the remote-jamb opener, each opened as the app opens it.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SetupScreensTest {

    private static <A extends FragmentActivity> A open(Class<A> activity, String requestTag, String deviceType) {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), activity);
        if (requestTag != null) {
            intent.putExtra("request_tag", requestTag).putExtra("device_type", deviceType);
        }
        A host = Robolectric.buildActivity(activity, intent).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    /** Taps the view on the fragment shown under the tag and returns the fragment the tap shows. */
    private static Fragment tap(FragmentActivity host, String tag, int viewId, String nextTag) {
        host.getSupportFragmentManager().findFragmentByTag(tag).requireView().findViewById(viewId).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Fragment next = host.getSupportFragmentManager().findFragmentByTag(nextTag);
        assertNotNull(nextTag + " shown", next);
        return next;
    }

    @Test
    public void aHubSerialTypedOnTheHexKeyboardIsRegistered() throws Exception {
        Cloud cloud = CloudTestSupport.cloud();
        CloudTestSupport.signIn(cloud);
        cloud.answer("/accounts/acc-1/gateways", new MockResponse().setBody(
                "{\"serial_number\":\"GW25AB12CD34\",\"device_type\":\"hub\",\"name\":\"Hub\"}"));
        FragmentActivity host = open(SetupDeviceActivity.class, "sgh_check_blue_light", "smarthub");
        // "I don't see a blue light", then "Yes" to the green light.
        tap(host, "sgh_check_blue_light", R.id.text_setup_link, "sgh_green_light_shown");
        Fragment serial = tap(host, "sgh_green_light_shown", R.id.button_setup_next, "setup_register_device");

        HexKeyboardView keyboard = serial.requireView().findViewById(R.id.hexKeyboard);
        for (char key : "25AB12CD34".toCharArray()) {
            keyboard.onKey(key, null);
        }
        keyboard.onKey(-2, null);

        assertTrue("serial sent", await(() -> cloud.find("POST", "/accounts/acc-1/gateways") != null));
        RecordedRequest sent = cloud.find("POST", "/accounts/acc-1/gateways");
        assertTrue(sent.getBody().readUtf8().contains("25AB12CD34"));
    }

    @Test
    public void theLockSetUpLeadsFromTheLockTypeToItsChecklist() {
        FragmentActivity host = open(SetupLockActivity.class, null, null);
        Fragment checklist = tap(host, "setup_lock_info", R.id.lockitronOption, "setup_lock_what_you_need");
        View error = checklist.requireView().findViewById(R.id.requirementsErrorText);
        assertEquals(View.GONE, error.getVisibility());

        // Next with nothing ticked names what is missing.
        checklist.requireView().findViewById(R.id.whatYouNeedNextButton).performClick();

        assertEquals(View.VISIBLE, error.getVisibility());
    }

    @Test
    public void theRemoteOpenersWifiStepShowsItsButtonIcons() {
        FragmentActivity host = open(SetupDeviceActivity.class, "rjo_change_wifi_settings", "wifirjo");
        tap(host, "setup_rjo_grab_ladder", R.id.button_setup_next, "setup_rjo_device_power");
        tap(host, "setup_rjo_device_power", R.id.button_setup_next, "setup_rjo_lift_open");
        View step = tap(host, "setup_rjo_lift_open", R.id.button_setup_next, "setup_rjo_wifi_mode").requireView();

        for (int id : new int[] {R.id.text_find_learn_button, R.id.text_blue_blinking}) {
            CharSequence text = ((TextView) step.findViewById(id)).getText();
            assertEquals(text.toString(), 1, ((Spanned) text).getSpans(0, text.length(), ImageSpan.class).length);
        }
    }
}
