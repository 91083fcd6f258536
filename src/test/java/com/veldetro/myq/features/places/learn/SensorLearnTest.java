package com.veldetro.myq.features.places.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.Looper;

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
 * Pairing a door sensor to a hub's opener, from the home's "sensor missing" banner: the hub is
 * asked to learn a sensor, its learn status is checked, and once the opener is ready the pairing
 * screen (press the sensor's button) opens.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SensorLearnTest {

    private static final String HUB = "{\"serial_number\":\"GW0001\",\"device_family\":\"gateway\","
            + "\"device_platform\":\"myq\",\"device_type\":\"hub\",\"name\":\"Hub\",\"state\":{\"online\":true}}";
    private static final String OPENER = "{\"serial_number\":\"VG0001\",\"device_family\":\"garagedoor\","
            + "\"device_platform\":\"myq\",\"device_type\":\"virtualgaragedooropener\",\"name\":\"Garage\","
            + "\"parent_device_id\":\"GW0001\",\"state\":{\"door_state\":\"closed\",\"online\":true}}";

    @Test
    public void aSensorLearnStartsChecksTheLearnStatusAndOpensThePairingScreen() throws Exception {
        DevicesCloud cloud = DevicesCloud.start(ApplicationProvider.getApplicationContext());
        cloud.signInAndList(HUB + "," + OPENER);
        cloud.answer("/gateways/GW0001/start_sensor_learn", new MockResponse().setResponseCode(202));
        cloud.answer("/gateways/GW0001/sensor_learn_status", "{\"sensor_ready_to_learn\":true}");
        // The banner's tap selects the opener and its hub, then opens the pairing explanation.
        MyQTools.getState().setSecond("VG0001");
        MyQTools.getState().setFirst("GW0001");
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), AddDeviceActivity.class)
                .putExtra("target_fragment", "learn_explanation_only");
        AddDeviceActivity activity = Robolectric.buildActivity(AddDeviceActivity.class, intent).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        activity.getSupportFragmentManager().findFragmentByTag("door_sensor_pair").requireView()
                .findViewById(R.id.button_setup_next).performClick();

        DevicesCloud.await("pairing screen",
                () -> activity.getSupportFragmentManager().findFragmentByTag("sensor_communicating") != null);
        RecordedRequest start = cloud.find("PUT", "/accounts/acc-1/gateways/GW0001/start_sensor_learn");
        assertNotNull(start);
        assertEquals("{\"vgdo_serial_number\":\"VG0001\"}", start.getBody().readUtf8());
        RecordedRequest status = cloud.find("GET", "/accounts/acc-1/gateways/GW0001/sensor_learn_status");
        assertNotNull(status);
        assertEquals("VG0001", status.getRequestUrl().queryParameter("vgdoSerialNumber"));
    }
}
