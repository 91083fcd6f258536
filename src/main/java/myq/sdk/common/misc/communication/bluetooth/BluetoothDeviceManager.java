package myq.sdk.common.misc.communication.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veldetro.bluetooth.framework.ActionType;
import com.veldetro.bluetooth.framework.BluetoothState;
import com.veldetro.bluetooth.framework.firmware.FirmwareAdapter;
import com.veldetro.bluetooth.framework.firmware.FirmwareFile;
import com.veldetro.bluetooth.framework.firmware.FirmwareListener;
import com.veldetro.bluetooth.peripherals.DeviceType;
import com.veldetro.bluetooth.peripherals.PeripheralState;
import com.veldetro.bluetooth.peripherals.lock.LockState;
import com.veldetro.bluetooth.peripherals.lock.lockitron.encryption.EncryptedAction;
import com.veldetro.bluetooth.peripherals.lock.lockitron.encryption.EncryptedCommand;
import com.veldetro.utility.helpers.Logger;

import myq.sdk.common.DoorState;
import myq.sdk.data.model.Device2;
import myq.sdk.data.model.devices.BluetoothDevice2;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Class to manage multiple BLE devices.
 * <p>
 *   Allow scanning for one, multiple or all devices.
 * </p>
 */
public class BluetoothDeviceManager {

  private final Context context;

  private final BluetoothFrameworkWrapper framework;

  /**
   * Last state handed out per serial by getDeviceState, kept so a terminal state can hold against
   * a later active one. resetDevice writes UNKNOWN here, and close and disconnectAll empty it.
   */
  private final HashMap<String, DoorState> deviceStates = new HashMap<>();
  private final ArrayList<DeviceStateListener> listeners = new ArrayList<>();
  /**
   * Guards the listeners list during add, remove and broadcast dispatch.
   */
  private final Object stateLock = new Object();

  /**
   * Makes registerReceiver and unregisterReceiver idempotent, so repeated scan calls leave a
   * single registration.
   */
  private boolean receiverRegistered = false;

  /**
   * Create a BT Device Manager.
   *
   * @param context to use.
   * @param framework to use.
   */
  public BluetoothDeviceManager(final Context context, final BluetoothFrameworkWrapper framework) {
    this.context = context;
    this.framework = framework;
  }

  /**
   * Only disconnectAll calls this. close leaves the receiver registered.
   */
  private void unregisterReceiver() {
    if (receiverRegistered) {
      LocalBroadcastManager.getInstance(context).unregisterReceiver(stateReceiver);
      receiverRegistered = false;
    }
  }

