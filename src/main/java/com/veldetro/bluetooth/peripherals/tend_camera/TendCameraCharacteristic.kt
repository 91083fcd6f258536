/*
 * Holds one camera characteristic, given directly or picked from a service by a fixed UUID; it is
 * null when the service lacks that characteristic.
 */
package com.veldetro.bluetooth.peripherals.tend_camera

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import java.util.UUID

class TendCameraCharacteristic(val characteristic: BluetoothGattCharacteristic?) {
    constructor(service: BluetoothGattService)
            : this(service.getCharacteristic(UUID.fromString("00008888-0000-1000-8000-00805f9b34fb")))
}
