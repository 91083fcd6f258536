package com.veldetro.myq.features.scheduling;

import static org.junit.Assert.assertEquals;

import androidx.test.core.app.ApplicationProvider;

import com.veldetro.myq.features.places.DevicesCloud;

import java.util.ArrayList;
import java.util.List;

import myq.sdk.ApiRegistry;
import myq.sdk.data.model.AutomationRule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/**
 * The schedule list: the account's schedules come from the cloud, by their time of day, and a
 * device's own list holds only the schedules that run it. A new schedule for a device goes ahead
 * only when the device is online and both it and its hub allow schedules.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SchedulesTest {

    private static final String DOOR = "{\"serial_number\":\"GW0001\",\"device_family\":\"garagedoor\","
            + "\"device_platform\":\"myq\",\"device_type\":\"wifigaragedooropener\",\"name\":\"Garage\","
            + "\"state\":{\"door_state\":\"closed\",\"online\":true}}";
    private static final String HUB = "{\"serial_number\":\"HB0001\",\"device_family\":\"gateway\","
            + "\"device_platform\":\"myq\",\"device_type\":\"hub\",\"name\":\"Hub\","
            + "\"state\":{\"online\":true,\"is_scheduling_allowed\":false}}";
    private static final String OFFLINE_DOOR = "{\"serial_number\":\"GW0002\",\"device_family\":\"garagedoor\","
            + "\"device_platform\":\"myq\",\"device_type\":\"wifigaragedooropener\",\"name\":\"Shed\","
            + "\"state\":{\"door_state\":\"closed\",\"online\":false}}";
    private static final String HUB_DOOR = "{\"serial_number\":\"GW0003\",\"device_family\":\"garagedoor\","
            + "\"device_platform\":\"myq\",\"device_type\":\"garagedooropener\",\"name\":\"Barn\","
            + "\"parent_device_id\":\"HB0001\",\"state\":{\"door_state\":\"closed\",\"online\":true}}";
    private static String schedule(String id, String name, String serial, String state, String time) {
        return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"is_enabled\":true,\"timezone\":\"UTC\","
                + "\"notification_types\":[\"push_notification\"],"
                + "\"device_states\":[{\"serial_number\":\"" + serial + "\",\"state\":\"" + state + "\"}],"
                + "\"schedules\":[{\"start_time\":\"" + time + "\",\"day\":\"Monday\"}]}";
    }

    private static final String SCHEDULES = "{\"count\":2,\"href\":\"\",\"items\":["
            + schedule("s-2", "Close at night", "GW0001", "closed", "22:00") + ","
            + schedule("s-1", "Porch light", "LP0001", "on", "19:00") + "]}";

    private DevicesCloud cloud;

    @Before
    public void setUp() throws Exception {
        cloud = DevicesCloud.start(ApplicationProvider.getApplicationContext());
        cloud.signInAndList(DOOR);
        cloud.answer("/scenes", SCHEDULES);
    }

    private List<AutomationRule> load(String selectedDevice) throws InterruptedException {
        DeviceScheduleViewModel model = new DeviceScheduleViewModel(ApiRegistry.accountApi,
                ApiRegistry.scheduleApi, selectedDevice, ApiRegistry.getDeviceApi());
        List<List<AutomationRule>> shown = new ArrayList<>();
        model.getSchedulesLive().observeForever(shown::add);
        model.beginLoading();
        DevicesCloud.await("schedules", () -> !shown.isEmpty());
        return shown.get(0);
    }

    @Test
    public void theAccountsSchedulesAreListedInTheirOrder() throws Exception {
        List<AutomationRule> schedules = load("");

        assertEquals(2, schedules.size());
        assertEquals("Porch light", schedules.get(0).getNotes());
        assertEquals("Close at night", schedules.get(1).getNotes());
    }

    @Test
    public void aScheduleThatSetsTheHomeAwayIsListed() throws Exception {
        cloud.answer("/scenes", "{\"count\":3,\"href\":\"\",\"items\":["
                + schedule("s-2", "Close at night", "GW0001", "closed", "22:00") + ","
                + schedule("s-1", "Porch light", "LP0001", "on", "19:00") + ","
                + schedule("s-3", "Leaving for work", "GW0001", "away", "08:00") + "]}");

        List<AutomationRule> schedules = load("");

        assertEquals(3, schedules.size());
        assertEquals("Leaving for work", schedules.get(0).getNotes());
        assertEquals("Porch light", schedules.get(1).getNotes());
        assertEquals("Close at night", schedules.get(2).getNotes());
    }

    @Test
    public void aDevicesListHoldsOnlyTheSchedulesThatRunIt() throws Exception {
        List<AutomationRule> schedules = load("GW0001");

        assertEquals(1, schedules.size());
        assertEquals("s-2", schedules.get(0).getLabel());
    }

    /** What checkDeviceStatus answers for the device: "saved", "offline", "unsupported" or "none". */
    private static String check(String device) {
        DeviceScheduleViewModel model = new DeviceScheduleViewModel(ApiRegistry.accountApi,
                ApiRegistry.scheduleApi, device, ApiRegistry.getDeviceApi());
        List<String> seen = new ArrayList<>();
        model.getScheduleSavedLive().observeForever(v -> seen.add("saved"));
        model.getDeviceOfflineLive().observeForever(v -> seen.add("offline"));
        model.getDeviceUnsupportedLive().observeForever(v -> seen.add("unsupported"));
        model.getNoDevicesLive().observeForever(v -> seen.add("none"));
        model.checkDeviceStatus();
        return String.join(",", seen);
    }

    @Test
    public void aScheduleNeedsAnOnlineDeviceWhoseHubAllowsSchedules() throws Exception {
        cloud.signInAndList(DOOR + "," + HUB + "," + OFFLINE_DOOR + "," + HUB_DOOR);
        // A device list the first sign-in asked for may answer the new sign-in's listener first:
        // the checks wait for the new list.
        DevicesCloud.await("new list", () -> ApiRegistry.getDeviceApi().findDeviceBySerial("GW0003") != null);

        assertEquals("saved", check("GW0001"));
        assertEquals("offline", check("GW0002"));
        assertEquals("unsupported", check("GW0003"));
        assertEquals("saved", check(""));
    }
}