  /**
   * Listener for Bluetooth device state broadcasts. Informs the registered listeners when a
   * device's state changes.
   */
  private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(final Context context, final Intent intent) {

      // Every action in the filter is non-null, so a null action cannot be mapped and the
      // broadcast is dropped.
      final String action = intent.getAction();
      if (action == null) {
        return;
      }

      // A missing extra reads as ordinal 0, so the sender must always set it for the switch to
      // pick the intended case.
      final ActionType actionType =
              ActionType.fromOrdinal(intent.getIntExtra("actionTypeKey", 0));
      String deviceId;
      DoorState newState;
      PeripheralState peripheralState;

      switch (actionType) {
        case ACTION_TYPE_ENCRYPTED_STATE:
          deviceId = intent.getStringExtra("deviceNameKey");
          peripheralState = EncryptedAction.fromAction(action);

          // Encrypted-pipe updates are per device. An empty name, or an action EncryptedAction
          // does not know, is ignored.
          if (TextUtils.isEmpty(deviceId) || peripheralState == null) {
            return;
          }

          Logger.debugObject(this, "deviceId=" + deviceId + " state=" + peripheralState);

          notifyListeners(deviceId, toDeviceState(peripheralState), null, null);
          break;
        // Initial and later lock reports carry the same LockState actions and map the same way.
        case ACTION_TYPE_INITIAL_LOCK_STATE:// fall through
        case ACTION_TYPE_LOCK_STATE:
          deviceId = intent.getStringExtra("deviceNameKey");
          peripheralState = LockState.fromAction(action);

          // Same rule as the encrypted case: a lock state needs a device name and a known action.
          if (TextUtils.isEmpty(deviceId) || peripheralState == null) {
            return;
          }

          Logger.debugObject(this, "deviceId=" + deviceId + " state=" + peripheralState);

          notifyListeners(deviceId, toDeviceState(peripheralState), null, null);
          break;
        case ACTION_TYPE_BLUETOOTH_STATE:
          deviceId = intent.getStringExtra("deviceNameKey");
          peripheralState = BluetoothState.fromAction(action);

          // Unlike the lock cases, a null or empty deviceId is still passed on to listeners. Only
          // an unknown action is dropped.
          if (peripheralState == null) {
            return;
          }

          Logger.debugObject(this, "deviceId=" + deviceId + " state=" + peripheralState);
          String address = null;

          // The address extra is read only for a discovery. Every other Bluetooth state reaches
          // listeners with a null address.
          if (peripheralState == BluetoothState.BLUETOOTH_DEVICE_DISCOVERED) {
            address = intent.getStringExtra("deviceAddressKey");
          }

          notifyListeners(deviceId, toDeviceState(peripheralState), address, null);
          break;
        case ACTION_TYPE_SCAN_RESULT:
          final ScanResult result = intent.getParcelableExtra("scan_result");
          // This is not checked for null. An action outside BluetoothState maps to UNKNOWN in
          // toDeviceState rather than being dropped.
          peripheralState = BluetoothState.fromAction(action);
          // Without a ScanResult nothing is delivered.
          if (result != null) {
            try {
              // Reading the name needs a runtime permission. Without it the result is still
              // delivered, with a null name but with its address.
              deviceId = result.getDevice().getName();
            } catch (SecurityException se) {
              Logger.errorObjectThrowable(this,
                      "Permissions do not permit querying bluetooth device name.", se);
              deviceId = null;
            }

            notifyListeners(deviceId, toDeviceState(peripheralState), result.getDevice().getAddress(),
                    result);
          }

          break;
        default:
          break;
      }
    }

