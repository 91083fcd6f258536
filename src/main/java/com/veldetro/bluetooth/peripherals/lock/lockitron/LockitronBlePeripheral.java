/*
 * Drives one Bluetooth LE lock over Android GATT. It connects, authenticates with an HMAC over a
 * value read from the lock, reports and sets lock state, and carries encrypted commands through a
 * set of pipe characteristics. The GATT callbacks and most public requests only post work to
 * bleHandler, so GATT steps and state changes run in order on the one BleThread looper in
 * handleMessage. Setup is a chain: each read or descriptor write is started from the callback or
 * message of the step before it. Results go out through listener.onStateChanged for connection and
 * lock state, and through local broadcasts for the encrypted pipe; close and resetState cancel
 * every queued step.
 */
package com.veldetro.bluetooth.peripherals.lock.lockitron;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veldetro.bluetooth.framework.ActionType;
import com.veldetro.bluetooth.framework.BluetoothFramework;
import com.veldetro.bluetooth.framework.BluetoothLeService;
import com.veldetro.bluetooth.framework.BluetoothState;
import com.veldetro.bluetooth.framework.FailureReason;
import com.veldetro.bluetooth.log.Logger;
import com.veldetro.bluetooth.peripherals.Peripheral2;
import com.veldetro.bluetooth.peripherals.PeripheralState;
import com.veldetro.bluetooth.peripherals.lock.LockState;
import com.veldetro.bluetooth.peripherals.lock.lockitron.encryption.EncryptedAction;
import com.veldetro.bluetooth.peripherals.lock.lockitron.encryption.EncryptedCommand;
import com.veldetro.bluetooth.peripherals.lock.lockitron.encryption.EncryptedCommandQueue;
import com.veldetro.bluetooth.peripherals.lock.lockitron.encryption.EncryptionCodec;
import com.veldetro.bluetooth.peripherals.lock.lockitron.message.LockitronMessage;
import com.veldetro.bluetooth.peripherals.lock.lockitron.message.MessageException;
import com.veldetro.bluetooth.utils.BluetoothDeviceUtilsKt;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Implements Handler.Callback so that handleMessage receives every numbered message posted to
 * bleHandler. The message numbers are plain int literals, matched only by the case labels in
 * handleMessage, so a sender and its case must change together.
 */
public class LockitronBlePeripheral implements Peripheral2, Handler.Callback {

    /**
     * Grace period after gatt.disconnect(): if no STATE_DISCONNECTED callback leads to close
     * within 3000 ms, forceCloseRunnable closes anyway.
     */
    private static final long FORCE_CLOSE_SLOP_MS = 3000;//milliseconds
    /**
     * Delay before connectionTimeoutRunnable fires. It is restarted when services are discovered
     * and cancelled once setup completes.
     */
    private static final long FIFTEEN_SECONDS = 15000;//milliseconds
    /**
     * Gap between keep-alive refresh writes. handleMessage pushes it back on every message, so a
     * refresh is only sent after 55 s with no message.
     */
    private static final long FIFTY_FIVE_SECONDS = 55000;//milliseconds
    /**
     * Set by setConnectionTimeout and cleared by handleConnected and resetState.
     * cancelConnectionTimeout leaves it set, so after a finished setup isTimeoutActive still
     * reports true.
     */
    private boolean connectionTimeoutSet;
    /**
     * True from enableStatusNotification until handleStatusRead handles the first status read.
     * This is what separates the initial lock state from the later paths in handleStatusRead.
     */
    private boolean initialStatusPending;
    /**
     * Set only by markReady once the initial status is read. Once it is true,
     * connectionTimeoutRunnable does nothing and writes to 562E4701 no longer post 21.
     */
    private boolean mIsAuthenticated;
    /**
     * Last code passed to handleConnectionError. resetState logs it before it is overwritten, so
     * the log shows the code of the previous failure.
     */
    private int mLastErrorCode;
    /**
     * True from handleServicesDiscovered or authenticate until markReady or resetState. While it
     * is true, handleConnected ignores CONNECTED events and shouldAuthenticate returns false.
     */
    private boolean mAuthenticating;

