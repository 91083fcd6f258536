package com.veldetro.myq.features.setup.lock;

import static com.veldetro.myq.features.setup.SetupTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.veldetro.myq.features.setup.CloudTestSupport;
import com.veldetro.myq.features.setup.SetupTestSupport;
import com.veldetro.myq.features.setup.CloudTestSupport.Cloud;
import com.veldetro.myq.model.SelectionOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import myq.sdk.common.DoorState;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Lock setup over Bluetooth: a lock the Bluetooth scan reports is looked up on the account and
 * offered for setup under its printed serial number. (The scan itself stands in: the Bluetooth
 * manager's discovery callback is fed as the scanner reports a lock advertisement.)
 */
@RunWith(RobolectricTestRunner.class)
public class LockDiscoveryTest {

    private static final String LOCK_ID = "LK01A2B3C4";
    private static final String LOCK_ADDRESS = "C0:11:22:33:44:55";
    private Cloud cloud;
    private SetupLockViewModel viewModel;
    private final List<SelectionOption> offered = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        Application app = SetupTestSupport.startSdk();
        cloud = CloudTestSupport.cloud();
        CloudTestSupport.signIn(cloud);
        viewModel = new SetupLockViewModel(app);
        viewModel.getDiscoveredLocks().observeForever(option -> {
            if (option != null) {
                offered.add(option);
            }
        });
        viewModel.startScan("yale", true);
    }

    @After
    public void tearDown() {
        viewModel.stopScan();
    }

    @Test
    public void aLockFoundOverBluetoothIsLookedUpAndOfferedUnderItsPrintedSerial() throws Exception {
        cloud.answer("/devices/locks/lookup", new MockResponse().setBody(
                "{\"locks\":[{\"serialNumber\":\"" + LOCK_ID + "\",\"printedSerialNumber\":\"YL 1234 567\"}]}"));

        viewModel.onDeviceStateChanged(LOCK_ID, DoorState.BLUETOOTH_DEVICE_DISCOVERED, LOCK_ADDRESS, null);

        assertTrue(await(() -> offered.size() == 1));
        SelectionOption lock = offered.get(0);
        assertEquals(LOCK_ID, lock.getKey());
        assertEquals(LOCK_ADDRESS, lock.getDescription());
        assertEquals("YL 1234 567", lock.getValue());
        RecordedRequest lookup = cloud.find("GET", "/accounts/acc-1/devices/locks/lookup");
        assertNotNull(lookup);
        assertEquals(LOCK_ID, lookup.getRequestUrl().queryParameter("serialNumbers"));
        assertEquals("yale", lookup.getRequestUrl().queryParameter("lockType"));
    }

    @Test
    public void locksWithoutAPrintedSerialAndReportsWithoutAnAddressAreNotOffered() throws Exception {
        cloud.answer("/devices/locks/lookup", new MockResponse().setBody(
                "{\"locks\":[{\"serialNumber\":\"" + LOCK_ID + "\",\"printedSerialNumber\":\"\"},"
                        + "{\"serialNumber\":\"LK09\",\"printedSerialNumber\":\"YL 9\"}]}"));

        viewModel.onDeviceStateChanged(LOCK_ID, DoorState.BLUETOOTH_DEVICE_DISCOVERED, null, null);
        assertNull(cloud.find("GET", "/devices/locks/lookup"));

        viewModel.onDeviceStateChanged(LOCK_ID, DoorState.BLUETOOTH_DEVICE_DISCOVERED, LOCK_ADDRESS, null);

        assertTrue(await(() -> offered.size() == 1));
        assertEquals("YL 9", offered.get(0).getValue());
    }

    @Test
    public void scanEndsAreToldApartForTheScreens() throws Exception {
        List<String> events = new CopyOnWriteArrayList<>();
        viewModel.getBluetoothScanTimeout().observeForever(v -> events.add("timeout"));
        viewModel.getBluetoothOff().observeForever(v -> events.add("off"));
        viewModel.getLocationOff().observeForever(v -> events.add("location"));

        viewModel.onDeviceStateChanged(null, DoorState.BLUETOOTH_SCAN_TIMEOUT, null, null);
        viewModel.onDeviceStateChanged(null, DoorState.BLUETOOTH_OFF, null, null);
        viewModel.onDeviceStateChanged(null, DoorState.BLUETOOTH_LOCATION_NOT_ENABLED, null, null);

        assertEquals(List.of("timeout", "off", "location"), events);
    }
}
