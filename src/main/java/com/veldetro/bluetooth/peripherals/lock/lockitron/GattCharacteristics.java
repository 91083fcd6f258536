package com.veldetro.bluetooth.peripherals.lock.lockitron;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.List;
import java.util.UUID;

/**
 * The lock's characteristics, looked up once in the discovered services. A characteristic the
 * lock does not have is null.
 */
class GattCharacteristics {

    private final BluetoothGattCharacteristic commandWrite;
    private final BluetoothGattCharacteristic commandRead;
    private final BluetoothGattCharacteristic keyExchange;
    private final BluetoothGattCharacteristic lockStatus;
    private final BluetoothGattCharacteristic firmwareRevision;
    private final BluetoothGattCharacteristic encRead;
    private final BluetoothGattCharacteristic encNotify;
    private final BluetoothGattCharacteristic encWrite;
    private final BluetoothGattCharacteristic nonceRead;

    GattCharacteristics(List<BluetoothGattService> services) {
        commandWrite = find(services, "562E4701-C08E-4547-A7B0-908823260DF3");
        commandRead = find(services, "26397326-157C-4364-ACAD-E7441B43E3FC");
        keyExchange = find(services, "C2BEA3D2-AE33-4E9F-ABEE-E05377F8623F");
        lockStatus = find(services, "1A53E107-58F7-47E5-A919-ACC9E05A908B");
        firmwareRevision = find(services, "00002A28-0000-1000-8000-00805F9B34FB");
        // encrypted pipe: response (read, notify), write nonce (read, notify), read nonce (write)
        // and request payload (write)
        encRead = find(services, "0D08DEAD-99F7-48C5-AB62-EE2EC52D48B8");
        encNotify = find(services, "0D08DAEF-99F7-48C5-AB62-EE2EC52D48B8");
        encWrite = find(services, "0D08DEAF-99F7-48C5-AB62-EE2EC52D48B8");
        nonceRead = find(services, "0D08BEEF-99F7-48C5-AB62-EE2EC52D48B8");
    }

    private static BluetoothGattCharacteristic find(List<BluetoothGattService> services, String uuid) {
        final UUID characteristicUuid = UUID.fromString(uuid);
        for (BluetoothGattService service : services) {
            final BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);
            if (characteristic != null) {
                return characteristic;
            }
        }
        return null;
    }

    boolean hasEncryptionCharacteristics() {
        return encRead != null && encNotify != null && encWrite != null && nonceRead != null;
    }

    boolean hasFirmwareCharacteristic() {
        return firmwareRevision != null;
    }

    BluetoothGattCharacteristic getCommandWrite() { return commandWrite; }

    BluetoothGattCharacteristic getCommandRead() { return commandRead; }

    BluetoothGattCharacteristic getKeyExchange() { return keyExchange; }

    BluetoothGattCharacteristic getLockStatus() { return lockStatus; }

    BluetoothGattCharacteristic getFirmwareRevision() { return firmwareRevision; }

    BluetoothGattCharacteristic getEncRead() { return encRead; }

    BluetoothGattCharacteristic getEncNotify() { return encNotify; }

    BluetoothGattCharacteristic getEncWrite() { return encWrite; }

    BluetoothGattCharacteristic getNonceRead() { return nonceRead; }
}
