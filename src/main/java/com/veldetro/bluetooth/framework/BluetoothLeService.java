/*
 * Runs as a bound service that finds Bluetooth LE peripherals by scanning, hands them to the
 * shared PeripheralManager to connect, and reports each step as a local broadcast.
 * startScanAndConnect handles devices that are known, connected, connecting or already seen, and
 * puts the rest in pendingDeviceIds, which discoverPeripherals turns into scan filters. Each
 * matching result leaves the pending set and is posted to the handler for connection; the scan
 * ends when nothing is pending or the timeout task fires. startScanForType instead scans by
 * service UUID and only broadcasts results. Scanner callbacks, handler tasks and callers share
 * this state, mostly under `lock`.
 */
package com.veldetro.bluetooth.framework;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.util.Log;
import android.util.SparseArray;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veldetro.bluetooth.framework.firmware.FirmwareAdapter;
import com.veldetro.bluetooth.framework.firmware.FirmwareFile;
import com.veldetro.bluetooth.framework.firmware.FirmwareListener;
import com.veldetro.bluetooth.framework.firmware.nordic.FirmwareConfig;
import com.veldetro.bluetooth.framework.firmware.nordic.NordicDfuController;
import com.veldetro.bluetooth.log.Logger;
import com.veldetro.bluetooth.peripherals.DeviceType;
import com.veldetro.bluetooth.peripherals.PeripheralInfo;
import com.veldetro.bluetooth.peripherals.PeripheralManager;
import com.veldetro.bluetooth.peripherals.PeripheralState;
import com.veldetro.bluetooth.peripherals.lock.LockState;
import com.veldetro.bluetooth.peripherals.lock.lockitron.encryption.EncryptedCommand;
import com.veldetro.bluetooth.utils.BluetoothDeviceUtilsKt;
import com.veldetro.bluetooth.utils.BluetoothUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanRecord;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

public class BluetoothLeService extends Service {

    private final LocalBinder binder = new LocalBinder();
    private BluetoothAdapter bluetoothAdapter;
    /**
     * True from startScan until stopScan; both start methods return early while it is set, and
     * getPeripheralState uses it to tell a running scan from a timed-out one.
     */
    private boolean scanning = false;
    /**
     * Bound to the looper of the thread that constructs the service; scan results are connected
     * and the scan timeout runs on that thread.
     */
    private final Handler handler = new Handler();
    // Controls whether to connect each device discovered in the Scan.
    // If false, results from the scan are sent back through an intent
    // for the caller to decide which devices it will connect to.
    private boolean connectOnDiscover = true;
    /**
     * Device IDs still being searched for. onScanResult removes an ID on its first match, and once
     * the set is empty the next processed result stops the scan.
     */
    private final Set<String> pendingDeviceIds = new HashSet<>();
    // Findings from the last scan. The key is the name (neither the
    // Bluetooth nor the lock address). The value is the Bluetooth address.
    private final HashMap<String, String> discoveredAddresses = new HashMap<>();
    private BluetoothLeScannerCompat scanner;
    private PeripheralManager peripheralManager;
    private final Object lock = new Object();
    private final Logger logger = BluetoothFramework.getLogger();
    /**
     * The list passed to the last startScanAndConnect; set to null when Bluetooth turns off, which
     * makes handler tasks already queued by processResult do nothing.
     */
    private List<PeripheralInfo> peripheralInfos;
    /**
     * Timeout in milliseconds for every scan; startScanForType overwrites it per device type and
     * later scans keep that value, e.g. 10000 after a CHUB scan.
     */
    private int scanTimeoutMs = 15000;

    /**
     * Passed to PeripheralManager.connect, which reports a peripheral's new state, the kind of
     * action and an int reason through it.
     */
    public interface StateListener {
        void onStateChanged(String deviceName,
                            PeripheralState state,
                            ActionType actionType, int reason);
    }

