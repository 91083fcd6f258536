package com.veldetro.myq.features.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.MyQApplication;
import com.veldetro.bluetooth.BleTestSupport;
import com.veldetro.bluetooth.framework.ActionType;
import com.veldetro.bluetooth.framework.BluetoothLeService;
import com.veldetro.bluetooth.framework.BluetoothState;
import com.veldetro.communication.bluetooth.DeviceConnector;
import com.veldetro.myq.features.wifi.SetupViewModelFactory;
import com.veldetro.network.framework.model.deviceservice.DeviceAttributes;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

import myq.sdk.common.misc.MyQTools;
import myq.sdk.data.model.Device2;
import myq.sdk.data.model.devices.LockDevice;
import no.nordicsemi.android.support.v18.scanner.ScanRecord;
import no.nordicsemi.android.support.v18.scanner.ScanResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Bluetooth connects as the set-up screens start them, on a phone with Bluetooth LE (the app
 * builds its Bluetooth framework) whose Bluetooth service the framework binds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BleConnectTest.BlePhoneApplication.class)
public class BleConnectTest {

    private static final String HUB_NAME = "MyQ-C3A";
    private static final String HUB_MAC = "00:11:22:33:44:77";

    /** The app on a phone that has Bluetooth LE: the feature is there before the app starts. */
    public static class BlePhoneApplication extends MyQApplication {
        @Override
        public void onCreate() {
            shadowOf(getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
            super.onCreate();
        }
    }

    private MyQApplication app;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter.getDefaultAdapter().enable();
        Intent bind = new Intent(app, BluetoothLeService.class);
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, BluetoothLeService.class), service.onBind(bind));
        MyQTools.getBluetoothDeviceManager().initialize();
        BleTestSupport.idle();
    }

    /** A lock of the account's device list, as the cloud lists it. */
    private static LockDevice listedLock() {
        com.veldetro.network.framework.model.deviceservice.Device2 listed =
                new com.veldetro.network.framework.model.deviceservice.Device2();
        listed.setSignal(18);
        listed.setDeviceType("lockitron");
        listed.setDeviceFamily("locks");
        listed.setSerialNumber("LK0012345678");
        DeviceAttributes state = new DeviceAttributes();
        state.setBroadcastId("LK01A2B3C4");
        listed.setState(state);
        return (LockDevice) Device2.createFromBase(listed, "acc-1");
    }

    /** The scan result the Bluetooth service broadcasts for a hub advertising its product id (34). */
    private void hubAdvertises() throws Exception {
        BluetoothDevice hub = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(HUB_MAC);
        shadowOf(hub).setName(HUB_NAME);
        byte[] record = {5, (byte) 0xFF, 0x59, 0x00, 34, 0};
        Method parse = ScanRecord.class.getDeclaredMethod("parseFromBytes", byte[].class);
        parse.setAccessible(true);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(BluetoothState.BLUETOOTH_DEVICE_DISCOVERED.getAction())
                .putExtra("deviceNameKey", HUB_NAME)
                .putExtra("deviceAddressKey", HUB_MAC)
                .putExtra("scan_result", new ScanResult(hub, (ScanRecord) parse.invoke(null, (Object) record), -50, 0L))
                .putExtra("actionTypeKey", ActionType.ACTION_TYPE_SCAN_RESULT.ordinal()));
        BleTestSupport.idle();
    }

    @Test
    public void aHubPickedFromTheScanIsConnectedAtItsAddress() throws Exception {
        SetupViewModel2 setup = new SetupViewModelFactory(app).create(SetupViewModel2.class);
        setup.setDeviceType("chub");
        setup.startListening();
        setup.restartConnect();
        hubAdvertises();
        assertEquals(1, setup.getDevices().size());

        // As the list of found hubs does when one is tapped.
        setup.setConnectedDeviceId(setup.getDevices().get(0).getDeviceId());
        setup.connectToDevice();
        BleTestSupport.idle();
        // The hub connect starts by bonding with the hub; the phone reports the bond made.
        BluetoothDevice hub = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(HUB_MAC);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, hub)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        BleTestSupport.idle();

        assertFalse("a GATT connection to the hub was opened", shadowOf(hub).getBluetoothGatts().isEmpty());
    }

    @Test
    public void aFailedLockConnectEndsWithOneFailure() {
        LockDevice lock = listedLock();
        assertEquals("LK01A2B3C4", lock.getBroadcastId());
        AtomicInteger failures = new AtomicInteger();
        AtomicInteger successes = new AtomicInteger();
        new DeviceConnector().connectAndAuthenticate(lock, new DeviceConnector.ConnectionCallback() {
            @Override
            public void onSuccess() {
                successes.incrementAndGet();
            }

            @Override
            public void onFailure() {
                failures.incrementAndGet();
            }
        });

        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(BluetoothState.BLUETOOTH_CONNECT_FAILURE.getAction())
                .putExtra("deviceNameKey", "LK01A2B3C4")
                .putExtra("actionTypeKey", ActionType.ACTION_TYPE_BLUETOOTH_STATE.ordinal()));
        BleTestSupport.idle(java.time.Duration.ofSeconds(20));

        assertEquals(1, failures.get());
        assertEquals(0, successes.get());
    }

    @Test
    public void aLockIsFoundByTheScanUnderItsBroadcastId() throws Exception {
        LockDevice lock = listedLock();
        // The lock advertises its broadcast id as its name; the phone passes it to scans whose filters match.
        BluetoothDevice advertiser = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:88");
        shadowOf(advertiser).setName("LK01A2B3C4");
        byte[] record = {11, 0x09, 'L', 'K', '0', '1', 'A', '2', 'B', '3', 'C', '4'};
        Method parse = android.bluetooth.le.ScanRecord.class.getDeclaredMethod("parseFromBytes", byte[].class);
        parse.setAccessible(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(new android.bluetooth.le.ScanResult(
                advertiser, (android.bluetooth.le.ScanRecord) parse.invoke(null, (Object) record), -50, 0L));

        new DeviceConnector().connectAndAuthenticate(lock, new DeviceConnector.ConnectionCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure() {
            }
        });
        BleTestSupport.idle();

        assertFalse("a GATT connection to the lock was opened", shadowOf(advertiser).getBluetoothGatts().isEmpty());
    }
}