    private void notifyListeners(final String deviceId, final DoorState state, final String address,
        final ScanResult result) {
      // Listeners run while stateLock is held, so add and remove calls from other threads wait for
      // the dispatch to finish. A copy is walked: a listener may remove itself when its attempt
      // ends.
      synchronized (stateLock) {
        for (final DeviceStateListener listener : new ArrayList<>(listeners)) {
          listener.onDeviceStateChanged(deviceId, state, address, result);
        }
      }
    }
  };

  /**
   * Only these actions reach stateReceiver. A new BluetoothState, LockState or EncryptedAction
   * value needs an entry here, and a case in the matching toDeviceState, before it reaches
   * listeners.
   */
  private static IntentFilter buildIntentFilter() {
    final IntentFilter filter = new IntentFilter();
    filter.addAction(BluetoothState.BLUETOOTH_DEVICE_DISCOVERED.getAction());
    filter.addAction(BluetoothState.BLUETOOTH_SCAN_TIMEOUT.getAction());
    filter.addAction(BluetoothState.BLUETOOTH_CONNECT_FAILURE.getAction());
    filter.addAction(BluetoothState.BLUETOOTH_CONNECTING.getAction());
    filter.addAction(BluetoothState.BLUETOOTH_CONNECTED.getAction());
    filter.addAction(BluetoothState.BLUETOOTH_DISCONNECTED.getAction());
    filter.addAction(BluetoothState.BLUETOOTH_NOT_SUPPORTED.getAction());
    filter.addAction(BluetoothState.BLUETOOTH_OFF.getAction());
    filter.addAction(BluetoothState.LOCATION_OFF.getAction());
    filter.addAction(BluetoothState.BLUETOOTH_SCANNING.getAction());
    filter.addAction(LockState.LOCK.getAction());
    filter.addAction(LockState.UNLOCK.getAction());
    filter.addAction(EncryptedAction.ENCRYPTED_PIPE_ENABLED.getAction());
    return filter;
  }

  /**
   * A null state, or a PeripheralState of any other type, falls through to UNKNOWN, so callers
   * never get null back.
   */
  private DoorState toDeviceState(final PeripheralState state) {

    if (state instanceof BluetoothState) {
      return toDeviceState((BluetoothState) state);
    }

    if (state instanceof LockState) {
      return toDeviceState((LockState) state);
    }

    if (state instanceof EncryptedAction) {
      return toDeviceState((EncryptedAction) state);
    }

    return DoorState.UNKNOWN;
  }

  private DoorState toDeviceState(final EncryptedAction encryptedState) {
    switch (encryptedState) {
      case ENCRYPTED_PIPE_ENABLED:
        return DoorState.ENCRYPTED_PIPE_ENABLED;
      default:
        break;
    }

    //KLUDGE: need to not reuse the UNKNOWN state
    return DoorState.UNKNOWN;
  }

  private DoorState toDeviceState(final LockState lockState) {
    switch (lockState) {
      case LOCK:
        return DoorState.LOCKED;
      case UNLOCK:
        return DoorState.UNLOCKED;
      default:
        break;
    }

    //KLUDGE: need to not reuse the UNKNOWN state, but this is what's used in this module so far.
    return DoorState.UNKNOWN;
  }

  /**
   * Every BluetoothState in buildIntentFilter has a case here. Any other value becomes UNKNOWN.
   */
  private DoorState toDeviceState(final BluetoothState bluetoothState) {
    switch (bluetoothState) {
      case BLUETOOTH_CONNECT_FAILURE:
        return DoorState.BLUETOOTH_CONNECT_FAILURE;
      case BLUETOOTH_CONNECTED:
        return DoorState.BLUETOOTH_CONNECTED;
      case BLUETOOTH_CONNECTING:
        return DoorState.BLUETOOTH_CONNECTING;
      case BLUETOOTH_DEVICE_DISCOVERED:
        return DoorState.BLUETOOTH_DEVICE_DISCOVERED;
      case BLUETOOTH_DISCONNECTED:
        return DoorState.BLUETOOTH_DISCONNECTED;
      case BLUETOOTH_NOT_SUPPORTED:
        return DoorState.BLUETOOTH_NOT_SUPPORTED;
      case BLUETOOTH_OFF:
        return DoorState.BLUETOOTH_OFF;
      case LOCATION_OFF:
        return DoorState.BLUETOOTH_LOCATION_NOT_ENABLED;
      case BLUETOOTH_SCANNING:
        return DoorState.BLUETOOTH_SCANNING;
      case BLUETOOTH_SCAN_TIMEOUT:
        return DoorState.BLUETOOTH_SCAN_TIMEOUT;
      default:
        break;
    }

    //KLUDGE: need to not reuse the UNKNOWN state, but this is what's used in this module so far.
    return DoorState.UNKNOWN;
  }

  /**
   * UNKNOWN counts as active, so an unmapped or null framework state never replaces a cached
   * terminal state in getDeviceState.
   */
  private boolean isActiveState(DoorState deviceState) {
    switch(deviceState) {
      case BLUETOOTH_SCANNING:
      case BLUETOOTH_DEVICE_DISCOVERED:
      case BLUETOOTH_CONNECTED:
      case BLUETOOTH_CONNECTING:
      case ENCRYPTED_PIPE_ENABLED:
      case UNKNOWN:
        return true;
      default:
        return false;
    }
  }

  /**
   * A cached terminal state is held until the framework reports a state that is not active, such
   * as BLUETOOTH_OFF or LOCKED.
   */
  private boolean isTerminalState(DoorState deviceState) {
    switch(deviceState) {
      case BLUETOOTH_SCAN_TIMEOUT:
      case BLUETOOTH_CONNECT_FAILURE:
      case BLUETOOTH_DISCONNECTED:
        return true;

      default: return false;
    }
  }

  /**
   * Only the first ScanStateListener in registration order decides; later ones are never asked.
   * With none registered, close goes ahead.
   */
  private boolean hasScanningListener() {
    synchronized (stateLock) {
      for (final DeviceStateListener l : listeners) {
        if (l instanceof ScanStateListener) {
          return ((ScanStateListener)l).isScanning();
        }
      }
    }

    return false;
  }

  /**
   * Register Bluetooth device state listener. Sets up broadcast listener.
   */
  private void registerReceiver() {
    if (!receiverRegistered) {
      LocalBroadcastManager.getInstance(context).registerReceiver(stateReceiver,
              buildIntentFilter());
      receiverRegistered = true;
    }
  }

  /**
   * Resetting the given device means to disconnect the device cancel the scan and set state to
   * UNKNOWN.
   *
   * @param serial of device to be reset.
   */
  public void resetDevice(final String serial) {
    //NOTE: reset is disconnect and forget.
    disconnect(serial);
    stopScanning();
    // UNKNOWN is not terminal, so after a reset the next getDeviceState takes the framework's
    // state as it is.
    deviceStates.put(serial, DoorState.UNKNOWN);
  }

  /**
   * Scan and connect single device.
   *
   * @param door to be scanned and connected.
   */
  public void scanAndConnectDevice(final Device2 door) {
    // Unlike scanAndConnectDevices, the door is passed on without the Bluetooth or connectable
    // check. The wrapper still keeps only locks.
    final List<Device2> mqDevices = new ArrayList<>();
    mqDevices.add(door);
    // The receiver is registered before the scan starts, so state broadcasts from the scan reach
    // listeners.
    registerReceiver();
    framework.scanAndConnectAll(mqDevices);
  }

  /**
   * Scan and connect multiple devices.
   *
   * @param devices to be scanned and connected.
   */
  public void scanAndConnectDevices(final List<Device2> devices) {
    final List<Device2> pendingDevices = new ArrayList<>();
    for (final Device2 device : devices) {
      // Null entries, non-Bluetooth devices and devices already reported as connectable are
      // skipped.
      if (device instanceof BluetoothDevice2) {
        if(!((BluetoothDevice2) device).isConnectable()) {
          pendingDevices.add(device);
        }
      }
    }

    // With nothing to connect, neither the receiver nor the framework is touched.
    if (!pendingDevices.isEmpty()) {
      registerReceiver();
      framework.scanAndConnectAll(pendingDevices);
    }
  }

  /**
   * Scan and connect the account's Bluetooth devices again (the app returned to the foreground).
   */
  public void startScanning() {
    scanAndConnectDevices(myq.sdk.common.misc.MyQTools.getDeviceManager().getAllDevices());
  }

  /**
   * Scan for all devices.
   *
   * @param deviceType to be scan for.
   */
  public void scanForDevices(final DeviceType deviceType) {
    registerReceiver();
    framework.scanForAllDevices(deviceType);
  }

  /**
   * Clear device stored in backing framework.
   *
   * @param deviceName to clear.
   */
  public void clearDevice(final String deviceName) {
    framework.clearDevice(deviceName);
  }

  /**
   * See {@link BluetoothFrameworkWrapper#setWifiCredentials(String, String, String, String, String,
   * String)}.
   */
  public boolean setWifiCredentials(final String serial, final String ssid, final String password,
      final String appId, final String country, final String userEmail) {
    return framework.setWifiCredentials(serial, ssid, password, appId, country, userEmail);
  }

  /**
   * See {@link BluetoothFrameworkWrapper#startEncryptedCommand(EncryptedCommand)}.
   */
  boolean startEncrypted(final EncryptedCommand command) {
    return framework.startEncryptedCommand(command);
  }

  /**
   * Halt connection attempts.
   */
  public void stopScanning() {
    framework.stopScanning();
  }

  /**
   * Obtain device's info through BLE.
   * @see BluetoothFrameworkWrapper#pairDevice(DeviceType)
   *
   * @param deviceType of device to pair.
   */
  public void requestDeviceInfo(final DeviceType deviceType) {
    framework.pairDevice(deviceType);
  }

  /**
   * Connects to a specific device.
   * @see #connect(DeviceType)
   *
   * @param deviceType of device to connect to.
   */
  public void connectToDevice(final DeviceType deviceType) {
    framework.connectToDevice(deviceType);
  }

  /**
   * Method for sending firmware updating command to device.
   * See {@link BluetoothFrameworkWrapper#sendFirmwareCommand(DeviceType, String, FirmwareFile)}.
   *
   * @param deviceType of the device to update.
   * @param macAddress passed on to the framework.
   * @param firmwareFile to use for update command.
   */
  public void sendCommand(final DeviceType deviceType, final String macAddress,
      final FirmwareFile firmwareFile) {
    framework.sendFirmwareCommand(deviceType, macAddress, firmwareFile);
  }

  /**
   * Connects to a device of the given type.
   *
   * @param serial type of device to connect.
   */
  public void connect(final DeviceType serial) {
    framework.connect(serial);
  }

  /**
   * Cancels the connection to the given device.
   */
  public void cancelConnection(final String serial) {
    framework.cancelConnection(serial);
  }

  /**
   * See {@link BluetoothFrameworkWrapper#actuateDevice(Device2, DoorState)}.
   */
  public boolean actuateDevice(final Device2 device, final DoorState state) {
    return framework.actuateDevice(device, state);
  }

  /**
   * Register for device state change callbacks.
   *
   * @param listener to be called on callbacks.
   */
  public void addListener(final DeviceStateListener listener) {
    synchronized (stateLock) {
      // Duplicates are found with equals, so a listener added twice is still called once per
      // broadcast.
      if (!listeners.contains(listener)) {
        listeners.add(listener);
      }
    }
  }

  /**
   * See {@link BluetoothFrameworkWrapper#cancelEncryptedCommand(String, int)}.
   */
  boolean cancelEncryptedCommand(final String deviceName, final int command) {
    return framework.cancelEncryptedCommand(deviceName, command);
  }

  /**
   * Checks for any listener registered that is interested in our scan state. Unless such a
   * listener reports that it is scanning, the bluetooth framework is closed and the cached states
   * are cleared.
   */
  public void close() {
    // While the first ScanStateListener reports it is scanning, the framework stays open and the
    // cache is kept as it is.
    if (!hasScanningListener()) {
      framework.close();
      deviceStates.clear();
    }
  }

  /**
   * Disconnects from the given device.
   */
  public void disconnect(final String serial) {
    framework.disconnect(serial);
  }

  /**
   * Connect to the given device with the given keys.
   *
   * @param type of device to be connected to.
   * @param address of the device.
   * @param deviceKey used for connecting to a device.
   * @param authKey used for authentication.
   */
  public boolean connectWithKeys(final DeviceType type, final String address,
                                 final String deviceKey, final String authKey) {
    // The wrapper's is12Device flag is always true from here.
    return framework.connectWithKeys(type, address, deviceKey, authKey, true);
  }

  /**
   * See {@link BluetoothFrameworkWrapper#continueEncryptedCommand(EncryptedCommand)}.
   */
  boolean continueEncryptedCommand(final EncryptedCommand command) {
    return framework.continueEncryptedCommand(command);
  }

  /**
   * Disconnects from given device.
   *
   * @param serial to disconnect from.
   * @return result reported by the framework, false if it is not initialized.
   */
  public boolean disconnectDevice(final String serial) {
    boolean wasConnected = framework.disconnectDevice(serial);

    return wasConnected;
  }


  /**
   * Disconnects all connected devices and clears state.
   */
  public void disconnectAll() {
    // After this, broadcasts no longer reach listeners until a scan call registers the receiver
    // again.
    deviceStates.clear();
    framework.disconnectAll();
    unregisterReceiver();
  }

  /**
   * <p>
   *  Retrieves {@link DoorState} of given device.
   * </p>
   * <p>
   *  The state reported by the framework is compared with the cached state. While the cached
   *  state is a terminal one, an active state from the framework is discarded and the cached
   *  state is returned. Otherwise the framework's state is cached and returned.
   * </p>
   * @param serial to obtain state from.
   * @return state of given device.
   */
  public DoorState getDeviceState(final String serial) {
    DoorState currentState = DoorState.UNKNOWN;

    if (deviceStates.containsKey(serial)) {
      currentState = deviceStates.get(serial);
    }

    // A null framework state maps to UNKNOWN. Example: cached BLUETOOTH_SCAN_TIMEOUT with the
    // framework reporting BLUETOOTH_SCANNING returns BLUETOOTH_SCAN_TIMEOUT and leaves the cache
    // unchanged. If the framework reports BLUETOOTH_OFF, that state replaces the cached one and is
    // returned.
    final PeripheralState nativeState = framework.getDeviceState(serial);
    final DoorState deviceState = toDeviceState(nativeState);

    // A null cached value is treated as having no terminal state to hold.
    if (currentState != null && isTerminalState(currentState) && isActiveState(deviceState)) {
      return currentState;
    }

    // Any state not held back above overwrites the cache, including a different terminal state.
    deviceStates.put(serial, deviceState);
    return deviceState;
  }

  /**
   * See {@link BluetoothFrameworkWrapper#getDeviceName(String)}.
   */
  public String getDeviceName(final String serial) {
    return framework.getDeviceName(serial);
  }

  /**
   * Ensures bluetooth service is up and ready to scan and connect.
   */
  public void initialize() {
    framework.initialize();
  }

  /**
   * Starts firmware download.
   *
   * @param deviceType to download firmware for.
   * @param firmwareAdapter to call back.
   */
  public void startFirmwareDownload(final DeviceType deviceType, final FirmwareAdapter
          firmwareAdapter) {
    framework.startFirmwareDownload(deviceType, firmwareAdapter);
  }

  /**
   * Starts firmware update.
   *
   * @param deviceType to update the firmware of.
   * @param firmwareCallback to call back.
   */
  public void startFirmwareUpdate(final DeviceType deviceType, final FirmwareListener
          firmwareCallback) {
    framework.startFirmwareUpdate(deviceType, firmwareCallback);
  }

  /**
   * Unregisters any given listener from our manage.
   *
   * @param listener to unregister.
   */
  public void removeListener(final DeviceStateListener listener) {
    synchronized (stateLock) {
      listeners.remove(listener);
    }
  }

  /**
   * Listener for device state changes that is also able to reports whether its scanning.
   * <p>
   *   Allows us to continue running our BT service as long as there at least one or more devices
   *   using it.
   * </p>
   */
  public interface ScanStateListener extends DeviceStateListener {

    /**
     * Reports current scan state.
     *
     * @return current scanning status.
     */
    public boolean isScanning();
  }

  /**
   * Listener for device state changes.
   */
  public interface DeviceStateListener {

    /**
     * On state changes from backing BT framework.
     *
     * @param deviceName that originated the change.
     * @param deviceState of device.
     * @param deviceAddress of device.
     * @param scanResult that may accompany change, if any.
     */
    void onDeviceStateChanged(final String deviceName, final DoorState deviceState,
                              String deviceAddress, final ScanResult scanResult);
  }
}