    // Scan callback
    private final ScanCallback scanCallback = new ScanCallback() {
        // True when every requested device has been matched, that is, when pendingDeviceIds is
        // empty.
        private boolean allDiscovered() {
            logger.logDebugFor(this, "allDiscovered? " + pendingDeviceIds.isEmpty());
            synchronized (lock) {
                return pendingDeviceIds.isEmpty();
            }
        }

        // Defers the lookup and the connection to the handler, so they run on the handler's thread
        // rather than inside the scanner callback.
        private void processResult(ScanResult result) {
            logger.logDebugFor(this, "processResult: " + BluetoothDeviceUtilsKt.getDeviceName(result.getDevice()));
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // peripheralInfos is null before the first startScanAndConnect or after
                    // Bluetooth turned off; the queued result is then dropped.
                    if (peripheralInfos == null) {
                        return;
                    }
                    // The ID was removed from the pending set before this task was posted, so the
                    // last expected device stops the scan here before its own connection begins.
                    if (allDiscovered()) {
                        stopScan();
                    }
                    String deviceId = BluetoothDeviceUtilsKt.getDeviceName(result.getDevice());
                    String addr = result.getDevice().getAddress();
                    // peripheralAddr is the address stored in PeripheralInfo, later set as the
                    // peripheral token, not the Bluetooth address of the scan result; it is null
                    // if the name is not listed.
                    String peripheralAddr = findAddress(deviceId);
                    DeviceType deviceType = findDeviceType(deviceId);
                    connectFound(deviceType, deviceId, addr, peripheralAddr);
                }
            });
        }

        // Linear search by device ID; with duplicate IDs the first entry wins, and no match gives
        // null.
        private String findAddress(String deviceId) {
            for (PeripheralInfo peripheralInfo : peripheralInfos) {
                if (peripheralInfo.getDeviceId().equals(deviceId)) {
                    return peripheralInfo.getAddress();
                }
            }
            return null;
        }

        // Same search as findAddress; a null type is passed on to createPeripheral unchanged.
        private DeviceType findDeviceType(String deviceId) {
            for (PeripheralInfo peripheralInfo : peripheralInfos) {
                if (peripheralInfo.getDeviceId().equals(deviceId)) {
                    return peripheralInfo.getDeviceType();
                }
            }
            return null;
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            try {
                String deviceId = BluetoothDeviceUtilsKt.getDeviceName(result.getDevice());
                String addr = result.getDevice().getAddress();
                logger.logDebugFor(this, "onScanResult:" + deviceId);
                // A name already recorded in this scan is ignored, so repeated advertisements from
                // one device lead to at most one connection attempt.
                if (isDiscovered(deviceId)) {
                    return;
                }
                discoveredAddresses.put(deviceId, addr);
                if (connectOnDiscover) {
                    // remove returns true only for an ID still pending, so unrequested devices
                    // matched by a shared service filter are recorded but never connected.
                    if (pendingDeviceIds.remove(deviceId)) {
                        processResult(result);
                    }
                } else {
                    // Discovery mode set by startScanForType: every new device is broadcast with
                    // its ScanResult, and the caller picks which to connect.
                    broadcastDeviceDiscovered(result);
                    ScanRecord scanRecord = result.getScanRecord();
                    if (scanRecord == null) {
                        return;
                    }
                    SparseArray<byte[]> data = scanRecord.getManufacturerSpecificData();
                    if (data == null) return;
                    if (data.size() > 0) {
                        for (int i = 0; i < data.size(); i++) {
                            // Logs each manufacturer ID in hex beside its payload bytes, for
                            // debugging only.
                            logger.logDebugFor(this, String.format("Mfg data: %2x %s",
                                    data.keyAt(i), Arrays.toString(data.valueAt(i))));
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception while handling one result is logged and swallowed, so the scanner
                // callback never throws.
                logger.logErrorFor(this, e.getMessage());
            }
        }
    };
    /**
     * Applies state changes under `lock` so they do not interleave with the other locked sections,
     * such as the Bluetooth-off cleanup that clears the peripherals.
     */
    private final StateListener stateListener = new StateListener() {
        @Override
        public void onStateChanged(String deviceName,
                                   PeripheralState state,
                                   ActionType actionType, int reason) {
            synchronized (lock) {
                peripheralManager.setStateAndBroadcast(
                        BluetoothLeService.this, deviceName, state, actionType, reason);
            }
        }
    };
    /**
     * Fires scanTimeoutMs after startScan unless stopScan removed it first. It leaves
     * pendingDeviceIds as they are, so getPeripheralState keeps reporting BLUETOOTH_SCAN_TIMEOUT
     * for never-found devices whose state is still unknown.
     */
    private final Runnable scanTimeoutTask = new Runnable() {
        @Override
        public void run() {
            stopScan();
            broadcastState(BluetoothState.BLUETOOTH_SCAN_TIMEOUT.getAction());
            synchronized (lock) {
                for (String pendingDeviceId : pendingDeviceIds) {
                    // One broadcast per device still pending, after the general timeout broadcast,
                    // so listeners that filter by device name also learn of it.
                    sendDeviceBroadcast(BluetoothState.BLUETOOTH_SCAN_TIMEOUT, pendingDeviceId, null, ActionType.ACTION_TYPE_BLUETOOTH_STATE);
                }
            }
        }
    };
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, final Intent intent) {
            final String action = intent.getAction();

            // Acts only when the adapter reports STATE_OFF at delivery time; turning on and
            // intermediate states are ignored.
            if (action != null && action.equals(android.bluetooth.BluetoothAdapter.ACTION_STATE_CHANGED)) {
                if (bluetoothAdapter.getState() == android.bluetooth.BluetoothAdapter.STATE_OFF) {
                    logger.logDebugFor(this, "BLUETOOTH STATE_OFF");
                    stopScan();
                    synchronized (lock) {
                        // Closes connections and forgets peripherals, recorded addresses and the
                        // request list, so once Bluetooth returns a caller must start again with
                        // startScanAndConnect.
                        peripheralManager.closeAll();
                        peripheralManager.clearPeripherals();
                        discoveredAddresses.clear();
                        setPeripheralInfos(null);
                        broadcastState(BluetoothState.BLUETOOTH_OFF.getAction());
                    }
                }
            }
        }
    };

    /**
     * Builds one filter per pending ID and starts a single scan; the scanner reports a device that
     * matches any of the filters. Does nothing when no ID is pending, so no timeout is posted
     * then.
     */
    private void discoverPeripherals() {
        logger.logDebugFor(this, "discoverPeripherals" + pendingDeviceIds.size());
        synchronized (lock) {
            if (pendingDeviceIds.isEmpty()) {
                return;
            }
            ArrayList<ScanFilter> filters = new ArrayList<>();
            for (String deviceId : pendingDeviceIds) {
                logger.logDebugFor(this, "deviceId:" + deviceId);
                ScanFilter.Builder builder;
                // IDs starting with Lynx are matched by a fixed service UUID instead of by name,
                // so every device advertising it is reported; onScanResult still connects only
                // names in the pending set.
                if (deviceId.startsWith("Lynx")) {
                    builder = new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("00001888-0000-1000-8000-00805f9b34fb"));
                } else {
                    // The name filter matches the ID exactly as given.
                    builder = new ScanFilter.Builder().setDeviceName(deviceId);
                }
                ScanFilter filter = builder.build();
                filters.add(filter);
                logger.logDebugFor(this, "Add filter to scan" + deviceId);
                // Each device is announced as BLUETOOTH_SCANNING before the scan starts.
                sendDeviceBroadcast(BluetoothState.BLUETOOTH_SCANNING, deviceId, null, ActionType.ACTION_TYPE_BLUETOOTH_STATE);
            }
            startScan(filters);
        }
    }

    /**
     * Always requests autoConnect, for devices found by scanning or remembered from the last scan.
     */
    private boolean connectFound(DeviceType deviceType,
                                 String deviceId,
                                 String addr,
                                 String peripheralAddr) {
        return connect(deviceType, deviceId, addr, peripheralAddr, true);
    }

    /**
     * Registers the peripheral and its token, then asks PeripheralManager to connect; on failure
     * it broadcasts BLUETOOTH_CONNECT_FAILURE with REASON_ATTEMPT_CONNECTION_ERROR for the device
     * and returns false.
     */
    private boolean connect(DeviceType deviceType,
                            String deviceId,
                            String addr,
                            String peripheralAddr,
                            boolean autoConnect) {
        peripheralManager.createPeripheral(deviceId, deviceType);
        peripheralManager.setPeripheralToken(deviceId, peripheralAddr);
        boolean connected = peripheralManager.connect(
                this, deviceId, addr, true, autoConnect, stateListener);
        if (!connected) {
            logger.logDebugFor(this, "Could not connect to " + deviceId);
            peripheralManager.setStateAndBroadcast(
                    getApplicationContext(),
                    deviceId,
                    BluetoothState.BLUETOOTH_CONNECT_FAILURE,
                    ActionType.ACTION_TYPE_BLUETOOTH_STATE,
                    FailureReason.REASON_ATTEMPT_CONNECTION_ERROR.value());
        }
        return connected;
    }

    private void startScan(ArrayList<ScanFilter> filters) {
        // Clearing here means an address remembered from an earlier scan no longer short-circuits
        // onScanResult or startScanAndConnect.
        discoveredAddresses.clear();
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setReportDelay(0)
                .build();
        // The timeout is posted before scanning starts and is cancelled by stopScan.
        postScanTimeout();
        scanner.startScan(filters, settings, scanCallback);
        scanning = true;
    }

    /**
     * Checks BLE support, then whether the adapter is enabled, then location permission, and
     * broadcasts the first failure as a Bluetooth state. Example: supported hardware with the
     * adapter off broadcasts BLUETOOTH_OFF and returns false without checking permission.
     */
    private boolean canScan() {
        BluetoothState state;
        if (!BluetoothUtils.isBleSupported(this)) {
            logger.logDebugFor(this, "BLUETOOTH_NOT_SUPPORTED");
            state = BluetoothState.BLUETOOTH_NOT_SUPPORTED;
        } else if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            logger.logDebugFor(this, "BLUETOOTH_OFF");
            state = BluetoothState.BLUETOOTH_OFF;
        } else if (!BluetoothUtils.hasLocationPermission(this)) {
            logger.logDebugFor(this, "BLUETOOTH_LOCATION_OFF");
            state = BluetoothState.LOCATION_OFF;
        } else {
            return true;
        }
        broadcastState(state.getAction());
        return false;
    }

    private boolean isDiscovered(String deviceId) {
        synchronized (lock) {
            return discoveredAddresses.containsKey(deviceId);
        }
    }

    /**
     * Clearing the pending set here means each startScanAndConnect replaces, rather than adds to,
     * the previous request.
     */
    private void setPeripheralInfos(List<PeripheralInfo> peripheralInfos) {
        synchronized (lock) {
            pendingDeviceIds.clear();
            this.peripheralInfos = peripheralInfos;
        }
    }

    private void postScanTimeout() {
        handler.postDelayed(scanTimeoutTask, scanTimeoutMs);
    }

    /**
     * When PeripheralManager.authenticate returns false, broadcasts BLUETOOTH_CONNECT_FAILURE with
     * REASON_ATTEMPT_AUTHENTICATION_ERROR for that device.
     */
    private void authenticate(String deviceId) {
        if (!peripheralManager.authenticate(deviceId)) {
            peripheralManager.setStateAndBroadcast(
                    getApplicationContext(),
                    deviceId,
                    BluetoothState.BLUETOOTH_CONNECT_FAILURE,
                    ActionType.ACTION_TYPE_BLUETOOTH_STATE,
                    FailureReason.REASON_ATTEMPT_AUTHENTICATION_ERROR.value());
        }
    }

    /**
     * Returned from onBind so that a client in the same process can call the service directly.
     */
    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    /**
     * Local broadcasts stay inside the app process. The action type travels as its ordinal and is
     * read back with ActionType.fromOrdinal, so reordering ActionType changes what receivers see;
     * the address extra is left out when null.
     */
    private void sendDeviceBroadcast(PeripheralState state, String deviceName, String deviceAddress, ActionType actionType) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        final Intent intent = new Intent();

        intent.setAction(state.getAction());
        intent.putExtra("deviceNameKey", deviceName);
        if (deviceAddress != null) {
            intent.putExtra("deviceAddressKey", deviceAddress);
        }
        intent.putExtra("actionTypeKey", actionType.ordinal());
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Device-independent state: no name or address, and the action type is always
     * ACTION_TYPE_BLUETOOTH_STATE.
     */
    private void broadcastState(String action) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        final Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("actionTypeKey", ActionType.ACTION_TYPE_BLUETOOTH_STATE.ordinal());
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Attaches the whole ScanResult as a parcelable extra so receivers can read its advertisement
     * data themselves.
     */
    private void broadcastDeviceDiscovered(ScanResult result) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        final Intent intent = new Intent();
        intent.setAction(BluetoothState.BLUETOOTH_DEVICE_DISCOVERED.getAction());
        intent.putExtra("deviceNameKey", BluetoothDeviceUtilsKt.getDeviceName(result.getDevice()));
        intent.putExtra("deviceAddressKey", result.getDevice().getAddress());
        intent.putExtra("scan_result", result);
        intent.putExtra("actionTypeKey", ActionType.ACTION_TYPE_SCAN_RESULT.ordinal());
        localBroadcastManager.sendBroadcast(intent);
    }

    public boolean requestDisconnect(String deviceId) {
        return peripheralManager.disconnect(deviceId);
    }

    public void disconnectAll() {
        stopScan();
        peripheralManager.disconnectAll();
    }

    public String getDeviceAddress(String deviceId) {
        return peripheralManager.getDeviceInfo(deviceId);
    }

    /**
     * An UNKNOWN state for a device still pending is reported as the scan's progress:
     * BLUETOOTH_SCANNING while scanning, otherwise BLUETOOTH_SCAN_TIMEOUT.
     */
    public PeripheralState getPeripheralState(String deviceId) {
        PeripheralState state = peripheralManager.getBluetoothState(this, deviceId);
        if (state == LockState.UNKNOWN && pendingDeviceIds.contains(deviceId)) {
            return scanning ?
                    BluetoothState.BLUETOOTH_SCANNING :
                    BluetoothState.BLUETOOTH_SCAN_TIMEOUT;
        }
        return state;
    }

    public void disconnect(String deviceId) {
        peripheralManager.disconnectDevice(deviceId);
    }

    /**
     * Firmware operations here and below are supported only for LOCK_LOCKITRON and go to the
     * NordicDfuController singleton; any other type is only logged as an error.
     */
    public void registerFirmwareLogListener(DeviceType deviceType, FirmwareAdapter firmwareAdapter) {
        if (deviceType == DeviceType.LOCK_LOCKITRON) {
            NordicDfuController.INSTANCE.registerLogListener(this, firmwareAdapter);
        } else {
            logger.logErrorFor(this, "Error, unsupported device type: " + deviceType);
        }
    }

    public void registerFirmwareProgressListener(DeviceType deviceType, FirmwareListener firmwareListener) {
        if (deviceType == DeviceType.LOCK_LOCKITRON) {
            NordicDfuController.INSTANCE.registerProgressListener(this, firmwareListener);
        } else {
            logger.logErrorFor(this, "Error, unsupported device type: " + deviceType);
        }
    }

    public boolean registerLock(String deviceId,
                                String lockId,
                                String ownerToken,
                                String guestToken,
                                String serialNumber,
                                String lockUrl) {
        return peripheralManager.configureNetwork(
                deviceId, lockId, ownerToken, guestToken, serialNumber, lockUrl);
    }

    /**
     * Sorts each requested device into the first matching case: a known LOCK or UNLOCK state does
     * nothing, connected authenticates if needed, connecting waits, seen in the last scan connects
     * at once with the recorded address, and anything else is queued for scanning. Example: of two
     * devices, one already connected and one unseen, only the second gets a scan filter. A call
     * made while a scan runs is ignored entirely.
     */
    public void startScanAndConnect(List<PeripheralInfo> peripheralInfos) {
        try {
            logger.logDebugFor(this, "startScanAndConnect");
            peripheralManager.printPeripherals();
            if (!canScan()) {
                logger.logDebugFor(this, "No permission to startScanAndConnect");
                return;
            }
            if (scanning) {
                logger.logDebugFor(this, "startScanAndConnect: already scanning");
                return;
            }
            setPeripheralInfos(peripheralInfos);
            connectOnDiscover = true;
            for (PeripheralInfo peripheralInfo : peripheralInfos) {
                logger.logDebugFor(this, "___ PeripheralInfo___ " + peripheralInfo.getDeviceId() + " , " + peripheralInfo.getAddress());
                peripheralManager.createPeripheral(peripheralInfo.getDeviceId(), peripheralInfo.getDeviceType());
                peripheralManager.setPeripheralToken(peripheralInfo.getDeviceId(), peripheralInfo.getAddress());
                String deviceId = peripheralInfo.getDeviceId();
                PeripheralState state = peripheralManager.getBluetoothState(this, deviceId);
                if (state == LockState.LOCK || state == LockState.UNLOCK) {
                    logger.logDebugFor(this, deviceId + ": Device state is known: " + state + ", nothing to do.");
                } else if (peripheralManager.isConnected(deviceId)) {
                    logger.logDebugFor(this, deviceId + ": Device is already connected: " + state);
                    if (peripheralManager.shouldAuthenticate(deviceId)) {
                        logger.logDebugFor(this, deviceId + ": Device should authenticate");
                        authenticate(deviceId);
                    }
                } else if (peripheralManager.isConnecting(deviceId)) {
                    logger.logDebugFor(this, deviceId + ": Device is already connecting, nothing to do " + state);
                } else if (isDiscovered(deviceId)) {
                    // Uses the Bluetooth address recorded by the last scan instead of scanning
                    // again.
                    String addr = discoveredAddresses.get(peripheralInfo.getDeviceId());
                    logger.logDebugFor(this, deviceId + ": Device is already discovered, addr=" + addr +
                            ".connect to it." + state);
                    connectFound(
                            peripheralInfo.getDeviceType(),
                            peripheralInfo.getDeviceId(),
                            addr,
                            peripheralInfo.getAddress());
                } else {
                    logger.logDebugFor(this, "\nAdd devices to scan" + peripheralInfo.getDeviceId());
                    synchronized (lock) {
                        pendingDeviceIds.add(peripheralInfo.getDeviceId());
                    }
                }
            }
            // Starts a scan only if something was queued above.
            discoverPeripherals();
        } catch (Exception e) {
            // Exceptions, including the one thrown for a null list, are logged at debug level and
            // not rethrown.
            logger.logDebugFor(this, Log.getStackTraceString(e));
        }
    }

    public boolean startEncryptedCommand(EncryptedCommand encryptedCommand) {
        return peripheralManager.startEncryptedPipeCommand(
                encryptedCommand.getId(), encryptedCommand);
    }

    /**
     * Discovery scan: results are broadcast instead of connected. Each supported type has its own
     * service UUID and timeout, e.g. TEND_CAMERA scans for 20000 ms; for any other type no filter
     * is built and no scan starts, though connectOnDiscover has already been set to false.
     */
    public void startScanForType(DeviceType deviceType) {
        try {
            if (!canScan()) {
                logger.logDebugFor(this, "Error in startScanningForAll");
                return;
            }
            if (scanning) {
                return;
            }
            connectOnDiscover = false;
            ArrayList<ScanFilter> filters = new ArrayList<>();
            if (deviceType == DeviceType.LOCK_LOCKITRON) {
                ScanFilter filter = new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("A1A51A18-7B77-47D2-91DB-34A48DCD3DE9")).build();
                filters.add(filter);
                scanTimeoutMs = 15000;
            } else if (deviceType == DeviceType.TEND_CAMERA) {
                ScanFilter filter = new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("00001888-0000-1000-8000-00805f9b34fb")).build();
                filters.add(filter);
                scanTimeoutMs = 20000;
            } else if (deviceType == DeviceType.CHUB) {
                ScanFilter filter = new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("26d91a37-c279-4d0f-96a1-532ce41ce0f6")).build();
                filters.add(filter);
                scanTimeoutMs = 10000;
            }
            if (!filters.isEmpty()) {
                startScan(filters);
            }
        } catch (Exception e) {
            logger.logDebugFor(this, Log.getStackTraceString(e));
        }
    }

    /**
     * Does nothing unless a scan is running; clears the flag and cancels the pending timeout
     * before stopping the scanner.
     */
    public void stopScan() {
        if (scanning) {
            scanning = false;
            handler.removeCallbacks(scanTimeoutTask);
            scanner.stopScan(scanCallback);
        }
    }

    public void unregisterFirmwareLogListener(DeviceType deviceType) {
        if (deviceType == DeviceType.LOCK_LOCKITRON) {
            NordicDfuController.INSTANCE.unregisterLogListener(this);
        } else {
            logger.logErrorFor(this, "Error, unsupported device type: " + deviceType);
        }
    }

    public void unregisterFirmwareProgressListener(DeviceType deviceType) {
        if (deviceType == DeviceType.LOCK_LOCKITRON) {
            NordicDfuController.INSTANCE.unregisterProgressListener(this);
        } else {
            logger.logErrorFor(this, "Error, unsupported device type: " + deviceType);
        }
    }

    public void writeFirmwareData(DeviceType deviceType, String deviceId, FirmwareFile firmwareFile) {
        if (deviceType == DeviceType.LOCK_LOCKITRON) {
            // firmwareFile must be a FirmwareConfig, otherwise the cast throws ClassCastException.
            NordicDfuController.INSTANCE.startDfu(deviceId, (FirmwareConfig) firmwareFile);
        } else {
            logger.logErrorFor(this, "Error, unsupported device type: " + deviceType);
        }
    }

    public void abortFirmwareUpdate(DeviceType deviceType) {
        if (deviceType == DeviceType.LOCK_LOCKITRON) {
            NordicDfuController.INSTANCE.abortDfu(this);
        } else {
            logger.logErrorFor(this, "Error, unsupported device type: " + deviceType);
        }
    }

    public void forgetPeripheral(String deviceId) {
        peripheralManager.stopDevice(deviceId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        logger.logDebugFor(this, "**** onCreate ******");
        // Initialisation runs only while the adapter is unset; requireNonNull throws if the system
        // offers no BluetoothManager.
        if (bluetoothAdapter == null) {
            final BluetoothManager bluetoothManager =
                    (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            Objects.requireNonNull(bluetoothManager);
            bluetoothAdapter = bluetoothManager.getAdapter();
            scanner = BluetoothLeScannerCompat.getScanner();
            peripheralManager = PeripheralManager.getInstance();
            AppContext.instance.setContext(getApplicationContext());
            // The receiver registered here is unregistered in onDestroy.
            registerReceiver(bluetoothStateReceiver, new IntentFilter(android.bluetooth.BluetoothAdapter.ACTION_STATE_CHANGED));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logger.logDebugFor(this, "***** onDestroy ******");
        // Disconnects before unregistering and clearing, so peripherals are shut down while the
        // manager still holds them.
        disconnectAll();
        unregisterReceiver(bluetoothStateReceiver);
        peripheralManager.clearPeripherals();
        pendingDeviceIds.clear();
    }

    public boolean actuate(String deviceId, PeripheralState state) {
        return peripheralManager.actuate(deviceId, state);
    }

    public boolean cancelEncryptedCommand(String deviceId, int reasonCode) {
        return peripheralManager.cancelEncryptedCommand(deviceId, reasonCode);
    }

    public void clearPeripheral(String deviceId) {
        peripheralManager.closeDevice(deviceId);
    }

    public boolean connectIfEnabled(DeviceType deviceType,
                                    String deviceId,
                                    String addr,
                                    String peripheralAddr,
                                    boolean authenticate) {
        // Holds `lock` across the capability check and the connect; it does not check `scanning`,
        // connects without scanning, and hands `authenticate` to connect as its autoConnect flag.
        synchronized (lock) {
            if (!canScan()) {
                return false;
            }
            return connect(deviceType, deviceId, addr, peripheralAddr, authenticate);
        }
    }

    public boolean continueEncryptedCommand(EncryptedCommand encryptedCommand) {
        return peripheralManager.continueEncryptedCommand(
                encryptedCommand.getId(), encryptedCommand);
    }
}
