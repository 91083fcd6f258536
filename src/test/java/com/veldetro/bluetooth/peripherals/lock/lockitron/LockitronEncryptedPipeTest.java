package com.veldetro.bluetooth.peripherals.lock.lockitron;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veldetro.bluetooth.BleTestSupport;
import com.veldetro.bluetooth.framework.FailureReason;
import com.veldetro.bluetooth.peripherals.lock.lockitron.encryption.EncryptedAction;
import com.veldetro.bluetooth.peripherals.lock.lockitron.encryption.EncryptedCommand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class LockitronEncryptedPipeTest {

    private static final String ADDRESS = "00:11:22:33:44:55";

    private final List<String> events = new ArrayList<>();

    private static BluetoothGattCharacteristic add(BluetoothGattService service, String uuid, byte[] value) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(uuid),
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805F9B34FB"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        characteristic.setValue(value);
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    @Test
    public void commandsTakeTurnsThroughTheEncryptedPipe() {
        Application app = BleTestSupport.setUp();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                EncryptedCommand command = intent.getParcelableExtra("encryptedCommandData");
                events.add(EncryptedAction.fromAction(intent.getAction()) + (command == null ? "" : " " + command.getCommandId()));
            }
        }, filter());

        BluetoothGattService service = new BluetoothGattService(UUID.fromString("A1A51A18-7B77-47D2-91DB-34A48DCD3DE9"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        add(service, "562E4701-C08E-4547-A7B0-908823260DF3", null);
        add(service, "26397326-157C-4364-ACAD-E7441B43E3FC", null);
        add(service, "00002A28-0000-1000-8000-00805F9B34FB", "1.4".getBytes());
        BluetoothGattCharacteristic response = add(service, "0D08DEAD-99F7-48C5-AB62-EE2EC52D48B8", null);
        BluetoothGattCharacteristic writeNonce = add(service, "0D08DAEF-99F7-48C5-AB62-EE2EC52D48B8", new byte[]{1, 2, 3, 4});
        BluetoothGattCharacteristic readNonce = add(service, "0D08DEAF-99F7-48C5-AB62-EE2EC52D48B8", null);
        BluetoothGattCharacteristic request = add(service, "0D08BEEF-99F7-48C5-AB62-EE2EC52D48B8", null);

        LockitronBlePeripheral lock = new LockitronBlePeripheral(app, ADDRESS,
                (name, state, actionType, reason) -> events.add(state.toString()));
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(device).setGattConnectionInterceptor(gatt -> shadowOf(gatt).addDiscoverableService(service));

        // a lock without access key: connect, read the software revision, open the pipe
        lock.requestConnect(true, null, false);
        BleTestSupport.idle();
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        BleTestSupport.idle();
        assertEquals("1.4", lock.getSoftwareRevision());
        assertTrue(lock.isConnected());

        EncryptedCommand first = new EncryptedCommand("SN1", "lock1", "c1");
        EncryptedCommand second = new EncryptedCommand("SN1", "lock1", "c2");
        assertTrue(lock.sendCommand(first));
        assertTrue(lock.sendCommand(second));
        BleTestSupport.idle();
        // the lock's write nonce goes to the service as Base64; the second command waits
        assertEquals("AQIDBA==", first.getWriteNonce());
        assertNull(second.getWriteNonce());

        // the service's answer is written to the lock as raw bytes
        first.setReadNonce("BQY=");
        first.setRequestPayload("BwgJ");
        first.setRequestId("r1");
        assertTrue(lock.continueEncryptedCommand(first));
        BleTestSupport.idle();
        assertArrayEquals(new byte[]{5, 6}, readNonce.getValue());
        assertArrayEquals(new byte[]{7, 8, 9}, request.getValue());

        // the lock's response is read back as Base64 and the next command starts
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        response.setValue(new byte[]{10, 11});
        writeNonce.setValue(new byte[]{12});
        shadowGatt.getGattCallback().onCharacteristicChanged(gatt, response);
        BleTestSupport.idle();
        assertEquals("Cgs=", first.getResponsePayload());
        assertEquals("DA==", second.getWriteNonce());

        // cancelling the running command fails it with the reason given
        assertTrue(lock.cancelPendingCommand(FailureReason.REASON_ENCRYPTED_COMMAND_USER_CANCELLED.value()));
        BleTestSupport.idle();
        assertEquals(FailureReason.REASON_ENCRYPTED_COMMAND_USER_CANCELLED.value(), second.getRetries());

        List<String> expected = new ArrayList<>();
        expected.add("BLUETOOTH_CONNECTING");
        expected.add("ENCRYPTED_PIPE_ENABLED");
        expected.add("ENCRYPTED_COMMAND_READY_TO_SEND_MW c1");
        expected.add("ENCRYPTED_COMMAND_COMPLETE c1");
        expected.add("ENCRYPTED_COMMAND_READY_TO_SEND_MW c2");
        expected.add("ENCRYPTED_COMMAND_FAILED c2");
        assertEquals(expected, events);
    }

    private static IntentFilter filter() {
        IntentFilter filter = new IntentFilter();
        for (EncryptedAction action : EncryptedAction.values()) {
            filter.addAction(action.getAction());
        }
        return filter;
    }
}
