/*
 * Runs as a bound Android service that scans for Bluetooth LE locks by name and opens connections
 * to them. A client calls startScanAndConnect with lock records. Locks that already have a
 * connection are reconnected at once, and the rest become pending and each gets a device-name
 * filter in a low-latency scan. Each name's first scan result is recorded and, on the service's
 * handler, reported and connected with the token of the matching pending record. Scanning stops
 * when every pending lock has been seen or when a 10-second timeout fires, and the timeout reports
 * the locks still missing. Readiness failures go out as local broadcasts and lock statuses go
 * through LockManager.
 */
package com.veldetro.drop.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.veldetro.drop.bluetooth.logging.Logger;
import com.veldetro.drop.bluetooth.model.LockRecord;
import com.veldetro.drop.bluetooth.model.LockStatus;
import com.veldetro.drop.bluetooth.util.BluetoothSupport;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BleService extends Service {
    private final LocalBinder binder = new LocalBinder();
    private BluetoothAdapter adapter;
    /**
     * Guards start and stop: stopScan does nothing unless a scan is running, and
     * startScanAndConnect does nothing while one is.
     */
    private boolean scanning = false;
    private BluetoothLeScanner scanner;
    /**
     * Becomes true once startScanAndConnect has obtained a scanner, and discovered devices are
     * only connected while it is true.
     */
    private boolean scannerReady;

    private final Handler handler = new Handler();
    /**
     * Keyed by the advertised device name. A key means the name has already been handled this
     * round, so pending names are removed when a round starts to let them be handled again.
     */
    private final ConcurrentHashMap<String, LockRecord> discoveredLocks = new ConcurrentHashMap<>();
    /**
     * Holds one connection per lock name, which is reused by later scans and by actuate.
     */
    private final ConcurrentHashMap<String, LockConnection> connections = new ConcurrentHashMap<>();
    /**
     * Holds the locks of the current round that had no connection, replaced on each start. Tokens
     * are looked up here through findStatus.
     */
    private final Set<LockRecord> pendingLocks = new HashSet<>();

    private boolean autoConnect = true;

    private final Runnable scanTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // Stops the scan first so no further results arrive, then reports a timeout only for
            // pending locks that were never seen.
            stopScan();
            for (LockRecord lock : pendingLocks) {
                if (discoveredLocks.containsKey(lock.getName())) {
                    continue;
                }
                notifyLockStatus(lock.getName(), LockStatus.BLUETOOTH_SCAN_TIMEOUT);
            }
        }
    };

    // When Bluetooth is turned off, forget all connections and discovered locks
    private final BroadcastReceiver adapterStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int state = adapter.getState();
                // Only the off state clears both maps, so the next startScanAndConnect treats
                // every requested lock as unconnected and pending again.
                if (state == BluetoothAdapter.STATE_OFF) {
                    connections.clear();
                    discoveredLocks.clear();
                }

            }
        }
    };

    // Records each newly seen lock once and connects to it if it is pending
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            super.onScanResult(callbackType, result);
            String name = result.getDevice().getName();

            // A device advertises repeatedly, so only the first result for a name creates a record
            // and triggers handleDiscovery. The record's token is null when no pending lock
            // matches the name.
            if (!discoveredLocks.containsKey(name)) {
                LockRecord discovered = new LockRecord(name, findStatus(name));
                discoveredLocks.put(name, discovered);
                handleDiscovery(result);
            }
        }

        private void handleDiscovery(final ScanResult result) {
            Logger.log(Logger.LogLevel.DEBUG, "New LE Device: " + result.getDevice().getName());
            // Posting to the handler runs the connect and stop steps in order with the timeout
            // task on the same thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    final String name = result.getDevice().getName();
                    final String address = result.getDevice().getAddress();

                    notifyLockStatus(name, LockStatus.BLUETOOTH_DEVICE_DISCOVERED);

                    if (scannerReady) {
                        String token = findStatus(name);
                        // A null token means no pending lock matches this name case-insensitively,
                        // so the device is reported but not connected.
                        if (token != null) {
                            connectLock(name, address, findStatus(name));
                        }
                        // Stopping early also cancels the pending timeout, so found locks never
                        // get a timeout status.
                        if (allLocksDiscovered()) {
                            stopScan();
                        }
                    }
                }
            });
        }
    };

    private void startScan(ArrayList<ScanFilter> filters) {
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setReportDelay(0)
                .build();

        // The timeout is posted before scanning begins, and stopScan removes it.
        scheduleScanTimeout();
        scanner.startScan(filters, settings, scanCallback);
        scanning = true;
    }

    /**
     * Matches ignoring case and returns the first match's token, for example "LOCK-01" against a
     * pending "lock-01". It returns null when nothing matches.
     */
    private String findStatus(String name) {
        for (LockRecord lockRecord : pendingLocks) {
            if (name.equalsIgnoreCase(lockRecord.getName())) {
                return lockRecord.getToken();
            }
        }
        return null;
    }

    private void notifyLockStatus(String name, LockStatus status) {
        LockManager.getInstance().sendStatus(getApplicationContext(), name, status);
    }

    private void broadcastAction(String action) {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        Intent intent = new Intent();
        intent.setAction(action);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Checks run in order and only the first failure is broadcast. On a device without support,
     * only BLUETOOTH_NOT_SUPPORTED is sent even if location is also off.
     */
    private boolean checkBluetoothReady() {
        LockStatus status;

        if (!BluetoothSupport.isSupported(this)) {
            Logger.log(Logger.LogLevel.ERROR, "BLUETOOTH_NOT_SUPPORTED");
            status = LockStatus.BLUETOOTH_NOT_SUPPORTED;
        } else if (adapter == null || !adapter.isEnabled()) {
            Logger.log(Logger.LogLevel.ERROR, "BLUETOOTH_OFF");
            status = LockStatus.BLUETOOTH_OFF;
        } else if (!BluetoothSupport.isLocationEnabled(this)) {
            Logger.log(Logger.LogLevel.ERROR, "BLUETOOTH_LOCATION_OFF");
            status = LockStatus.LOCATION_OFF;
        } else {
            return true;
        }
        broadcastAction(status.getAction());

        return false;
    }

    private void scheduleScanTimeout() {
        // Schedule a task to stop the scan after a timeout period.
        handler.postDelayed(scanTimeoutTask, 10000L);
    }

    /**
     * Returns true when pendingLocks is empty, because the loop then has nothing to reject.
     */
    private boolean allLocksDiscovered() {
        for (LockRecord lock : pendingLocks) {
            if (!discoveredLocks.containsKey(lock.getName())) {
                return false;
            }
        }
        return true;
    }

    public LockStatus getLockStatus(String lockName) {
        LockStatus status = LockManager.getInstance().getStatus(lockName);
        // A lock LockManager has no status for is reported as LOCK_UNKNOWN instead of null.
        if (status == null) {
            status = LockStatus.LOCK_UNKNOWN;
        }
        return status;
    }

    public class LocalBinder extends Binder {
        public BleService getService() {
            return BleService.this;
        }
    }

    public void disconnectAll() {
        // The scan is stopped before clearing so new results cannot add connections during
        // teardown.
        stopScan();

        for (LockConnection connection : connections.values()) {
            connection.disconnect();
        }
        connections.clear();
        discoveredLocks.clear();
    }

    public void actuate(String lock, LockStatus command) {
        // The lock argument is a name key of connections, so only locks connected through this
        // service can be actuated, and others are logged.
        LockConnection connection = connections.get(lock);
        if (connection != null) {
            connection.actuate(command);
        } else {
            Logger.log(Logger.LogLevel.ERROR, "Cannot actuate, there is no active connection to this lock");
        }
    }

    public void connectLock(String name, String address, String token) {
        LockRecord discoveredLockRecord = discoveredLocks.get(name);
        // Locks not yet seen by a scan are ignored without any status. A seen lock reuses its
        // existing connection or gets a new one that is stored under its name.
        if (discoveredLockRecord != null) {
            LockConnection connection;
            if (connections.containsKey(name)) {
                connection = connections.get(name);
            } else {
                connection = new LockConnection(this, address);
                connections.put(name, connection);
            }
            connection.connect(autoConnect, token);
        }
    }

    public void startScanAndConnect(List<LockRecord> locks) {
        if (checkBluetoothReady()) {
            if (!scanning) {
                // Throws NullPointerException if the adapter returns no scanner.
                scanner = Objects.requireNonNull(adapter.getBluetoothLeScanner());
                scannerReady = true;

                pendingLocks.clear();
                ArrayList<ScanFilter> filters = new ArrayList<>();
                for (LockRecord lock : locks) {
                    LockConnection connection = connections.get(lock.getName());
                    if (connection == null) {
                        Logger.log(Logger.LogLevel.DEBUG, "Lock " + lock.getName() + "is not connected.");
                        pendingLocks.add(lock);
                        // Forgetting the earlier discovery lets the scan callback handle this lock
                        // again in the new round.
                        discoveredLocks.remove(lock.getName());
                        filters.add(new ScanFilter.Builder()
                                .setDeviceName(lock.getName())
                                .build());
                        notifyLockStatus(lock.getName(), LockStatus.BLUETOOTH_SCANNING);
                    } else {
                        Logger.log(Logger.LogLevel.DEBUG, "Lock " + lock.getName() + "is in connected state.");
                        connection.connect(autoConnect, lock.getToken());
                    }
                }
                // When every lock already has a connection, no scan or timeout is started.
                if (!pendingLocks.isEmpty()) {
                    startScan(filters);
                }
            }
        } else {
            Logger.log(Logger.LogLevel.ERROR, "Error in startScanAndConnect");
        }
    }

    public void stopScan() {
        if (scanning) {
            scanning = false;
            // The timeout is removed so it cannot fire and report timeouts after a manual stop.
            handler.removeCallbacks(scanTimeoutTask);
            scanner.stopScan(scanCallback);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The adapter and the state receiver are set up together once, and the receiver is paired
        // with the unregister call in onDestroy.
        if (adapter == null) {
            final BluetoothManager manager = (BluetoothManager) this.
                    getSystemService(Context.BLUETOOTH_SERVICE);
            adapter = Objects.requireNonNull(manager).getAdapter();
            registerReceiver(adapterStateReceiver,
                    new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered before disconnecting, so a state change during teardown
        // cannot clear maps while connections are being closed.
        unregisterReceiver(adapterStateReceiver);
        disconnectAll();
    }
}
