package com.veldetro.bluetooth.framework;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.veldetro.bluetooth.framework.firmware.FirmwareAdapter;
import com.veldetro.bluetooth.framework.firmware.FirmwareFile;
import com.veldetro.bluetooth.framework.firmware.FirmwareListener;
import com.veldetro.bluetooth.log.LogcatLogger;
import com.veldetro.bluetooth.log.Logger;
import com.veldetro.bluetooth.peripherals.DeviceType;
import com.veldetro.bluetooth.peripherals.PeripheralInfo;
import com.veldetro.bluetooth.peripherals.PeripheralState;
import com.veldetro.bluetooth.peripherals.lock.lockitron.encryption.EncryptedCommand;

import java.util.List;

/**
 * Interface for the Bluetooth Framework.  Used by an Android application to communicate with Bluetooth Peripherals
 * through the bound {@link BluetoothLeService}.
 */
public final class BluetoothFramework {

    /**
     * Single process-wide instance. The connection callbacks store the service through it rather
     * than through this.
     */
    private static BluetoothFramework instance;
    private final ServiceConnectionListener listener;
    private Logger logger;
    /**
     * Null until onServiceConnected and again after onServiceDisconnected. Until then the void
     * forwarders do nothing, boolean ones return false, getDeviceState returns null and
     * getDeviceInfo returns an empty string.
     */
    private BluetoothLeService service;
    /**
     * Set only when bindService reports success, and close needs it before unbinding.
     */
    private boolean bound = false;

