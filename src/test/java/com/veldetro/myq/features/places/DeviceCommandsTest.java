package com.veldetro.myq.features.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.veldetro.myq.features.places.view.DeviceCardPresenter;

import myq.sdk.ApiRegistry;
import myq.sdk.data.model.Device2;
import okhttp3.mockwebserver.MockResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/**
 * The home screen's devices: the account's devices come from the cloud, and a tap on a device card
 * (its presenter's default action) sends the command for the device's state: a closed door opens,
 * a light that is off turns on.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DeviceCommandsTest {

    private static final String DOOR = "{\"serial_number\":\"GW0001\",\"device_family\":\"garagedoor\","
            + "\"device_platform\":\"myq\",\"device_type\":\"wifigaragedooropener\",\"name\":\"Garage\","
            + "\"state\":{\"door_state\":\"closed\",\"online\":true}}";
    private static final String LAMP = "{\"serial_number\":\"LP0001\",\"device_family\":\"lamp\","
            + "\"device_platform\":\"myq\",\"device_type\":\"lamp\",\"name\":\"Porch\","
            + "\"state\":{\"lamp_state\":\"off\",\"online\":true}}";

    private DevicesCloud cloud;
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        cloud = DevicesCloud.start(ApplicationProvider.getApplicationContext());
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private void tap(Device2 device) {
        DeviceCardPresenter card = (DeviceCardPresenter) ApiRegistry.getDeviceApi().openDeviceScreen(device, activity);
        assertNotNull("a card for " + device.getSerialNumber(), card);
        card.refreshOnResume();
    }

    @Test
    public void theListedClosedDoorIsOpenedFromItsCard() throws Exception {
        cloud.signInAndList(DOOR + "," + LAMP);

        Device2 door = ApiRegistry.getDeviceApi().findDeviceBySerial("GW0001");
        assertEquals("Garage", door.getName());
        cloud.answer("/door_openers/GW0001/", new MockResponse().setResponseCode(202));

        tap(door);

        DevicesCloud.await("open command",
                () -> cloud.find("PUT", "/door_openers/GW0001/open") != null);
    }

    @Test
    public void theListedLightThatIsOffIsTurnedOn() throws Exception {
        cloud.signInAndList(DOOR + "," + LAMP);
        Device2 lamp = ApiRegistry.getDeviceApi().findDeviceBySerial("LP0001");
        assertNotNull(lamp);
        cloud.answer("/lamps/LP0001/", new MockResponse().setResponseCode(202));

        tap(lamp);

        DevicesCloud.await("light command",
                () -> cloud.find("PUT", "/lamps/LP0001/on") != null);
        assertTrue(cloud.find("PUT", "/lamps/LP0001/off") == null);
    }
}
