package com.veldetro.myq.features.places.devices;

import static org.junit.Assert.assertEquals;

import androidx.test.core.app.ApplicationProvider;

import com.veldetro.myq.features.places.DevicesCloud;
import myq.sdk.data.model.DeviceInfo2;

import java.util.ArrayList;
import java.util.List;

import myq.sdk.ApiRegistry;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.common.misc.helpers.NetworkHelper;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/**
 * A device's alerts: the account's alert rules come from the cloud and the device's screen lists
 * only its own rules, by name.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DeviceAlertsTest {

    private static final String DOOR = "{\"serial_number\":\"GW0001\",\"device_family\":\"garagedoor\","
            + "\"device_platform\":\"myq\",\"device_type\":\"wifigaragedooropener\",\"name\":\"Garage\","
            + "\"state\":{\"door_state\":\"closed\",\"online\":true}}";
    private static final String LAMP = "{\"serial_number\":\"LP0001\",\"device_family\":\"lamp\","
            + "\"device_platform\":\"myq\",\"device_type\":\"lamp\",\"name\":\"Porch\","
            + "\"state\":{\"lamp_state\":\"off\",\"online\":true}}";

    private static String alert(String id, String name, String serial) {
        return "{\"id\":\"" + id + "\",\"display_name\":\"" + name + "\",\"is_enabled\":true,"
                + "\"notification_events\":[\"open\"],\"notification_types\":[\"push_notification\"],"
                + "\"details\":{\"notification_delay_minutes\":0,\"device_serial_number\":\"" + serial + "\"}}";
    }

    private DevicesCloud cloud;

    @Before
    public void setUp() throws Exception {
        cloud = DevicesCloud.start(ApplicationProvider.getApplicationContext());
        cloud.signInAndList(DOOR + "," + LAMP);
    }

    @Test
    public void aDeviceListsOnlyItsOwnAlertsByName() throws Exception {
        cloud.answer("/alerts", "{\"items\":[" + alert("a-1", "Left open", "GW0001") + ","
                + alert("a-2", "Light on", "LP0001") + "," + alert("a-3", "At night", "GW0001") + "]}");
        AlertsViewModel model = new AlertsViewModel(NetworkHelper.getInstance(), ApiRegistry.accountApi,
                MyQTools.getPreferenceHelper(), false, "GW0001", ApiRegistry.alertApi, ApiRegistry.getDeviceApi());
        List<List<DeviceInfo2>> shown = new ArrayList<>();
        model.getAlerts().observeForever(shown::add);

        model.beginLoad();

        DevicesCloud.await("alerts", () -> !shown.isEmpty());
        List<DeviceInfo2> alerts = shown.get(0);
        assertEquals(2, alerts.size());
        assertEquals("At night", alerts.get(0).getName());
        assertEquals("Left open", alerts.get(1).getName());
    }

    @Test
    public void aFailedAlertFetchEndsTheLoading() throws Exception {
        cloud.answer("/alerts", new MockResponse().setResponseCode(500));
        AlertsViewModel model = new AlertsViewModel(NetworkHelper.getInstance(), ApiRegistry.accountApi,
                MyQTools.getPreferenceHelper(), false, "GW0001", ApiRegistry.alertApi, ApiRegistry.getDeviceApi());
        List<Boolean> loading = new ArrayList<>();
        model.getLoading().observeForever(loading::add);

        model.beginLoad();

        DevicesCloud.await("loading ended", () -> loading.contains(false));
        assertEquals(Boolean.TRUE, loading.get(0));
    }
}