    private final ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The cast expects a LocalBinder from BluetoothLeService. A binder of any other type
            // throws ClassCastException.
            BluetoothLeService.LocalBinder localBinder = (BluetoothLeService.LocalBinder) binder;
            instance.service = localBinder.getService();
            // The service is stored before the listener is told, so calls made from onConnected
            // already reach it.
            listener.onConnected();
            logger.logErrorFor(this, "onServiceConnected!");
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            instance.service = null;
            logger.logErrorFor(this, "onServiceDisconnected");
        }
    };

    /**
     * The context is not kept here. Binding gets a context through initialize instead.
     */
    private BluetoothFramework(Context context, Logger logger, ServiceConnectionListener listener) {
        this.setLogger(logger);
        this.listener = listener;
    }

    /**
     * Retrieves the Bluetooth Framework instance
     *
     * @return Instance of BluetoothFramework
     */
    public static BluetoothFramework getInstance(Context context, Logger logger, ServiceConnectionListener listener) {
        // Only the first call's logger and listener are used. Later arguments are ignored and the
        // existing instance is returned.
        if (instance == null) {
            instance = new BluetoothFramework(context, logger, listener);
        }
        return instance;
    }

    private void setLogger(Logger logger) {
        // A null logger falls back to LogcatLogger, so logger is never null after construction.
        if (logger == null) {
            logger = new LogcatLogger();
        }
        this.logger = logger;
    }

    /**
     * Requires getInstance to have run first. Before that instance is null and this throws
     * NullPointerException.
     */
    public static Logger getLogger() {
        return instance.logger;
    }

    public void startScanForType(DeviceType type) {
        if (service != null) {
            service.startScanForType(type);
        }
    }

    public void stopScan() {
        if (service != null) {
            service.stopScan();
        }
    }

    public void abortFirmwareUpdate(DeviceType type) {
        if (service != null) {
            service.abortFirmwareUpdate(type);
        }
    }

    /**
     * Unbinds the service if it was bound by {@link #initialize(Context)}.
     *
     * @param context - Android Context used for binding.
     */
    public void close(Context context) {
        logger.logErrorFor(this, "BluetoothFramework close, unbind service");
        // Unbinds only while the service is connected and the earlier bind succeeded.
        if (service != null && bound) {
            context.unbindService(connection);
            bound = false;
            service = null;
        }
    }

    public void unregisterFirmwareLogListener(DeviceType type) {
        if (service != null) {
            service.unregisterFirmwareLogListener(type);
        }
    }

    public void unregisterFirmwareProgressListener(DeviceType type) {
        if (service != null) {
            service.unregisterFirmwareProgressListener(type);
        }
    }

    public void disconnect(String address) {
        if (service != null) {
            service.forgetPeripheral(address);
        }
    }

    public boolean setDeviceState(String address, PeripheralState newState) {
        return service != null && service.actuate(address, newState);
    }

    public boolean cancelEncryptedCommand(String address, int reasonCode) {
        return service != null && service.cancelEncryptedCommand(address, reasonCode);
    }

    public void releaseDevice(String address) {
        if (service != null) {
            service.clearPeripheral(address);
        }
    }

    public boolean authenticate(DeviceType type, String name, String address, String key, boolean isOnline) {
        return service != null && service.connectIfEnabled(type, name, address, key, isOnline);
    }

    public void release() {
        if (service != null) {
            service.disconnectAll();
        }
    }

    /**
     * Passes the firmware file for the given device to the service.
     *
     * @param type         Type of the Bluetooth Peripheral.
     * @param address      Address of hardware device.
     * @param firmwareFile Firmware file to be written.
     */
    public void startFirmwareUpdate(DeviceType type, String address, FirmwareFile firmwareFile) {
        if (service != null) {
            service.writeFirmwareData(type, address, firmwareFile);
        }
    }

    /**
     * @param address - MAC address of the device
     * @return the value reported by the service, or an empty string if the service is not bound
     */
    public String getDeviceInfo(String address) {
        return (service != null ? service.getDeviceAddress(address) : "");
    }

    /**
     * Retrieves the current state for a given MAC device address
     *
     * @param address of device
     * @return PeripheralState, or null if the service is not bound
     */
    public PeripheralState getDeviceState(String address) {
        return (service != null ? service.getPeripheralState(address) : null);
    }

    public void clearDevice(String address) {
        if (service != null) {
            service.disconnect(address);
        }
    }

    /**
     * Binds the {@link BluetoothLeService} to the given context.
     *
     * @param context - Android Context from the calling activity.
     */
    public void initialize(Context context) {
            logger.logErrorFor(this, "BluetoothFramework initialize, bind service");
            // Establish connection to the proxy.
            final Intent intent = new Intent(context, BluetoothLeService.class);
            // BIND_AUTO_CREATE starts the service if it is not running. The service reference
            // arrives later in onServiceConnected, not when this call returns.
            if(context.bindService(intent, connection, Context.BIND_AUTO_CREATE)){
                bound = true;
            } else {
                logger.logDebugFor(this, "Error: The requested service doesn't exist, or this client isn't allowed access to it.");
            }
    }

    public void setFirmwareListener(DeviceType type, FirmwareAdapter firmwareAdapter) {
        if (service != null) {
            service.registerFirmwareLogListener(type, firmwareAdapter);
        }
    }

    public void setFirmwareCallback(DeviceType type, FirmwareListener listener) {
        if (service != null) {
            service.registerFirmwareProgressListener(type, listener);
        }
    }

    public void setPeripherals(List<PeripheralInfo> locks) {
        if (service != null) {
            service.startScanAndConnect(locks);
        }
    }

    public boolean writeData(String macAddress, String bluetoothId, String bridgeId, String firmware, String key, String ek) {
        return service != null && service.registerLock(macAddress, bluetoothId, bridgeId, firmware, key, ek);
    }

    public boolean startEncryptedCommand(EncryptedCommand command) {
        return service != null && service.startEncryptedCommand(command);
    }

    public boolean requestDisconnect(String address) {
        return service != null && service.requestDisconnect(address);
    }

    public boolean continueEncryptedCommand(EncryptedCommand command) {
        return service != null && service.continueEncryptedCommand(command);
    }

    /**
     * Used to notify calling application that the service has been
     * bound to the activating application.  At this point the application
     * is able to connect to the Bluetooth Peripheral.
     */
    public interface ServiceConnectionListener {

        void onConnected();

    }

}
