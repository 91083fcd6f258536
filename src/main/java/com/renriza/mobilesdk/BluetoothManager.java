/*
 * Drives one Bluetooth LE peripheral for the SDK: scanning for it, bonding, opening a GATT
 * connection, discovering its service and subscribing to notifications, then exchanging text
 * commands. Each command is cut into 10-character chunks. The first chunk is written directly, and
 * each write callback sends the next one. Notification chunks collect in a buffer until one
 * contains a NUL; the JSON is then parsed and routed to the command listener through the
 * main-looper handler. The shared instance must be set up with init before scanning or connecting,
 * and a single busy flag gates both scans and commands.
 */
package com.renriza.mobilesdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelUuid;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class BluetoothManager {
    private static final String TAG = BluetoothManager.class.getName();

    /**
     * Below Lollipop a scan result is accepted only when its raw scan record, read as text,
     * contains this key; newer versions filter by service UUID instead.
     */
    private static final String SCAN_RECORD_KEY = "tend";
    /**
     * This service and the characteristic below are used for the scan filter, for command writes
     * and for response notifications.
     */
    private static final UUID UUID_SERVICE = UUID.fromString("00001888-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_CHARACTERISTIC = UUID.fromString("00008888-0000-1000-8000-00805f9b34fb");
    /**
     * Maximum characters per characteristic write; a 25-character command goes out as chunks of
     * 10, 10 and 5.
     */
    private static final int CMD_UNIT_SIZE = 10;

    /**
     * Result callback for one command. onSucceeded receives the response's body as JSON text when
     * statusCode is 200; onFailed receives the status code, or 408 on timeout, or -1 on a parse
     * error or a rejected write.
     */
    interface BluetoothCommandListener<T> {
        void onSucceeded(T successData);

        void onFailed(int statusCode, ErrorResponse error);
    }

    /**
     * onDeviceFound is posted to the handler once per matching result. onScanFinished is called
     * only when a timed scan stops itself.
     */
    public interface ScanListener {
        void onDeviceFound(BluetoothDevice device);

        void onScanFinished();
    }

    /**
     * A connection is reported as connected only after services are discovered and notifications
     * are enabled; it is reported as disconnected on link loss or when discovery fails.
     */
    public interface ConnectionListener {
        void onStatusChange(int status, int newState);
    }

    /**
     * Service discovery with one retry. It is first run 3 s after the link connects. On the first
     * run attemptTimes goes from 1 to 2 and the task reposts itself after 5 s; on the second run 2
     * < 2 fails, so GATT_FAILURE/disconnected is reported. onServicesDiscovered removes the
     * pending repost as soon as any result arrives.
     */
    class DiscoverServicesTimeoutTask implements Runnable {

        private int attemptTimes;
        private BluetoothGatt gatt;

        DiscoverServicesTimeoutTask(BluetoothGatt gatt) {
            this.gatt = gatt;
            this.attemptTimes = 1;
        }

        @Override
        public void run() {
            boolean result = gatt.discoverServices();
            LogUtils.println(TAG, "----- Attempting to start service discovery: " + result);

            if (attemptTimes++ < 2) {
                if (mHandler != null) {
                    mHandler.postDelayed(this, 5000);
                }
            } else {
                if (mConnectionListener != null) {
                    mConnectionListener.onStatusChange(BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_DISCONNECTED);
                }
            }
        }
    }

    /**
     * Follows bond-state broadcasts for the device being paired. When the bond completes it
     * unregisters and opens GATT after 1 s; when the bond drops to none it unregisters and calls
     * pair again, which registers a fresh receiver.
     */
    private class BlePairingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final Bundle bundle = intent.getExtras();
            if (null != bundle) {
                final BluetoothDevice device = bundle.getParcelable(BluetoothDevice.EXTRA_DEVICE);
                final int bondState = bundle.getInt(BluetoothDevice.EXTRA_BOND_STATE);

                LogUtils.println("----- BlePairingReceiver: device = " + device.toString() + ";   bondState = " + bondState);

                // Broadcasts for any other device are ignored, so the receiver stays registered
                // until its own device changes state.
                if (mDevice == null || !mDevice.getAddress().equals(device.getAddress())) {
                    return;
                } else {
                    if (bondState == BluetoothDevice.BOND_BONDED) {
                        LogUtils.println("----- BlePairingReceiver: " + "paired! going to connect...");
                        // Unregistering first keeps later bond changes from starting a second
                        // connection.
                        context.unregisterReceiver(this);

                        if (mHandler != null) {
                            mHandler.postDelayed(() -> connectGatt(context, device), 1000);
                        }
                    } else if (bondState == BluetoothDevice.BOND_NONE) {
                        context.unregisterReceiver(this);
                        LogUtils.println("----- BlePairingReceiver: " + "Going to re-pair...");
                        pair(context, device);
                    }
                }
            }
        }
    };

    // Managed by singleton pattern
    private static BluetoothManager mManager = null;

    /**
     * Guards only the read of mDevice in reconnect.
     */
    private final Object syncObj = new Object();

    private Context mContext = null;
    private Handler mHandler;
    private BluetoothDevice mDevice = null;

    private BluetoothManager.ScanListener mScanListener;
    private BluetoothManager.ConnectionListener mConnectionListener;
    private BluetoothCommandListener mCommandListener;
    private android.bluetooth.BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothAdapter.LeScanCallback mLeScanCallback;
    private ScanCallback mScanCallback;
    private BluetoothGatt mGatt = null;
    private BluetoothGattCallback mGattCallBack;

    /**
     * Set to the raw new state on every connection callback and reset by disconnectGatt, so it
     * reflects the link itself, not whether services are ready.
     */
    private int mConnectionStatus = BluetoothProfile.STATE_DISCONNECTED;

    /**
     * True while a scan or a command is running. It is cleared by stopScan, by a completed
     * response, by the timeout, by a rejected write and by disconnectGatt. A new command is
     * refused while it is set.
     */
    private boolean mIsBusy;

    /**
     * Chunks of the current command still to be written; the head is the chunk in flight and is
     * removed once its write completes.
     */
    private Queue<String> mCommandQueue;
    /**
     * Collects notification text for the current command; sendBluetoothCommand replaces it for
     * each new command.
     */
    private StringBuilder mResponse;

    /**
     * Runs the response timeout on its own thread, so the timeout task posts its failure back
     * through mHandler.
     */
    private final ScheduledExecutorService mCommandResponseExecutorService = Executors
            .newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> mCommandResponseScheduledFuture;

    /**
     * Fires when no NUL-terminated response arrives in time: clears the busy flag and reports 408
     * on the handler thread.
     */
    private Runnable mCommandResponseTimeoutTask = () -> {
        mIsBusy = false;

        if (mHandler != null) {
            ErrorResponse error = createErrorResponse("responseTimedOut", "Response timed out.");
            mHandler.post(() -> mCommandListener.onFailed(408, error));
        }
    };

    /**
     * Builds the scan and GATT callbacks once. They read fields that init sets, such as the
     * handler and the queue, so init must run before any scan or connection.
     */
    private BluetoothManager() {
        mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                // Validate if the found device is correct
                boolean isActive = false;
                String record = new String(scanRecord);
                // On Lollipop and later every result passes; this legacy callback is only started
                // below Lollipop.
                isActive = (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) ? (record != null && record.contains(SCAN_RECORD_KEY)) : true;

                if (isActive) {
                    if (mScanListener != null) {
                        mHandler.post(() -> mScanListener.onDeviceFound(device));
                    }
                }
            }
        };

        // GATT callbacks arrive off the main thread; anything meant for listeners is posted to
        // mHandler.
        mGattCallBack = new BluetoothGattCallback() {
            // Kept so onServicesDiscovered can cancel the pending discovery retries.
            private DiscoverServicesTimeoutTask discoverServicesTimeoutTask;

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                byte[] data = characteristic.getValue();
                String str = new String(data);
                LogUtils.println(TAG, "----- onCharacteristicChanged: " + str);

                // Chunks are joined until one contains NUL. For example, "{\"statusCode\":200,"
                // and "\"body\":{}}\0" join, and the NUL is stripped before parsing.
                mResponse.append(str);
                if (str.contains("\0") && mCommandListener != null) {
                    try {
                        // Cancelling the timeout here stops a late 408 from following a real
                        // response.
                        mCommandResponseScheduledFuture.cancel(true);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    mIsBusy = false;

                    String response = mResponse.toString().replace("\0", "");

                    try {
                        // The response must be an object with statusCode and body. body is passed
                        // on as JSON text, so a string body keeps its quotes. A missing field or
                        // invalid JSON falls into the catch, which reports -1 with
                        // "ble_parse_error".
                        JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                        int statusCode = jsonObject.get("statusCode").getAsInt();
                        String body = jsonObject.get("body").toString();
                        if (statusCode == 200) {
                            mHandler.post(() -> mCommandListener.onSucceeded(body));
                        } else {
                            ErrorResponse error = GsonUtils.getGson().fromJson(body, ErrorResponse.class);
                            mHandler.post(() -> mCommandListener.onFailed(statusCode, error));
                        }
                    } catch (Exception ex) {
                        LogUtils.println("----- " + ex.toString());
                        ex.printStackTrace();

                        mHandler.post(() -> {
                            ErrorResponse error = createErrorResponse("ble_parse_error");
                            mCommandListener.onFailed(-1, error);
                        });
                    }
                }
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicRead(gatt, characteristic, status);
                byte[] data = characteristic.getValue();
                String str = new String(data);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicWrite(gatt, characteristic, status);

                // The head is the chunk whose write just finished; removing it makes the next
                // chunk the head.
                mCommandQueue.remove();

                if (mCommandQueue.size() > 0) {
                    String str = mCommandQueue.element();
                    // NUL is appended to a chunk sent from here when it is the only one left. For
                    // 25 characters, the queue is [10,10,5]; after the first write it is [10,5]
                    // and the chunk is sent plain; after the next write it is [5] and the chunk is
                    // sent with NUL.
                    if (mCommandQueue.size() == 1) {
                        str += "\0";
                    }

                    sendString(str);
                }
            }

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                LogUtils.println(TAG, "----- onConnectionStateChange: status - "
                        + status + ";   newState - " + newState);

                mConnectionStatus = newState;

                if (status == BluetoothGatt.GATT_SUCCESS) {
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        // Discovery is not started here; the task starts it after 3 s and retries
                        // once.
                        discoverServicesTimeoutTask = new DiscoverServicesTimeoutTask(gatt);

                        if (mHandler == null) {
                            return;
                        }

                        mHandler.postDelayed(discoverServicesTimeoutTask, 3000);
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        LogUtils.println(TAG, "----- Device disconnected.");
                        // disconnect() also tears down mGatt, removes the bond and clears mDevice
                        // before the listener hears about it.
                        gatt.close();
                        disconnect();

                        if (mConnectionListener != null) {
                            mHandler.post(() -> mConnectionListener.onStatusChange(status, BluetoothProfile.STATE_DISCONNECTED));
                        }
                    }
                } else {
                    LogUtils.println(TAG, "----- Device connection error.");
                    // The device is captured before disconnect() clears mDevice. Any non-success
                    // status tears the link down and reconnects to the same device after 1 s,
                    // which goes through bonding again.
                    final BluetoothDevice device = mDevice;
                    gatt.close();
                    disconnect();

                    if (mHandler == null) {
                        return;
                    }

                    mHandler.postDelayed(() -> connect(mContext, device), 1000);
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                LogUtils.println(TAG, "----- onServicesDiscovered: status - " + status);

                if (mHandler != null) mHandler.removeCallbacks(discoverServicesTimeoutTask);

                final int newState;
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // Subscribe to the notification
                    BluetoothGattCharacteristic characteristic = getCharacteristicFromGatt(gatt);
                    // Notifications are enabled for the command characteristic, and only after
                    // this is the listener told CONNECTED.
                    gatt.setCharacteristicNotification(characteristic, true);

                    newState = BluetoothProfile.STATE_CONNECTED;
                } else {
                    newState = BluetoothProfile.STATE_DISCONNECTED;
                }

                if (mConnectionListener != null) {
                    mHandler.post(() -> mConnectionListener.onStatusChange(status, newState));
                }
            }
        };
    }

    /**
     * Closes any earlier GATT first, then stores the context and device used by later reconnects
     * and opens a non-autoConnect GATT link.
     */
    private void connectGatt(Context context, BluetoothDevice device) {
        if (mGatt != null) disconnectGatt();

        mContext = context;
        mDevice = device;

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            mGatt = device.connectGatt(context, false, mGattCallBack);
        } else {
            mGatt = device.connectGatt(context, false, mGattCallBack);
        }
    }

    /**
     * This overload leaves the error code unset.
     */
    private ErrorResponse createErrorResponse(String description) {
        return createErrorResponse(null, description);
    }

    /**
     * Wraps a single Error in the errors list; the code is set only when it is non-empty.
     */
    private ErrorResponse createErrorResponse(String code, String description) {
        ErrorResponse errorResponse = new ErrorResponse();
        List<Error> errors = new ArrayList<>();
        Error error = new Error();
        if (code != null && !code.isEmpty()) error.setCode(code);
        error.setDescription(description);
        errors.add(error);
        errorResponse.setErrors(errors);

        return errorResponse;
    }

    /**
     * Teardown steps that throw are caught. The finally block always resets the connection state,
     * cancels the timeout and clears the busy flag, even when mGatt could not be released.
     */
    private void disconnectGatt() {
        try {
            mGatt.disconnect();
            mGatt.close();
            mGatt = null;

            LogUtils.println("----- Bluetooth disconnected!");
        } catch (Exception ex) {
            LogUtils.println(TAG, "----- Bluetooth device disconnect exception: " + ex.getMessage());
        } finally {
            mConnectionStatus = BluetoothProfile.STATE_DISCONNECTED;
            try {
                mCommandResponseScheduledFuture.cancel(false);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            mIsBusy = false;

            printConnectedDevices();
        }
    }

    /**
     * Splits a command into CMD_UNIT_SIZE pieces; Math.min trims the last one. For example,
     * "ABCDEFGHIJKLMNOPQRSTUVWXY" becomes "ABCDEFGHIJ", "KLMNOPQRST" and "UVWXY".
     */
    private void generateCommandQueue(String command) {
        mCommandQueue.clear();

        int index = 0;
        int size = CMD_UNIT_SIZE;

        while (index < command.length()) {
            String buff = command.substring(index, Math.min(index + size, command.length()));
            mCommandQueue.add(buff);

            index += size;
        }
    }

    /**
     * Returns null when the service is absent or gatt is null, because the resulting
     * NullPointerException is swallowed.
     */
    private BluetoothGattCharacteristic getCharacteristicFromGatt(BluetoothGatt gatt) {
        try {
            LogUtils.println("----- getCharacteristicFromGatt: " + UUID_SERVICE.toString());
            BluetoothGattService mGattService = gatt.getService(UUID_SERVICE);

            return mGattService.getCharacteristic(UUID_CHARACTERISTIC);
        } catch (NullPointerException ex) {
        }

        return null;
    }

    /**
     * Created lazily on first call; every caller shares this one instance and its state.
     */
    public static BluetoothManager getInstance() {
        if (mManager == null) {
            mManager = new BluetoothManager();
        }

        return mManager;
    }

    /**
     * Registers the bond receiver, then starts bonding in finally so the attempt happens even if
     * registration threw. On 21 and later, an unbonded device calls createBond, a bonded device
     * just unregisters, and a device that is still bonding leaves the receiver waiting.
     */
    private void pair(Context context, BluetoothDevice device) {
        if (context == null || device == null) return;

        mDevice = device;

        boolean result = false;

        BlePairingReceiver pairingReceiver = new BlePairingReceiver();

        try {
            context.registerReceiver(pairingReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
        } catch (Exception ex) {
            LogUtils.println("Failed to register BlePairingReceiver - \n" + ex.getMessage());
        } finally {
            if (Build.VERSION.SDK_INT >= 21) {
                if (BluetoothDevice.BOND_NONE == device.getBondState()) {
                    result = device.createBond();
                } else if (BluetoothDevice.BOND_BONDED == device.getBondState()) {
                    context.unregisterReceiver(pairingReceiver);
                }
            } else {
                // Below 21, createBond is called by reflection, and any other bond state unpairs
                // the device instead.
                if (BluetoothDevice.BOND_NONE == device.getBondState()) {
                    try {
                        Method create = device.getClass().getMethod("createBond");
                        Object reflectionResult =  create.invoke(device);

                        if (reflectionResult instanceof Boolean) {
                            result = (Boolean) reflectionResult;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    unpair(device);
                }
            }

            LogUtils.println("BLEManager", "----- createBond() returned => " + result);
        }
    }

    /**
     * Only logs the devices that are connected at the GATT level.
     */
    private void printConnectedDevices() {
        if (mBluetoothManager == null) return;

        List<BluetoothDevice> connectedDevices = mBluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
        for (BluetoothDevice device : connectedDevices) {
            LogUtils.println(String.format("<ConnectedDevice> %1$s, %2$s", device.getName(), device.getAddress()));
        }
        LogUtils.println("[Coneected] " + connectedDevices.size() + " devices");
    }

    /**
     * Writes one chunk, and its completion continues the queue in onCharacteristicWrite. A missing
     * characteristic is only logged, so the timeout later reports 408. A rejected write reports -1
     * at once on the caller's thread.
     */
    private void sendString(String str) {
        BluetoothGattCharacteristic characteristic = getCharacteristicFromGatt(mGatt);

        if (characteristic == null) {
            LogUtils.println(Log.ERROR, TAG, "Characteristic is null. Unable to send command " + str + ".");
        } else {
            characteristic.setValue(str);

            boolean encoded = mGatt.writeCharacteristic(characteristic);
            if (encoded) {
                LogUtils.println(TAG, "----- sent command: " + str);
            } else {
                LogUtils.println(TAG, "----- sent command: failed!");
                if (mCommandResponseScheduledFuture != null) mCommandResponseScheduledFuture.cancel(false);
                mIsBusy = false;
                ErrorResponse error = createErrorResponse("ble_command_blocked");
                mCommandListener.onFailed(-1, error);
            }
        }
    }

    /**
     * A period of zero or less means no automatic stop. The delayed stop does nothing if the busy
     * flag was already cleared, for example by a manual stopScan.
     */
    private void setStopScanPeriod(long scanPeriod) {
        if (scanPeriod <= 0) {
            return;
        }

        mHandler.postDelayed(() -> {
            if (mIsBusy == false) return;

            stopScan();

            if (mScanListener != null) mScanListener.onScanFinished();
        }, scanPeriod);
    }

    /**
     * The busy flag is set before the scan starts. If the adapter is off on Lollipop and later,
     * the flag is cleared and the method returns without any listener call.
     */
    private void startScan(long scanPeriod, BluetoothManager.ScanListener listener) {
        mScanListener = listener;

        setStopScanPeriod(scanPeriod);

        mIsBusy = true;

        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (isEnabled() == false) {
                mIsBusy = false;
                return;
            }

            BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();

            ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            ArrayList<ScanFilter> filters = new ArrayList<>();
            UUID serviceID = UUID_SERVICE;

            filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(serviceID)).build());

            // A new callback is made for each scan; stopScan stops whichever one is current.
            mScanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);

                    if (result == null) return;

                    if (mScanListener != null) {
                        mHandler.post(() -> mScanListener.onDeviceFound(result.getDevice()));
                    }
                }
            };

            scanner.startScan(filters, settings, mScanCallback);
        }
    }

    /**
     * Uses hidden methods by reflection: a bond in progress is cancelled and an existing bond is
     * removed. Any failure is only printed.
     */
    private void unpair(final BluetoothDevice device) {
        if (device == null) {
            return;
        }
        try {
            Method m = null;
            if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                return;
            } else if (device.getBondState() == BluetoothDevice.BOND_BONDING) {
                m = device.getClass().getMethod("cancelBondProcess");
            } else if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                m = device.getClass().getMethod("removeBond");
            }


            if (m != null) {
                m.invoke(device);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always re-bonds. A bonded device is unpaired and pairing runs 1 s later, but only if init
     * supplied a handler. The GATT link opens later from BlePairingReceiver once the bond
     * completes.
     */
    public void connect(Context context, BluetoothDevice device) {
        if (context == null || device == null) return;

        final int pairState = device.getBondState();
        LogUtils.println("----- pairState: " + pairState);

        if (pairState == BluetoothDevice.BOND_BONDED) {
            LogUtils.println("----- connect: ble device is paired already. unpair first then re-pair...");

            unpair(device);

            if (mHandler != null) {
                mHandler.postDelayed(() -> pair(context, device), 1000);
            }
        } else {
            pair(context, device);
        }
    }

    /**
     * Besides closing GATT, this removes the bond and forgets the device, so the next connect
     * pairs from scratch.
     */
    public void disconnect() {
        disconnectGatt();

        try {
            if (mDevice != null) {
                unpair(mDevice);

                mDevice = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    /**
     * Binds the handler to the main looper, so listener callbacks run there, and creates the
     * command queue. It returns false only for a null context; the adapter stays null if the
     * Bluetooth service is unavailable, which makes isEnabled false.
     */
    public boolean init(Context context) {
        if (context != null) {
            mHandler = new Handler(context.getMainLooper());

            mBluetoothManager = (android.bluetooth.BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

            printConnectedDevices();

            if (mBluetoothManager != null) {
                mBluetoothAdapter = mBluetoothManager.getAdapter();
            }

            mCommandQueue = new LinkedList<>();

            return true;
        }

        return false;
    }

    /**
     * Becomes true at link connect, before service discovery finishes.
     */
    public boolean isConnectedToDevice() {
        return (mConnectionStatus == BluetoothProfile.STATE_CONNECTED);
    }

    public boolean isEnabled() {
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    public boolean isSupportBLE(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * Captures the old name, tears the connection down and scans without a time limit. It connects
     * to the first device whose name matches; a null name throws, and that is caught and logged.
     */
    public void reconnect(final Context context) {
        // Get old device name
        String oldDeviceName;
        synchronized (syncObj) {
            if (mDevice == null) {
                return;
            }

            oldDeviceName = mDevice.getName();
        }

        disconnect();

        startScan(new BluetoothManager.ScanListener() {
            @Override
            public void onDeviceFound(BluetoothDevice device) {
                try {
                    if (device.getName().equals(oldDeviceName)) {
                        stopScan();

                        mDevice = device;
                        connect(context, mDevice);
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "Reconnection - unable to compare devices.");
                    ex.printStackTrace();
                }
            }

            @Override
            public void onScanFinished() {

            }
        });
    }

    /**
     * Uses a 10-second response timeout.
     */
    void sendBluetoothCommand(String str, BluetoothCommandListener listener) {
        sendBluetoothCommand(str, listener, 10);
    }

    /**
     * A busy state or a missing GATT is only logged, and the listener is never called in that
     * case.
     */
    void sendBluetoothCommand(String str, BluetoothCommandListener listener, long timeout) {
        LogUtils.println(TAG, "----- BLEManager: command -> " + str);
        if (mIsBusy) {
            LogUtils.println(TAG, "There should be a running command.");
        } else if (mGatt == null) {
            Log.e(TAG, "No valid GATT.");
        } else {
            mIsBusy = true;

            mResponse = new StringBuilder();
            mCommandListener = listener;

            generateCommandQueue(str);

            // The timeout is scheduled before the first write so that sendString's failure path
            // has a future to cancel; the timeout is in seconds.
            mCommandResponseScheduledFuture = mCommandResponseExecutorService
                    .schedule(mCommandResponseTimeoutTask, timeout, TimeUnit.SECONDS);

            sendString(mCommandQueue.element());
        }
    }

    public void setConnectionListener(BluetoothManager.ConnectionListener listener) {
        mConnectionListener = listener;
    }

    /**
     * Passes 0, so this scan runs until stopScan.
     */
    public void startScan(BluetoothManager.ScanListener listener) {
        startScan(0L, listener);
    }

    /**
     * Clearing the busy flag here also unblocks commands, because scans and commands share it. On
     * Lollipop and later the stop is skipped unless the adapter is on.
     */
    public void stopScan() {
        mIsBusy = false;

        if (mBluetoothAdapter != null && mLeScanCallback != null) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            } else if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                if (isEnabled() && mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                    BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
                    if (scanner != null) {
                        scanner.stopScan(mScanCallback);
                    }
                }
            }
        }
    }
}