    /**
     * Filled from the read of the 00002A28 characteristic through message 34. It stays empty when
     * the lock has no firmware characteristic.
     */
    private String softwareRevision;
    /**
     * Enables keep-alive. keepAliveRunnable only writes while this is true, and handleMessage only
     * reschedules it while this is true.
     */
    private boolean runKeepAlive;
    /**
     * True from handleConnected until resetState; isConnectionActive reports it, and the
     * keep-alive write requires it.
     */
    private boolean connectionReady;
    /**
     * Holds queued encrypted commands; it is built with this peripheral, told of each finished
     * command, and cleared on close.
     */
    private final EncryptedCommandQueue encryptedPipe;
    /**
     * Guarded by stateLock on the handler thread. It is set when the write-nonce read starts and
     * cleared on completion or cancel; while it is true, beginEncryptedCommand refuses new
     * commands.
     */
    private boolean commandPending;
    /**
     * The encrypted command in flight. It is set by beginEncryptedCommand or
     * continueEncryptedCommand on the caller's thread, and read and cleared on the handler thread.
     */
    private EncryptedCommand pendingCommand;
    private final Logger logger;
    /**
     * Monitor held by the handler-thread methods that read or change pendingCommand and
     * commandPending.
     */
    private final Object stateLock;
    /**
     * Runs on bleHandler rather than as a message, so it does not pass through handleMessage. It
     * sends a refresh write and then reposts itself every 55 s until cancelKeepAlive or resetState
     * removes it.
     */
    private final Runnable keepAliveRunnable = new Runnable() {
        private void sendRefreshCommand() {
            logger.logErrorFor(this, "sendRefreshCommand : " + deviceAddress);
            // No write once the connection is torn down or keep-alive is stopped, or when the lock
            // has no command-write characteristic.
            if (connectionReady && runKeepAlive && gattCharacteristics.getCommandWrite() != null) {
                final BluetoothGattCharacteristic writeCharacteristic = gattCharacteristics.getCommandWrite();
                try {
                    // refresh command
                    final LockitronMessage refreshCommand = new LockitronMessage((byte) 96, null);
                    // The value is staged on the characteristic object; writeCharacteristic then
                    // sends whatever that object holds.
                    writeCharacteristic.setValue(refreshCommand.toBytes());
                    gatt.writeCharacteristic(writeCharacteristic);
                } catch (MessageException | SecurityException e) {
                    logger.logErrorFor(this, Log.getStackTraceString(e));
                }
            }
        }

        @Override
        public void run() {
            sendRefreshCommand();
            // Reposts itself even when the write was skipped, so the loop only stops when its
            // callbacks are removed.
            bleHandler.postDelayed(this, FIFTY_FIVE_SECONDS);
        }
    };
    private final Context context;
    /**
     * Despite its name, this holds the result of getDeviceName for the device, or an empty string
     * when findDevice returned null. It is used in logs, listener calls and the pipe-enabled
     * broadcast.
     */
    private final String deviceAddress;
    /**
     * Scheduled by setConnectionTimeout 15 s ahead. It is removed by cancelConnectionTimeout,
     * close and resetState.
     */
    private final Runnable connectionTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // After markReady has run, this does nothing. Otherwise requestDisconnect posts message
            // 11, which handleMessage routes to disconnectGatt.
            if (!mIsAuthenticated) {
                logger.logDebugFor(this, "connection timeout");
                requestDisconnect();
            }
        }
    };

    /**
     * Scheduled by scheduleForceClose after a requested disconnect. It is dropped by resetState if
     * close runs first through message 13.
     */
    private final Runnable forceCloseRunnable = new Runnable() {
        @Override
        public void run() {
            logger.logDebugFor(this, "force close connection ");
            close();
        }
    };

    /**
     * Handler on handlerThread's looper with this object as its callback. All GATT calls in setup
     * and in the encrypted steps are made from this thread.
     */
    private final Handler bleHandler;
    private final HandlerThread handlerThread;
    private final BluetoothDevice device;
    private final BluetoothManager bluetoothManager;
    /**
     * Receives connection and lock state changes, filtered through notifyStateChangeWithError.
     */
    private final BluetoothLeService.StateListener listener;
    /**
     * Runs on the Bluetooth stack's callback thread. Each event is matched by characteristic UUID
     * and turned into a message for bleHandler, and any exception becomes message 16 with a
     * FailureReason code.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        // Posts MSG_GATT_FAILURE carrying the reason's code, which handleMessage passes to
        // handleConnectionError.
        private void handleGattError(FailureReason reason) {
            if (bleHandler != null) {
                logger.logDebugFor(this, "handleGattError: " + reason.name());
                // MSG_GATT_FAILURE
                bleHandler.obtainMessage(16, reason.value()).sendToTarget();
            }
        }

        /**
         * When we read a characteristic, here's where we'll get the result
         */
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            try {
                super.onCharacteristicRead(gatt, characteristic, status);
                Message m = null;
                // UUID.toString gives lowercase hex, so it is uppercased to match these uppercase
                // case labels.
                switch (characteristic.getUuid().toString().toUpperCase()) {
                    case "26397326-157C-4364-ACAD-E7441B43E3FC":
                        // This status read carries no payload; handleStatusRead reads the value
                        // back from the characteristic object itself.
                        bleHandler.sendEmptyMessage(20);
                        break;
                    case "0D08DAEF-99F7-48C5-AB62-EE2EC52D48B8":
                        // The write nonce is decoded here on the callback thread, so message 28
                        // carries a String; a decode exception is reported as a read error.
                        m = bleHandler.obtainMessage(28, EncryptionCodec.decode(characteristic.getValue()));
                        break;
                    case "0D08DEAD-99F7-48C5-AB62-EE2EC52D48B8":
                        m = bleHandler.obtainMessage(32, EncryptionCodec.decode(characteristic.getValue()));
                        break;
                    case "1A53E107-58F7-47E5-A919-ACC9E05A908B":
                        m = bleHandler.obtainMessage(23, characteristic.getValue());
                        break;
                    case "00002A28-0000-1000-8000-00805F9B34FB":
                        m = bleHandler.obtainMessage(34, characteristic.getValue());
                        break;
                }
                // A UUID with no case and the 26397326 case leave m null, so nothing more is sent.
                if (m != null)
                    m.sendToTarget();
            } catch (Exception e) {
                logger.logDebugFor(this, Log.getStackTraceString(e));
                handleGattError(FailureReason.REASON_GATT_CHAR_READ_ERROR);
            }
        }


        /**
         * Here's where we get the result of writing a characteristic
         */
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                          int status) {
            try {
                super.onCharacteristicWrite(gatt, characteristic, status);
                // Write confirmations are matched case-insensitively here rather than by
                // uppercasing.
                if (characteristic.getUuid().toString().equalsIgnoreCase("562E4701-C08E-4547-A7B0-908823260DF3")) {
                    // Before authentication, a confirmed write on this characteristic continues
                    // setup with message 21. After markReady, refresh and lock writes here post
                    // nothing.
                    if (!mIsAuthenticated) {
                        bleHandler.sendEmptyMessage(21);
                    }
                } else if (characteristic.getUuid().toString().equalsIgnoreCase(
                        "0D08DEAF-99F7-48C5-AB62-EE2EC52D48B8")) {
                    // Second stage of the encrypted send: once the read nonce is confirmed,
                    // message 30 writes the request payload.
                    bleHandler.sendEmptyMessage(30);
                }
            } catch (Exception e) {
                logger.logDebugFor(this, Log.getStackTraceString(e));
                handleGattError(FailureReason.REASON_GATT_CHAR_WRITE_ERROR);
            }
        }

        /**
         * This is called when we make or break a connection, or if it's dropped
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            try {
                logger.logDebugFor(this, "onConnectionStateChange " + BluetoothDeviceUtilsKt.getDeviceName(gatt.getDevice()));
                // Any non-success status skips the newState switch and goes straight to the
                // failure path with the raw status as its code.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    switch (newState) {
                        case BluetoothGatt.STATE_CONNECTED:
                            logger.logDebugFor(this, "STATE_CONNECTED");
                            bleHandler.sendEmptyMessage(12);
                            break;
                        case BluetoothGatt.STATE_DISCONNECTED:
                            logger.logDebugFor(this, "STATE_DISCONNECTED");
                            // Only a disconnect started by disconnectGatt leads to close; any
                            // other drop is treated as spontaneous.
                            if (disconnectRequested) {
                                bleHandler.sendEmptyMessage(13);
                            } else {
                                // spontaneous disconnect: attempt to reconnect
                                bleHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        requestConnect(true, accessKey, false);
                                    }
                                }, 500);
                            }
                            break;
                    }
                } else {
                    // The raw GATT status travels as the error code to handleConnectionError and
                    // on to the listener.
                    bleHandler.obtainMessage(16, status).sendToTarget();
                    logger.logErrorFor(this, "MSG_GATT_FAILURE: " + status);
                }
            } catch (Exception e) {
                logger.logDebugFor(this, Log.getStackTraceString(e));
                handleGattError(FailureReason.REASON_GATT_CONNECT_ERROR);
            }
        }


        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, int status) {
            try {
                super.onDescriptorWrite(gatt, descriptor, status);

                // Each confirmed descriptor write starts the next setup step. C2BEA3D2 leads to
                // the auth read, 26397326 to the status read, 0D08DEAD to enabling the write
                // nonce, and 0D08DAEF to finishing the pipe.
                switch (descriptor.getCharacteristic().getUuid().toString().toUpperCase()) {
                    case "C2BEA3D2-AE33-4E9F-ABEE-E05377F8623F":
                        bleHandler.sendEmptyMessage(18);
                        break;
                    case "26397326-157C-4364-ACAD-E7441B43E3FC":
                        bleHandler.sendEmptyMessage(19);
                        break;
                    case "0D08DEAD-99F7-48C5-AB62-EE2EC52D48B8":
                        bleHandler.sendEmptyMessage(25);
                        break;
                    case "0D08DAEF-99F7-48C5-AB62-EE2EC52D48B8":
                        bleHandler.sendEmptyMessage(26);
                        break;
                }
            } catch (Exception e) {
                logger.logDebugFor(this, Log.getStackTraceString(e));
                handleGattError(FailureReason.REASON_GATT_DESC_WRITE_ERROR);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            try {
                super.onServicesDiscovered(gatt, status);
                // obj is left null, so handleServicesDiscovered keeps the stored access key.
                bleHandler.sendEmptyMessage(17);
            } catch (Exception e) {
                logger.logDebugFor(this, Log.getStackTraceString(e));
                handleGattError(FailureReason.REASON_GATT_SERVICE_DISCOVERY_ERROR);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            try {
                super.onCharacteristicChanged(gatt, characteristic);
                // Unsolicited notifications: the status characteristic carries lock state, and
                // 0D08DEAD signals that an encrypted response is ready.
                switch (characteristic.getUuid().toString().toUpperCase()) {
                    case "26397326-157C-4364-ACAD-E7441B43E3FC":
                        final byte[] data = characteristic.getValue();
                        logger.logDebugFor(this, "onCharacteristicChanged: " + Arrays.toString(data));
                        // Requires at least two bytes; a shorter value throws and is reported as
                        // REASON_GATT_CHAR_NOTIFY_ERROR.
                        final LockState lockState = LockActionParser.parseLockAction(data[0], data[1]);
                        bleHandler.obtainMessage(22, lockState).sendToTarget();
                        break;
                    case "0D08DEAD-99F7-48C5-AB62-EE2EC52D48B8":
                        bleHandler.sendEmptyMessage(31);
                        break;
                }
            } catch (Exception e) {
                logger.logDebugFor(this, Log.getStackTraceString(e));
                handleGattError(FailureReason.REASON_GATT_CHAR_NOTIFY_ERROR);
            }
        }
    };
    /**
     * Set by disconnectGatt just before gatt.disconnect(); cleared by handleConnected and
     * resetState. It decides between close and auto-reconnect on STATE_DISCONNECTED.
     */
    private boolean disconnectRequested;
    /**
     * Last state passed to the listener, starting at LockState.UNKNOWN. It holds both connection
     * states and lock states, since both are PeripheralState values.
     */
    private PeripheralState mCurrentState;
    /**
     * Key used for the HMAC and lock commands. requestConnect sets it, including to null, and
     * requestAuthentication replaces it only with a non-null key.
     */
    private String accessKey;

    /**
     * Starts a dedicated BleThread and resolves the device at once. No GATT connection is made
     * until requestConnect.
     */
    public LockitronBlePeripheral(Context context, String deviceAddress, BluetoothLeService.StateListener listener) {
        this.logger = BluetoothFramework.getLogger();
        this.mCurrentState = LockState.UNKNOWN;
        this.context = context;
        this.handlerThread = new HandlerThread("BleThread");
        this.handlerThread.start();
        this.bleHandler = new Handler(handlerThread.getLooper(), this);
        // Null when the Bluetooth service or adapter is unavailable. connectGatt then reports
        // REASON_DEVICE_NOT_FOUND_ERROR.
        this.device = findDevice(context, deviceAddress);
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.mIsAuthenticated = false;
        this.mAuthenticating = false;
        this.connected = false;
        this.initialStatusPending = false;
        this.disconnectRequested = false;
        this.listener = listener;
        this.softwareRevision = "";
        this.deviceAddress = this.device != null ? BluetoothDeviceUtilsKt.getDeviceName(device) : "";
        // Passes this peripheral to the queue, so the queue can call back into it.
        this.encryptedPipe = new EncryptedCommandQueue(this);
        this.runKeepAlive = false;
        this.connectionReady = false;
        this.connectionTimeoutSet = false;
        this.stateLock = new Object();
    }

    private void cancelForceClose() {
        if (bleHandler != null)
            bleHandler.removeCallbacks(forceCloseRunnable);
    }

    /**
     * Only removes the pending runnable; connectionTimeoutSet keeps its value.
     */
    private void cancelConnectionTimeout() {
        logger.logErrorFor(this, "cancelConnectionTimeout : " + deviceAddress);
        if (bleHandler != null)
            bleHandler.removeCallbacks(connectionTimeoutRunnable);
    }

    private void cancelKeepAlive() {
        bleHandler.removeCallbacks(keepAliveRunnable);
    }

    /**
     * Ends the authentication phase. From here on the timeout runnable is inert, and
     * handleStatusRead treats reads as lock state.
     */
    private void markReady() {
        mIsAuthenticated = true;
        mAuthenticating = false;
    }

    /**
     * Ends the in-flight command as failed, with retries carrying the code, and frees the slot.
     * With no pending command it only clears commandPending.
     */
    private void cancelEncryptedCommand(int retries) {
        synchronized (stateLock) {
            commandPending = false;
            if (pendingCommand != null) {
                logger.logDebugFor(this, "doCancelEncryptedCommand: " + BluetoothDeviceUtilsKt.getDeviceName(device));
                // The retries field is reused to carry the code sent with the failure broadcast,
                // such as REASON_CONNECTION_CLOSED from close.
                pendingCommand.setRetries(retries);
                notifyEncryptedState(EncryptedAction.ENCRYPTED_COMMAND_FAILED, pendingCommand);
                pendingCommand = null;
                // Tells the queue the command has ended, as the success path in
                // handleEncryptedPipeReadComplete does.
                encryptedPipe.onCommandComplete();
            }
        }
    }

    /**
     * Opens a new GATT client the first time and reuses it later. Both paths arm the 15 s timeout
     * and report BLUETOOTH_CONNECTING; a link that is already up returns early without either.
     */
    private void connectGatt(boolean autoConnect) {
        try {
            logger.logDebugFor(this, "doConnect " + deviceAddress);
            if (this.device != null) {
                final BluetoothState state;
                final ActionType actionType;
                if (gatt == null) {
                    logger.logDebugFor(this, "btGatt is null, call connectGatt");
                    setConnectionTimeout();
                    // Below API 23 there is no transport argument; from API 23 the connection is
                    // pinned to LE.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                        gatt = device.connectGatt(context, autoConnect, gattCallback);
                    else
                        gatt = device.connectGatt(context, autoConnect, gattCallback, BluetoothDevice.TRANSPORT_LE);
                    state = BluetoothState.BLUETOOTH_CONNECTING;
                    actionType = ActionType.ACTION_TYPE_BLUETOOTH_STATE;
                } else {
                    // Asks the system whether the GATT link is already up before issuing another
                    // connect on the reused client.
                    int connectionState = bluetoothManager.getConnectionState(device, BluetoothProfile.GATT);
                    if (connectionState == BluetoothProfile.STATE_CONNECTED) {
                        logger.logDebugFor(this, "Already Connected");
                        // Only a session that finished opening the encrypted pipe rebroadcasts
                        // ENCRYPTED_PIPE_ENABLED; otherwise the early return sends nothing.
                        if (connected) {
                            notifyEncryptedPipeEnabled(deviceAddress);
                        }
                        return;
                    }
                    logger.logDebugFor(this, "Re-use existing gatt connection");
                    setConnectionTimeout();
                    gatt.connect();
                    state = BluetoothState.BLUETOOTH_CONNECTING;
                    actionType = ActionType.ACTION_TYPE_BLUETOOTH_STATE;
                }
                notifyStateChange(state, actionType);
            } else {
                logger.logDebugFor(this, "Could not find device");
                // Reported through the normal failure path, so the listener sees
                // BLUETOOTH_CONNECT_FAILURE.
                handleConnectionError(FailureReason.REASON_DEVICE_NOT_FOUND_ERROR.value());
            }
        } catch (SecurityException e) {
            logger.logErrorFor(this, "doConnect: " + e.getMessage());
        }
    }

    /**
     * Runs for message 11. The flag must be set before disconnecting so the STATE_DISCONNECTED
     * callback posts 13 and does not reconnect.
     */
    private void disconnectGatt() {
        try {
            logger.logDebugFor(this, "doDisconnect: " + deviceAddress + " btGatt=" + gatt);
            disconnectRequested = true;
            if (gatt != null) {
                gatt.disconnect();
                // If the callback never arrives, close is forced 3 s later.
                scheduleForceClose();
            } else {
                // With no client there is nothing to wait for, so teardown happens at once.
                close();
            }
        } catch (SecurityException e) {
            logger.logErrorFor(this, "doDisconnect: " + Log.getStackTraceString(e));
        }


    }

    /**
     * Final step of setup, reached after the initial status and firmware reads. Locks with the
     * pipe characteristics go on to open it; the rest finish here.
     */
    private void onSetupComplete() {
        if (gattCharacteristics.hasEncryptionCharacteristics()) {
            enableEncryptedPipeRead();
        } else {
            // The timeout is cancelled here because this branch ends setup without opening the
            // encrypted pipe.
            cancelConnectionTimeout();
            keepConnectionAlive();
        }
    }

    // encrypted connections
    private void enableEncryptedPipeRead() {
        try {
            logger.logDebugFor(this, "enableEncryptedPipeReadDescriptor " + deviceAddress);
            if (gattCharacteristics.hasEncryptionCharacteristics()) {

                BluetoothGattCharacteristic characteristic = gattCharacteristics.getEncRead();
                gatt.setCharacteristicNotification(characteristic, true);
                // 00002902 is the standard Client Characteristic Configuration descriptor; writing
                // ENABLE_NOTIFICATION_VALUE to it turns notifications on at the lock.
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805F9B34FB"));
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }
        } catch (Exception e) {
            logger.logErrorFor(this, Log.getStackTraceString(e));
            handleConnectionError(FailureReason.REASON_ENABLE_EP_READ.value());
        }
    }

    // encrypted connections
    private void enableEncryptedPipeWriteNonce() {
        try {
            logger.logDebugFor(this, "enableEncryptedPipeWriteNonceDescriptor " + deviceAddress);
            final BluetoothGattCharacteristic welcomeCharacteristic = gattCharacteristics.getEncNotify();
            gatt.setCharacteristicNotification(welcomeCharacteristic, true);
            final BluetoothGattDescriptor configDescriptor = welcomeCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805F9B34FB"));
            configDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(configDescriptor);
        } catch (Exception e) {
            logger.logErrorFor(this, Log.getStackTraceString(e));
            handleConnectionError(FailureReason.REASON_ENABLE_EP_WRITE_NONCE.value());
        }
    }

    // set notification on the command read characteristic
    private void enableStatusNotification() {
        try {
            logger.logDebugFor(this, "enableStatusNotification: " + deviceAddress);
            initialStatusPending = true;
            gatt.setCharacteristicNotification(gattCharacteristics.getCommandRead(), true);
            BluetoothGattDescriptor descriptor = gattCharacteristics.getCommandRead().getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805F9B34FB"));
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        } catch (Exception e) {
            logger.logErrorFor(this, Log.getStackTraceString(e));
            handleConnectionError(FailureReason.REASON_ENABLE_STATUS_NOTIFY_ERROR.value());
        }
    }

    /**
     * Enables notifications on the key-exchange characteristic. The C2BEA3D2 descriptor callback
     * then posts 18, which reads the challenge through readAuthData. With no gatt it does nothing.
     */
    private void authenticate() {
        try {
            if (this.gatt != null) {
                logger.logDebugFor(this, "authenticate: " + deviceAddress);
                this.mAuthenticating = true;
                gatt.setCharacteristicNotification(gattCharacteristics.getKeyExchange(), true);
                BluetoothGattDescriptor descriptor = gattCharacteristics.getKeyExchange().getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805F9B34FB"));
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }
        } catch (Exception e) {
            logger.logErrorFor(this, Log.getStackTraceString(e));
            handleConnectionError(FailureReason.REASON_ENABLE_TX_READY_NOTIFY_ERROR.value());
        }
    }

    /**
     * Runs after the lock notifies on 0D08DEAD; the read result comes back as message 32 with the
     * decoded JSON.
     */
    private void readEncryptedPipeResponse() {

        synchronized (stateLock) {
            try {
                BluetoothGattCharacteristic characteristic = gattCharacteristics.getEncRead();
                gatt.readCharacteristic(characteristic);
            } catch (Exception e) {
                logger.logDebugFor(this, Log.getStackTraceString(e));
                failEncryptedCommand(FailureReason.REASON_READ_RESPONSE_PAYLOAD_FAILED);
            }
        }
    }


    /**
     * Returns null when there is no Bluetooth service or adapter.
     */
    private BluetoothDevice findDevice(Context context, String deviceAddress) {
        final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter bluetoothAdapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
        return bluetoothAdapter != null ? bluetoothAdapter.getRemoteDevice(deviceAddress) : null;
    }

    /**
     * Runs on STATE_CONNECTED. It resets per-connection flags and starts service discovery, unless
     * authentication is already in progress.
     */
    private void handleConnected() {
        try {
            if (gatt != null) {
                if (!mAuthenticating) {
                    runKeepAlive = false;
                    connectionReady = true;
                    // connected becomes true again only when the encrypted pipe finishes opening.
                    connected = false;
                    disconnectRequested = false;
                    connectionTimeoutSet = false;
                    gatt.discoverServices();
                }
            } else {
                handleConnectionError(FailureReason.REASON_HANDLE_CONNECTED_ERROR.value());
            }
        } catch (SecurityException e) {
            logger.logErrorFor(this, "handleConnected: " + e.getMessage());
        }
    }

    /**
     * Clears all connection state and queued work, then reports BLUETOOTH_CONNECT_FAILURE with the
     * code. The GATT client is not closed here.
     */
    private void handleConnectionError(int errorCode) {
        logger.logDebugFor(this, "handleConnectionError: errorCode= " + errorCode + ":" + deviceAddress);
        // resetState runs before the code is stored, so its log line shows the previous code.
        resetState(errorCode);
        mLastErrorCode = errorCode;
        notifyStateChangeWithError(BluetoothState.BLUETOOTH_CONNECT_FAILURE, ActionType.ACTION_TYPE_BLUETOOTH_STATE, errorCode);
    }

    /**
     * Reached only for a requested disconnect, through message 13.
     */
    private void handleDisconnected() {
        logger.logDebugFor(this, "handleDisconnected: " + deviceAddress + " mBleHandler=" + bleHandler);
        close();
    }

    /**
     * This reports failure but leaves pendingCommand and commandPending as they are.
     * beginEncryptedCommand keeps returning false until cancelPendingCommand cancels the command or
     * state is reset. With no pending command nothing is reported.
     */
    private void failEncryptedCommand(FailureReason reason) {
        synchronized (stateLock) {
            if (pendingCommand != null) {
                pendingCommand.setRetries(reason.value());
                notifyEncryptedState(EncryptedAction.ENCRYPTED_COMMAND_FAILED, pendingCommand);
            }
        }
    }

    /**
     * Last encrypted step. It broadcasts the response, and only then clears the slot and tells the
     * queue, so a listener sees the command with its payload set.
     */
    private void handleEncryptedPipeReadComplete(String responseJson) {
        synchronized (stateLock) {
            try {
                logger.logDebugFor(this, "handleEncryptedPipeReadComplete: lock=" + pendingCommand.getId() + "Response payload" + pendingCommand.getResponsePayload());
                pendingCommand.setResponsePayload(responseJson);
                notifyEncryptedState(EncryptedAction.ENCRYPTED_COMMAND_COMPLETE, pendingCommand);
                commandPending = false;
                pendingCommand = null;
                encryptedPipe.onCommandComplete();
            } catch (Exception e) {
                logger.logErrorFor(this, Log.getStackTraceString(e));
                failEncryptedCommand(FailureReason.REASON_READ_RESPONSE_PAYLOAD_FAILED);
            }
        }
    }

    // one of the stages in the encrypted pipe process
    private void handleWriteNonceComplete(final String n) {
        synchronized (stateLock) {
            if (pendingCommand != null) {
                pendingCommand.setWriteNonce(n);
                notifyEncryptedState(EncryptedAction.ENCRYPTED_COMMAND_READY_TO_SEND_MW, pendingCommand);
            }
        }
    }

    /**
     * Runs on discovery with a null key, or through requestAuthentication with a new key on the
     * services already found. It rebuilds the characteristic map and restarts the 15 s timeout
     * each time.
     */
    private void handleServicesDiscovered(String accessKey) {
        try {
            logger.logDebugFor(this, "handleServicesDiscovered: " + deviceAddress);
            List<BluetoothGattService> gattServices
                    = gatt == null ? null : gatt.getServices();
            // An empty or missing service list fails the connection with
            // REASON_HANDLE_SERVICE_DISCOVERED_ERROR.
            if (gattServices != null && !gattServices.isEmpty()) {

                this.gattCharacteristics = new GattCharacteristics(gatt.getServices());

                setConnectionTimeout(); // restart the connection timeout

                // A null key, as sent by onServicesDiscovered, keeps the stored one.
                // requestAuthentication sends a non-null key and reruns this step on the services
                // already discovered.
                if (accessKey != null) {
                    logger.logDebugFor(this, "Update Access Key");
                    this.accessKey = accessKey;
                }

                // With a key, setup goes through authentication. Without one it skips to the
                // firmware read, and if there is no firmware characteristic it stops here with the
                // timeout still running.
                if (hasAccessKey()) {
                    this.mIsAuthenticated = false;
                    this.mAuthenticating = true;
                    authenticate();
                } else if (gattCharacteristics.hasFirmwareCharacteristic()) {
                    gatt.readCharacteristic(gattCharacteristics.getFirmwareRevision());
                }
            } else {
                logger.logErrorFor(this, "Couldn't discover any services");
                handleConnectionError(FailureReason.REASON_HANDLE_SERVICE_DISCOVERED_ERROR.value());
            }
        } catch (SecurityException e) {
            logger.logErrorFor(this, "handleServicesDiscovered: " + Log.getStackTraceString(e));
        }
    }

    /**
     * Handles every read of the command-read characteristic. It is the initial status after
     * enableStatusNotification, the HMAC challenge before authentication, and plain lock state
     * afterwards.
     */
    private void handleStatusRead() {
        try {
            final BluetoothGattCharacteristic statusCharacteristic = gattCharacteristics.getCommandRead();
            final byte[] value = statusCharacteristic.getValue();
            // Example: authenticated with initialStatusPending true, the read status bytes give
            // the initial lock state; markReady then runs, and the firmware read or
            // onSetupComplete follows.
            if (initialStatusPending) {
                // initial status
                logger.logDebugFor(this, "Read initial lock status: " + deviceAddress);
                initialStatusPending = false;
                final LockState lockState = LockActionParser.parseLockAction(value[0], value[1]);
                notifyStateChange(lockState, ActionType.ACTION_TYPE_INITIAL_LOCK_STATE);
                markReady();
                // now read the firmware revision
                if (gattCharacteristics.hasFirmwareCharacteristic()) {
                    gatt.readCharacteristic(gattCharacteristics.getFirmwareRevision());
                } else {
                    // continue setup
                    onSetupComplete();
                }
            } else if (!mIsAuthenticated) {
                logger.logDebugFor(this, "Read HMAC Nonce: " + deviceAddress);
                authenticateUser();
            } else {
                logger.logDebugFor(this, "Read lock state: " + Arrays.toString(value));
                final LockState lockState = LockActionParser.parseLockAction(value[0], value[1]);
                notifyStateChange(lockState, ActionType.ACTION_TYPE_LOCK_STATE);
            }
        } catch (Exception e) {
            logger.logErrorFor(this, Log.getStackTraceString(e));
            handleConnectionError(FailureReason.REASON_HANDLE_STATUS_READ_ERROR.value());
        }
    }

    /**
     * Posts the runnable at once, so the first refresh goes out immediately; later ones follow
     * every 55 s of message silence.
     */
    private void keepConnectionAlive() {
        logger.logDebugFor(this, "keepConnectionAlive : " + deviceAddress);
        this.runKeepAlive = true;
        this.bleHandler.post(keepAliveRunnable);
    }

    /**
     * Broadcasts pipe availability with the device name under deviceNameKey and the
     * encrypted-state action type.
     */
    private void notifyEncryptedPipeEnabled(String address) {
        logger.logDebugFor(this, "notifyEncryptedPipeEnabled: " + BluetoothDeviceUtilsKt.getDeviceName(device));
        final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        final Intent intent = new Intent();
        intent.setAction(EncryptedAction.ENCRYPTED_PIPE_ENABLED.getAction());
        intent.putExtra("deviceNameKey", address);
        intent.putExtra("actionTypeKey", ActionType.ACTION_TYPE_ENCRYPTED_STATE.ordinal());
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Broadcasts the command itself under encryptedCommandData, which the intent extra requires to
     * be Parcelable or Serializable.
     */
    private void notifyEncryptedState(EncryptedAction action, EncryptedCommand encryptedCommand) {
        logger.logDebugFor(this, "notifyEncryptedState: " + BluetoothDeviceUtilsKt.getDeviceName(device));
        final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        final Intent intent = new Intent();
        intent.setAction(action.getAction());
        intent.putExtra("encryptedCommandData", encryptedCommand);
        intent.putExtra("actionTypeKey", ActionType.ACTION_TYPE_ENCRYPTED_STATE.ordinal());
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Reads the challenge 200 ms after the key-exchange notifications are enabled. Errors in the
     * delayed read are reported from inside the runnable.
     */
    private void readAuthData() {
        logger.logDebugFor(this, "readAuthData: " + deviceAddress);
        try {
            bleHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        gatt.readCharacteristic(gattCharacteristics.getCommandRead());
                    } catch (Exception e) {
                        logger.logErrorFor(this, Log.getStackTraceString(e));
                        handleConnectionError(FailureReason.REASON_READ_AUTH_DATA_ERROR.value());
                    }
                }
            }, 200);

        } catch (Exception e) {
            logger.logErrorFor(this, Log.getStackTraceString(e));
            handleConnectionError(FailureReason.REASON_READ_AUTH_DATA_ERROR.value());
        }
    }

    /**
     * Run for message 19 once status notifications are on. The read returns through 20 to
     * handleStatusRead, which sees initialStatusPending.
     */
    private void readStatus() {

        try {
            logger.logDebugFor(this, "readStatus: " + deviceAddress);
            gatt.readCharacteristic(gattCharacteristics.getCommandRead());
        } catch (Exception e) {
            logger.logErrorFor(this, Log.getStackTraceString(e));
            handleConnectionError(FailureReason.REASON_READ_STATUS_ERROR.value());
        }
    }

    /**
     * Reads the lock's reply to the HMAC write; the 1A53E107 read result reaches
     * verifyAuthentication through 23.
     */
    private void readUserAuthenticatedCommand() {
        try {
            logger.logDebugFor(this, "readUserAuthenticatedCommand: " + deviceAddress);
            gatt.readCharacteristic(gattCharacteristics.getLockStatus());
        } catch (Exception e) {
            logger.logErrorFor(this, Log.getStackTraceString(e));
            handleConnectionError(FailureReason.REASON_READ_USER_AUTHENTICATED_CMD_ERROR.value());
        }
    }

    /**
     * First encrypted step. commandPending is set before the read, so beginEncryptedCommand
     * refuses others from here on, even if the read fails.
     */
    private void requestWriteNonce() {
        synchronized (stateLock) {
            try {
                this.commandPending = true;
                final BluetoothGattCharacteristic nonceRead = this.gattCharacteristics.getEncNotify();

                gatt.readCharacteristic(nonceRead);
            } catch (Exception e) {
                failEncryptedCommand(FailureReason.REASON_GET_WRITE_NONCE_FAILED);
            }
        }
    }

    /**
     * Pushes the next refresh to 55 s from now. Example: a message at t=40 s moves a refresh due
     * at t=55 s to t=95 s.
     */
    private void rescheduleKeepAlive() {
        bleHandler.removeCallbacks(keepAliveRunnable);
        bleHandler.postDelayed(keepAliveRunnable, FIFTY_FIVE_SECONDS);
    }

    /**
     * Clears every flag, cancels the timeout, force close and keep-alive, drops all queued
     * messages and runnables, and fails any in-flight encrypted command with the given code.
     */
    private void resetState(int retries) {
        logger.logDebugFor(this, "reset" + mLastErrorCode + ":" + deviceAddress);

        connectionTimeoutSet = false;
        connectionReady = false;
        connected = false;
        mIsAuthenticated = false;
        mAuthenticating = false;
        initialStatusPending = false;
        disconnectRequested = false;
        cancelConnectionTimeout();
        cancelForceClose();
        cancelKeepAlive();
        runKeepAlive = false;
        // This also removes pending setup steps, a scheduled reconnect and encrypted-pipe
        // messages, so none of them run after a reset.
        this.bleHandler.removeCallbacksAndMessages(null);
        cancelEncryptedCommand(retries);
    }

    /**
     * Arms the 15 s timeout. Calling it again restarts the count rather than adding a second
     * runnable.
     */
    private void setConnectionTimeout() {
        logger.logDebugFor(this, "setConnectionTimeout: " + deviceAddress);
        if (bleHandler != null) {
            connectionTimeoutSet = true;
            bleHandler.removeCallbacks(connectionTimeoutRunnable);
            bleHandler.postDelayed(connectionTimeoutRunnable, FIFTEEN_SECONDS);
        }
    }

    /**
     * Replaces any earlier force-close so that only one is pending, 3 s out.
     */
    private void scheduleForceClose() {
        if (bleHandler != null) {
            bleHandler.removeCallbacks(forceCloseRunnable);
            bleHandler.postDelayed(forceCloseRunnable, FORCE_CLOSE_SLOP_MS);
        }
    }

    /**
     * Pipe setup is done. The connection is marked usable before the queue head is processed,
     * because beginEncryptedCommand requires isConnected.
     */
    private void onEncryptedPipeWriteEnabled() {
        connected = true;
        encryptedPipe.processQueueHead();
        cancelConnectionTimeout();
        keepConnectionAlive();
        notifyEncryptedPipeEnabled(this.deviceAddress);
    }



    private BluetoothGatt gatt;
    private GattCharacteristics gattCharacteristics;
    private boolean connected;

    /**
     * True only after the encrypted pipe opened. Locks without the pipe characteristics never set
     * it, so encrypted commands are refused on them.
     */
    public boolean isConnected() {
        return this.connected;
    }

    /**
     * The encrypted sequence runs as follows. 27 reads the write nonce, and 28 passes it on with
     * READY_TO_SEND_MW. continueEncryptedCommand then posts 29 to write the read nonce. The write
     * confirmation on 0D08DEAF posts 30 to write the request payload. A change on 0D08DEAD posts 31
     * to read the response, and 32 reports it and frees the slot.
     */
    public boolean beginEncryptedCommand(EncryptedCommand encryptedCommand) {
        logger.logDebugFor(this, "getWriteNonce " + encryptedCommand.getId());

        // Needs a handler, an opened pipe and no command already in flight; otherwise the caller
        // must retry later.
        if (bleHandler != null && isConnected() && !commandPending) {
            pendingCommand = encryptedCommand;
            bleHandler.sendEmptyMessage(27);
            return true;
        }
        return false;
    }

    /**
     * True from the CONNECTED event until reset, before authentication has finished.
     */
    @Override
    public boolean isConnectionActive() {
        return connectionReady;
    }

    /**
     * Reflects connectionTimeoutSet, which stays true after the timeout is cancelled.
     */
    @Override
    public boolean isTimeoutActive() {
        return connectionTimeoutSet;
    }

    /**
     * Posts message 11 and returns true whenever a handler exists. The disconnect itself happens
     * later on BleThread.
     */
    @Override
    public boolean requestDisconnect() {
        boolean success = false;
        if (bleHandler != null) {
            // MSG_GATT_DISCONNECT
            bleHandler.sendEmptyMessage(11);
            success = true;
        }
        return success;
    }

    /**
     * Closes the GATT client and resets all state, failing any in-flight command with
     * REASON_CONNECTION_CLOSED. It also empties the queue and reports BLUETOOTH_DISCONNECTED. It
     * runs on the calling thread, not through bleHandler.
     */
    @Override
    public void close() {
        try {
            logger.logDebugFor(this, "close: " + deviceAddress + " mBleHandler=" + bleHandler);
            if (gatt != null) {
                gatt.close();
                this.gatt = null;
            }
            resetState(FailureReason.REASON_CONNECTION_CLOSED.value());
            if (bleHandler != null)
                bleHandler.removeCallbacks(connectionTimeoutRunnable);
            encryptedPipe.clear();
            // Example: if mCurrentState is already BLUETOOTH_DISCONNECTED, a second close notifies
            // nobody.
            notifyStateChange(BluetoothState.BLUETOOTH_DISCONNECTED, ActionType.ACTION_TYPE_BLUETOOTH_STATE);
        } catch (SecurityException e) {
            logger.logErrorFor(this, "close: " + Log.getStackTraceString(e));
        }

    }


    /**
     * Stores the key immediately, then posts message 10 with autoConnect boxed as a Boolean.
     * isLegacy is not used here.
     */
    @Override
    public boolean requestConnect(boolean autoConnect, String accessKey, boolean isLegacy) {
        boolean success = false;
        if (bleHandler != null) {
            this.accessKey = accessKey;
            bleHandler.obtainMessage(10, autoConnect).sendToTarget();
            success = true;
        }
        return success;
    }

    @Override
    public void startPairing() {
    }

    /**
     * Queues the command in encryptedPipe; the queue's own rules decide whether it is accepted.
     */
    @Override
    public boolean sendCommand(EncryptedCommand encryptedCommand) {
        return encryptedPipe != null && encryptedPipe.enqueue(encryptedCommand);
    }

    @Override
    public void disconnect() {

    }


    @Override
    public String getSoftwareRevision() {
        return this.softwareRevision;
    }

    /**
     * A null key means setup skips authentication; an empty string still counts as a key.
     */
    private boolean hasAccessKey() {
        return this.accessKey != null;
    }


    private void notifyStateChange(PeripheralState peripheralState, ActionType action) {
        notifyStateChangeWithError(peripheralState, action, 0);
    }

    /**
     * The listener is only called when the state differs by reference from the last one sent.
     * Example: two failures in a row report BLUETOOTH_CONNECT_FAILURE once, and the second error
     * code is not reported.
     */
    private void notifyStateChangeWithError(PeripheralState peripheralState, ActionType action, int error) {
        if (peripheralState != mCurrentState) {
            mCurrentState = peripheralState;
            listener.onStateChanged(this.deviceAddress, peripheralState, action, error);
        }
    }

    /**
     * Stores the revision and goes on with setup, whether this read came after authentication or
     * directly after discovery without a key.
     */
    private void updateSoftwareRevision(String rev) {
        logger.logDebugFor(this, "updateSoftwareRevision: " + deviceAddress + ": " + rev);
        this.softwareRevision = rev;
        onSetupComplete();
    }

    /**
     * Parses the lock's reply to the HMAC. Only command 81 moves setup on; 5 and 6 are logged and
     * the chain waits for the timeout.
     */
    private void verifyAuthentication(byte[] authData) {
        try {
            logger.logDebugFor(this, "verifyAuthentication: " + deviceAddress);
            final LockitronMessage lockitronMessage = new LockitronMessage(authData);
            switch (lockitronMessage.command) {
                case 81:
                    logger.logDebugFor(this, "AUTHENTICATE_USER_RESPONSE");
                    enableStatusNotification();
                    break;
                case 6:
                    logger.logDebugFor(this, "NO_ACK");
                    break;
                case 5:
                    logger.logDebugFor(this, "ACK");
                    break;
            }
        } catch (Exception e) {
            logger.logErrorFor(this, Log.getStackTraceString(e));
            handleConnectionError(FailureReason.REASON_VERIFY_AUTHENTICATION_ERROR.value());
        }
    }

    /**
     * Third encrypted step, run after the read-nonce write is confirmed. It encodes the JSON
     * request and writes it to the characteristic getNonceRead returns.
     */
    private void writeRequestPayload() {
        synchronized (stateLock) {
            try {
                final String requestPayload = pendingCommand.getRequestPayload();
                final byte[] encoded = EncryptionCodec.encode(requestPayload);
                final BluetoothGattCharacteristic requestPayloadCharacteristic = this.gattCharacteristics.getNonceRead();
                requestPayloadCharacteristic.setValue(encoded);
                gatt.writeCharacteristic(requestPayloadCharacteristic);
            } catch (Exception e) {
                logger.logErrorFor(this, Log.getStackTraceString(e));
                failEncryptedCommand(FailureReason.REASON_WRITE_REQUEST_PAYLOAD_FAILED);
            }
        }
    }

    /**
     * Second encrypted step. The read nonce supplied through continueEncryptedCommand is encoded
     * and written; the 0D08DEAF write confirmation then posts 30.
     */
    private void writeReadNonce() {
        synchronized (stateLock) {
            try {
                final String readNonce = pendingCommand.getReadNonce();
                final byte[] readNonceEncoded = EncryptionCodec.encode(readNonce);
                final BluetoothGattCharacteristic encWriteXCharacteristic = gattCharacteristics.getEncWrite();
                encWriteXCharacteristic.setValue(readNonceEncoded);
                gatt.writeCharacteristic(encWriteXCharacteristic);
            } catch (Exception e) {
                logger.logErrorFor(this, Log.getStackTraceString(e));
                failEncryptedCommand(FailureReason.REASON_WRITE_READ_NONCE_FAILED);
            }

        }
    }

    /**
     * Sends a lock command built with the access key on the command-write characteristic. It
     * returns the message params, or an empty array when there are no characteristics or the build
     * or write throws.
     */
    private byte[] actuateDevice(LockState command, byte[] data) {
        try {
            if (gattCharacteristics != null) {
                if (gattCharacteristics.getCommandWrite() != null) {
                    final BluetoothGattCharacteristic commandWrite = gattCharacteristics.getCommandWrite();
                    // legacy lock command
                    final LockitronMessage lockitronMessage = new LockitronMessage((byte) 28, data);
                    lockitronMessage.requestLockCommand(accessKey, command);
                    commandWrite.setValue(lockitronMessage.toBytes());
                    gatt.writeCharacteristic(commandWrite);
                    // handleMessage discards this return value.
                    return lockitronMessage.getParams();
                }
            }
        } catch (Exception e) {
            logger.logErrorFor(this, Log.getStackTraceString(e));
        }

        return new byte[0];
    }


    /**
     * Accepts only a concrete state that differs from the last reported one. Example: asking for
     * the current state returns false and sends nothing.
     */
    @Override
    public boolean actuate(PeripheralState peripheralState) {
        final LockState lockState = (LockState) peripheralState;
        boolean handled = false;
        if (bleHandler != null && peripheralState != LockState.UNKNOWN && !mCurrentState.equals(lockState)) {
            bleHandler.obtainMessage(24, lockState).sendToTarget();
            handled = true;
        }
        return handled;
    }



    /**
     * Signs the challenge value, read from the command-read characteristic, with HMAC-SHA1 keyed
     * by the access key. The result is sent as command 80 on the command-write characteristic
     * after a 500 ms delay.
     */
    private void authenticateUser() {
        try {
            logger.logDebugFor(this, "authenticateUser: " + deviceAddress);
            Mac mac = Mac.getInstance("HmacSHA1");
            // The key is lowercased with the root locale and encoded as ASCII bytes. Example:
            // "AbC1" becomes the bytes 0x61 0x62 0x63 0x31.
            SecretKeySpec secret = new SecretKeySpec(accessKey.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.US_ASCII), mac.getAlgorithm());
            mac.init(secret);
            // authenticate user command
            LockitronMessage lockitronMessage = new LockitronMessage((byte) 80, null);
            // The 20-byte HMAC-SHA1 digest of the challenge becomes the message payload.
            lockitronMessage.setPayload(mac.doFinal(gattCharacteristics.getCommandRead().getValue()));
            BluetoothGattCharacteristic commandCharacteristic = gattCharacteristics.getCommandWrite();
            commandCharacteristic.setValue(lockitronMessage.toBytes());
            // The value is staged now and written 500 ms later on BleThread. A failure there is
            // reported as REASON_AUTHENTICATE_USER_ERROR.
            bleHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        gatt.writeCharacteristic(commandCharacteristic);
                    } catch (Exception e) {
                        logger.logErrorFor(this, e.getMessage());
                        handleConnectionError(FailureReason.REASON_AUTHENTICATE_USER_ERROR.value());
                    }
                }
            }, 500);
        } catch (Exception e) {
            logger.logErrorFor(this, e.getMessage());
            handleConnectionError(FailureReason.REASON_AUTHENTICATE_USER_ERROR.value());
        }
    }

    /**
     * Reuses message 17 with the new key, so authentication restarts on the services already
     * discovered; this needs a live gatt.
     */
    @Override
    public boolean requestAuthentication(String accessKey) {
        boolean ret = false;
        if (bleHandler != null) {
            // MSG_SERVICES_DISCOVERED
            bleHandler.obtainMessage(17, accessKey).sendToTarget();
            ret = true;
        }
        return ret;
    }

    /**
     * Runs on BleThread and dispatches by message number to the step that advances setup or the
     * encrypted pipe. Unknown numbers are ignored; every message returns true and reschedules
     * keep-alive while it runs.
     */
    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 10:
                logger.logDebugFor(this, "MSG_GATT_CONNECT " + deviceAddress);
                // obj was boxed from the autoConnect boolean in requestConnect.
                connectGatt((Boolean) message.obj);
                break;

            case 11:
                logger.logDebugFor(this, "MSG_GATT_DISCONNECT " + deviceAddress);
                disconnectGatt();
                break;

            case 12:
                logger.logDebugFor(this, "MSG_GATT_CONNECTED " + deviceAddress);
                handleConnected();
                break;

            case 13:
                logger.logDebugFor(this, "MSG_GATT_DISCONNECTED " + deviceAddress);
                handleDisconnected();
                break;

            case 16:
                logger.logDebugFor(this, "MSG_GATT_FAILURE " + deviceAddress);
                // obj is either a raw GATT status or a FailureReason code; both arrive boxed as
                // Integer.
                handleConnectionError((Integer) message.obj);
                break;

            case 17:
                logger.logDebugFor(this, "MSG_SERVICES_DISCOVERED " + deviceAddress);
                handleServicesDiscovered((String) message.obj);
                break;

            case 18:
                logger.logDebugFor(this, "MSG_TX_READY_NOTIFY_ENABLED " + deviceAddress);
                readAuthData();
                break;

            case 19:
                logger.logDebugFor(this, "MSG_STATUS_NOTIFY_ENABLED " + deviceAddress);
                readStatus();
                break;

            case 20:
                logger.logDebugFor(this, "MSG_READ_STATUS " + deviceAddress);
                handleStatusRead();
                break;

            case 21:
                logger.logDebugFor(this, "MSG_WROTE_AUTH_DATA_TO_RX " + deviceAddress);
                readUserAuthenticatedCommand();
                break;

            case 22:
                logger.logDebugFor(this, "MSG_CURRENT_LOCK_STATE_NOTIFIED " + deviceAddress);
                notifyStateChange((LockState) message.obj, ActionType.ACTION_TYPE_LOCK_STATE);
                break;
            case 23:
                logger.logDebugFor(this, "MSG_READ_USER_AUTHENTICATED_CMD_FROM_TX " + deviceAddress);
                verifyAuthentication((byte[]) message.obj);
                break;

            case 24:
                logger.logDebugFor(this, "MSG_ACTUATE_DEVICE " + deviceAddress);
                // No extra data is passed; the message builds its params from the key and target
                // state.
                actuateDevice((LockState) message.obj, null);
                break;

            case 25:
                logger.logDebugFor(this, "MSG_ENABLED_ENCRYPTED_PIPE_READ " + deviceAddress);
                enableEncryptedPipeWriteNonce();
                break;
            case 26:
                logger.logDebugFor(this, "MSG_ENABLED_ENCRYPTED_PIPE_WRITE_NONCE " + deviceAddress);
                onEncryptedPipeWriteEnabled();
                break;
            case 27:
                logger.logDebugFor(this, "MSG_GET_ENCRYPTED_PIPE_WRITE_NONCE " + deviceAddress);
                requestWriteNonce();
                break;
            case 28:
                logger.logDebugFor(this, "MSG_GET_ENCRYPTED_PIPE_WRITE_NONCE_COMPLETE " + deviceAddress);
                handleWriteNonceComplete((String) message.obj);
                break;
            case 29:
                logger.logDebugFor(this, "MSG_WRITE_ENCRYPTED_PIPE_READ_NONCE " + deviceAddress);
                writeReadNonce();
                break;
            case 30:
                logger.logDebugFor(this, "MSG_WRITE_ENCRYPTED_PIPE_READ_NONCE_COMPLETE " + deviceAddress);
                writeRequestPayload();
                break;
            case 31:
                logger.logDebugFor(this, "MSG_ENCRYPTED_PIPE_READ_CHANGED " + deviceAddress);
                readEncryptedPipeResponse();
                break;
            case 32:
                logger.logDebugFor(this, "MSG_ENCRYPTED_PIPE_READ_COMPLETE " + deviceAddress);
                handleEncryptedPipeReadComplete((String) message.obj);
                break;

            case 33:
                logger.logDebugFor(this, "MSG_ENCRYPTED_PIPE_CANCEL_COMMAND " + deviceAddress);
                cancelEncryptedCommand((Integer) message.obj);
                break;

            case 34:
                logger.logDebugFor(this, "MSG_GOT_SOFTWARE_REVISION " + deviceAddress);
                // Bytes are decoded with the platform default charset.
                updateSoftwareRevision(new String((byte[]) message.obj));
                break;

        }
        // Any handled message counts as activity and delays the next keep-alive refresh by 55 s.
        if (runKeepAlive) { rescheduleKeepAlive(); }
        return true;
    }

    /**
     * Only posts when a command is in flight. The cancel itself runs on BleThread, where the
     * command may already have finished.
     */
    @Override
    public boolean cancelPendingCommand(int retries) {
        boolean handled = false;
        if (bleHandler != null && pendingCommand != null) {
            logger.logDebugFor(this, "cancelCurrentEncryptedCommand " + pendingCommand);
            bleHandler.obtainMessage(33, retries).sendToTarget();
            handled = true;
        }
        return handled;
    }

    /**
     * Resumes a command after READY_TO_SEND_MW. It needs the read nonce, payload and request id
     * plus an opened pipe; the command becomes pendingCommand again before message 29 writes the
     * nonce.
     */
    @Override
    public boolean continueEncryptedCommand(EncryptedCommand encryptedCommand) {
        logger.logDebugFor(this, "continueEncryptedCommand" + encryptedCommand.getId());
        boolean ret = false;
        if (bleHandler != null && encryptedCommand.getReadNonce() != null && encryptedCommand.getRequestPayload() != null
                && encryptedCommand.getRequestId() != null && isConnected()) {
            pendingCommand = encryptedCommand;
            bleHandler.sendEmptyMessage(29);

            ret = true;
        }
        return ret;
    }


    /**
     * True only when no authentication is running or finished, for example right after
     * requestConnect or after a reset.
     */
    @Override
    public boolean shouldAuthenticate() {
        return !mAuthenticating && !mIsAuthenticated;
    }

    @Override
    public boolean setWifiCredentials(String oldName, String newName, String ssid, String newSSID, String auth, String newAuth) {
        return false;
    }
}
