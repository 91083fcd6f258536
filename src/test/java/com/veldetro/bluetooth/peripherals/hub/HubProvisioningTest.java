package com.veldetro.bluetooth.peripherals.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veldetro.bluetooth.BleTestSupport;
import com.veldetro.bluetooth.framework.BluetoothState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class HubProvisioningTest {

    private static final String ADDRESS = "00:11:22:33:44:66";

    private final List<String> events = new ArrayList<>();

    private static BluetoothGattCharacteristic add(BluetoothGattService service, String uuid) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(uuid),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    @Test
    public void wifiCredentialsAreSavedAndProvisioningIsFollowed() {
        Application app = BleTestSupport.setUp();
        IntentFilter filter = new IntentFilter("DEVICE_SAVE_CONFIG");
        filter.addAction("BLE_DEVICE_STATUS");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add("DEVICE_SAVE_CONFIG".equals(intent.getAction())
                        ? intent.getStringExtra("SAVE_CONFIG_RESPONSE")
                        : intent.getSerializableExtra("BLE_DATA_DEVICE_STATUS") + "/" + intent.getSerializableExtra("BLE_DATA_ERROR_REASON"));
            }
        }, filter);

        BluetoothGattService service = new BluetoothGattService(UUID.fromString("26d91a37-c279-4d0f-96a1-532ce41ce0f6"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic command = add(service, "2c9aeec6-05fc-4204-974c-49541cce2b42");
        BluetoothGattCharacteristic status = add(service, "ad9dd28e-6bc9-42cd-a5c7-d8717d8a0c96");

        HubPeripheral hub = new HubPeripheral(app, ADDRESS, (name, state, actionType, reason) -> { });
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(device).setGattConnectionInterceptor(gatt -> shadowOf(gatt).addDiscoverableService(service));
        hub.requestConnect(true, null, false);
        BleTestSupport.idle();
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        BleTestSupport.idle();
        assertTrue(hub.isConnectionActive());

        // the credentials go out as type, length, value fields in Base64, ended by NUL
        hub.setWifiCredentials("hub", "Home", "pw", "WPA2", null, null);
        String sent = new String(command.getValue(), StandardCharsets.UTF_8);
        assertTrue(sent, sent.startsWith("config_save?") && sent.endsWith("\u0000"));
        byte[] fields = Base64.decode(sent.substring("config_save?".length(), sent.length() - 1), Base64.DEFAULT);
        assertEquals(Arrays.toString(new byte[]{0, 4, 'H', 'o', 'm', 'e', 1, 4, 'W', 'P', 'A', '2', 4, 1, '1', 3, 2, 'p', 'w'}),
                Arrays.toString(fields));

        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        notify(gatt, command, "{\"rslt\":0}\u0000".getBytes(StandardCharsets.UTF_8));
        // router reached, not yet the cloud: nothing is reported; a router failure with a reason is
        notify(gatt, status, new byte[]{0x07, 0x00});
        notify(gatt, status, new byte[]{0x05, 0x01});

        // a second save that the hub never answers fails after 5 s
        hub.setWifiCredentials("hub", "Home", "pw", "WPA2", null, null);
        BleTestSupport.idle(Duration.ofSeconds(5));

        assertEquals(Arrays.asList("success", "PROVISION_FAILURE/BAD_PASSWORD", "Save credentials failed"), events);
    }

    @Test
    public void aConnectWithoutTheConnectPermissionIsReportedAsAFailure() {
        Application app = BleTestSupport.setUp();
        List<Object> states = new ArrayList<>();
        HubPeripheral hub = new HubPeripheral(app, ADDRESS, (name, state, actionType, reason) -> states.add(state));
        // the user has taken the app's Bluetooth connect permission away
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)).setShouldThrowSecurityExceptions(true);
        hub.requestConnect(true, null, false);
        BleTestSupport.idle();

        assertEquals(Arrays.asList(BluetoothState.BLUETOOTH_CONNECT_FAILURE), states);
        assertFalse("the connection timeout was left running", hub.isTimeoutActive());
    }

    private static void notify(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        characteristic.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
        BleTestSupport.idle();
    }
}
