package com.veldetro.myq.features.places.learn;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.features.places.AddDeviceActivity;
import com.veldetro.myq.features.places.DevicesCloud;

import myq.sdk.common.misc.MyQTools;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;

/**
 * Adding a garage door opener to a hub, from the hub's add-device screen as the hub's screen opens
 * it: the hub is put into learn mode, the opener it learns shows up in the account's devices, its
 * naming screen opens and the name reaches the cloud.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LearnOpenerTest {

    private static final String HUB = "{\"serial_number\":\"GW0001\",\"device_family\":\"gateway\","
            + "\"device_platform\":\"myq\",\"device_type\":\"hub\",\"name\":\"Hub\",\"state\":{\"online\":true}}";
    private static final String OPENER = "{\"serial_number\":\"GD0001\",\"device_family\":\"garagedoor\","
            + "\"device_platform\":\"myq\",\"device_type\":\"garagedooropener\",\"name\":\"Garage Door\","
            + "\"parent_device_id\":\"GW0001\",\"state\":{\"door_state\":\"closed\",\"online\":true}}";

    private static Fragment shown(AddDeviceActivity activity, String tag) throws InterruptedException {
        DevicesCloud.await(tag, () -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void aLearnedOpenerIsNamedAndTheNameReachesTheCloud() throws Exception {
        DevicesCloud cloud = DevicesCloud.start(ApplicationProvider.getApplicationContext());
        cloud.signInAndList(HUB);
        cloud.answer("/gateways/GW0001/start_learning", new MockResponse().setResponseCode(204));
        cloud.answer("/api/v6.0/Accounts/acc-1/Devices/GD0001", new MockResponse().setResponseCode(204));
        // The hub chosen on the home's places screen.
        MyQTools.getState().setFirst("GW0001");
        MyQTools.getState().setSecond("GW0001");
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), AddDeviceActivity.class)
                .putExtra("target_fragment", "add_device");
        AddDeviceActivity activity = Robolectric.buildActivity(AddDeviceActivity.class, intent).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        shown(activity, "add_device").requireView().findViewById(R.id.include_gdo_row).performClick();
        shown(activity, "learn_explanation").requireView().findViewById(R.id.button_right).performClick();
        shown(activity, "learn_device");
        DevicesCloud.await("learn mode", () -> cloud.find("PUT", "/accounts/acc-1/gateways/GW0001/start_learning") != null);
        // The hub learns the opener: the account's devices list it from now on.
        cloud.answer("/api/v6.0/Accounts/acc-1/Devices", "{\"items\":[" + HUB + "," + OPENER + "]}");

        Fragment naming = shown(activity, "device_name_register");
        ((EditText) naming.requireView().findViewById(R.id.edit_register_device_name)).setText("Workshop");
        naming.requireView().findViewById(R.id.button_finish).performClick();

        DevicesCloud.await("new name", () -> cloud.find("PUT", "/Accounts/acc-1/Devices/GD0001") != null);
        RecordedRequest renamed = cloud.find("PUT", "/Accounts/acc-1/Devices/GD0001");
        assertTrue(renamed.getBody().readUtf8().contains("Workshop"));
    }
}
