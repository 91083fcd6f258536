/*
 * Connects the shared Bluetooth device manager to one-shot LiveData events for the lock setup
 * screen. startScan registers this object as a listener and begins a lock scan.
 * onDeviceStateChanged turns each manager state into one event. A discovered device first goes
 * through a lock-service call, and each returned lock with a printed serial becomes a
 * SelectionOption. stopScan unregisters the listener and must be called to stop events.
 */
package com.veldetro.myq.features.setup.lock

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import com.veldetro.bluetooth.peripherals.DeviceType
import com.veldetro.myq.common.SingleLiveEvent
import com.veldetro.myq.model.SelectionOption
import com.veldetro.network.framework.model.lockservice.LockList
import com.veldetro.utility.helpers.Logger
import myq.sdk.common.DoorState
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.bluetooth.BluetoothDeviceManager
import myq.sdk.common.misc.communication.common.api.devices.DeviceLockApi
import no.nordicsemi.android.support.v18.scanner.ScanResult

/**
 * View model that scans for locks over Bluetooth
 * and publishes the discovered locks and scan events
 */
class SetupLockViewModel(application: Application) : AndroidViewModel(application),
    BluetoothDeviceManager.DeviceStateListener {

    /**
     * Emits one value per returned lock, not one per Bluetooth discovery.
     */
    val discoveredLocks = SingleLiveEvent<SelectionOption?>()
    val bluetoothScanTimeout = SingleLiveEvent<Void?>()
    val bluetoothOff = SingleLiveEvent<Void?>()
    val locationOff = SingleLiveEvent<Void?>()
    val bluetoothNotSupported = SingleLiveEvent<Void?>()

    /**
     * Set by startScan and sent with every lock-service request for a discovered device.
     */
    private var scanType: String = ""

    private fun addToDiscoveredDevices(deviceId: String?, deviceAddress: String?) {
        Logger.debugObject(this, "addToDiscoveredDevices: deviceId=$deviceId, deviceAddress=$deviceAddress")
        // A device missing its id or its address is logged and dropped.
        if (deviceId != null && deviceAddress != null) {
            MyQTools.lockServiceHelper.deleteLockPins(arrayOf(deviceId), scanType, object : DeviceLockApi.PinCreatedCallback {
                override fun onResult(lockList: LockList?, message: String?) {
                    // A null list or null locks produce nothing. Locks without a printed serial
                    // are skipped.
                    lockList?.locks?.forEach {
                        if (!TextUtils.isEmpty(it.printedSerialNumber)) {
                            val selectionOption = SelectionOption(deviceId, it.serialNumber, deviceAddress, it.printedSerialNumber)
                            discoveredLocks.setValue(selectionOption)
                        }
                    }
                }
            })
        }
    }


    /**
     * Only five states map to events, and every other state is ignored.
     */
    override fun onDeviceStateChanged(deviceId: String?, state: DoorState, deviceAddress: String?, scanResult: ScanResult?) {
        Logger.debugObject(this, "Device ID=$deviceId, state=$state")

        when (state) {
            DoorState.BLUETOOTH_DEVICE_DISCOVERED -> {
                addToDiscoveredDevices(deviceId, deviceAddress)
            }
            DoorState.BLUETOOTH_SCAN_TIMEOUT -> {
                bluetoothScanTimeout.call()
            }
            DoorState.BLUETOOTH_OFF -> {
                bluetoothOff.call()
            }
            DoorState.BLUETOOTH_LOCATION_NOT_ENABLED -> {
                locationOff.call()
            }
            DoorState.BLUETOOTH_NOT_SUPPORTED -> {
                bluetoothNotSupported.call()
            }
            else -> {}
        }
    }

    /**
     * Requests a Bluetooth scan for locks.
     */
    fun startScan(type: String, ble: Boolean): Boolean {
        // Returns false without touching the manager when BLE is unavailable. The caller treats
        // that as a failed discovery.
        if (ble) {
            scanType = type
            // Bluetooth LE is available
            MyQTools.bluetoothDeviceManager.stopScanning()
            MyQTools.bluetoothDeviceManager.addListener(this)
            // The device type is always LOCK_LOCKITRON. The type string only affects the
            // lock-service request.
            MyQTools.bluetoothDeviceManager.scanForDevices(DeviceType.LOCK_LOCKITRON)
            return true
        }
        return false
    }

    fun stopScan() {
        MyQTools.bluetoothDeviceManager.stopScanning()
        MyQTools.bluetoothDeviceManager.removeListener(this)
    }
}
