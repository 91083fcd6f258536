/*
 * Adapts the app's device model to a BLE framework obtained once in the constructor, which stays
 * null on a phone without BLE support; every operation checks for that null and then does nothing,
 * or logs and returns false. Lock devices given to scanAndConnectAll become PeripheralInfo
 * entries, handed to the framework at once when the service is initialized, or otherwise parked in
 * pendingDevices while initialize is requested. The wrapper registers itself as the framework's
 * connection listener, so onConnected sets initialized and flushes the parked list; close clears
 * both again. The remaining methods forward single calls and return what the framework reports.
 */
package myq.sdk.common.misc.communication.bluetooth;

import android.content.Context;

import com.veldetro.bluetooth.framework.BluetoothFramework;
import com.veldetro.bluetooth.framework.BluetoothState;
import com.veldetro.bluetooth.framework.firmware.FirmwareAdapter;
import com.veldetro.bluetooth.framework.firmware.FirmwareFile;
import com.veldetro.bluetooth.framework.firmware.FirmwareListener;
import com.veldetro.bluetooth.peripherals.DeviceType;
import com.veldetro.bluetooth.peripherals.PeripheralInfo;
import com.veldetro.bluetooth.peripherals.PeripheralState;
import com.veldetro.bluetooth.peripherals.lock.LockState;
import com.veldetro.bluetooth.peripherals.lock.lockitron.encryption.EncryptedCommand;
import com.veldetro.bluetooth.utils.BluetoothUtils;
import com.veldetro.utility.helpers.Logger;

import myq.sdk.common.DoorState;
import myq.sdk.data.model.Device2;
import myq.sdk.data.model.devices.LockDevice;
import myq.sdk.data.model.devices.property.DeviceProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Bluetooth framework wrapper. Converts devices into Bluetooth peripherals.
 * <p>
 * Controls connection state and one-off messages over BLE. <p> Offers additional control of
 * firmware update, encrypted commands and setting WiFi credentials.
 * </p>
 */
public class BluetoothFrameworkWrapper implements BluetoothFramework.ServiceConnectionListener {
  private final Context context;

  /**
   * True only between onConnected and close; it decides whether scanAndConnectAll may hand
   * peripherals over directly.
   */
  private boolean initialized;
  /**
   * Peripherals waiting for onConnected, or null when nothing waits; each scanAndConnectAll that
   * cannot start at once replaces it rather than adding to it.
   */
  private List<PeripheralInfo> pendingDevices;
  /**
   * Assigned only in the constructor, so on a phone without BLE support it stays null for the
   * object's whole lifetime.
   */
  private BluetoothFramework framework;

  /**
   * Wraps BluetoothFramework.
   *
   * @param context to use.
   */
  public BluetoothFrameworkWrapper(final Context context) {
    this.context = context;
    if (BluetoothUtils.isBleSupported(context)) {
      framework = BluetoothFramework.getInstance(context,
              new BluetoothLogAdapter(), this);
    } else {
      Logger.errorMessage("Bluetooth Framework not initialized.");
    }
  }

  /**
   * Shared by the direct path of scanAndConnectAll and the deferred path of onConnected; the whole
   * list goes to setPeripherals in one call.
   */
  private void startScanAndConnect(final List<PeripheralInfo> devices) {
    if (framework != null) {
      framework.setPeripherals(devices);
    } else {
      Logger.errorObject(this, "doScanAndConnect error: bluetooth framework not initialized.");
    }
  }

  @Override
  public void onConnected() {
    Logger.debugObject(this, "Bluetooth service initialized");
    // Marked ready first, so any scanAndConnectAll after this takes the direct path.
    initialized = true;
    if (pendingDevices != null) {
      Logger.debugObject(this, "Start a scan");
      startScanAndConnect(pendingDevices);
    }
    // Cleared after the flush so the same list is not handed over again by a later onConnected.
    pendingDevices = null;
  }

  /**
   * Forwards the type to the framework's abortFirmwareUpdate; without a framework nothing happens.
   */
  void connect(DeviceType serial) {
    if (framework != null) {
      framework.abortFirmwareUpdate(serial);
    }
  }

  void cancelConnection(String serial) {
    if (framework != null) {
      framework.releaseDevice(serial);
    }
  }

  boolean actuateDevice(final Device2 device, final DoorState state) {

    // The device must be non-null, since its serial number is read before any check.
    Logger.debugObject(this, "actuateDevice " + device.getSerialNumber());

    // Actuation needs a framework and a lock device.
    if (framework == null || !DeviceProperties.isLockDevice(device)) {
      Logger.errorObject(this, "actuateDevice error");
      return false;
    }

    LockState lockState;
    // Only LOCKED and UNLOCKED map to a command (LOCK and UNLOCK); any other DoorState returns
    // false without contacting the framework.
    switch (state) {
      case LOCKED:
        lockState = LockState.LOCK;
        break;
      case UNLOCKED:
        lockState = LockState.UNLOCK;
        break;
      default:
        return false;
    }
    // The cast relies on the isLockDevice test above; the lock is addressed by its broadcast id,
    // the same value scanAndConnectAll registers as the peripheral id.
    String actualAddress = ((LockDevice) device).getBroadcastId();
    return framework.setDeviceState(actualAddress, lockState);
  }

  boolean cancelEncryptedCommand(String serial, int command) {
    if (framework != null) {
      return framework.cancelEncryptedCommand(serial, command);
    }

    Logger.errorObject(this, "cancelEncryptedCommand error: bluetooth framework not initialized.");
    return false;
  }

  /**
   * Release resources.
   */
  public synchronized void close() {

    Logger.debugObject(this, "close");

    // Any exception is logged and swallowed, so BluetoothDeviceManager.close still goes on to
    // clear its cached states.
    try {
      if (null != framework) {
        framework.close(context);
        // Resetting both makes the next scanAndConnectAll park its list and call initialize again.
        initialized = false;
        pendingDevices = null;
      }
    } catch (Exception ex) {
      Logger.errorObject(this, ex.toString());
    }
  }

  public void disconnect(String serial) {
    if (framework != null) {
      framework.disconnect(serial);
    }
  }

  public boolean connectWithKeys(final DeviceType type, final String address,
                                 final String deviceKey, final String authKey,
                                 final boolean is12Device) {
    if (framework != null) {
      // The flag is passed through unchanged; BluetoothDeviceManager.connectWithKeys always sends
      // true.
      return framework.authenticate(type, address, deviceKey, authKey, is12Device);
    }

    Logger.errorObject(this, "connect error: bluetooth framework not initialized.");
    return false;
  }

  boolean continueEncryptedCommand(final EncryptedCommand command) {
    if (framework != null) {
      return framework.continueEncryptedCommand(command);
    }

    Logger.errorObject(this,
        "continueEncryptedCommand error: bluetooth framework not initialized.");
    return false;
  }

  public boolean disconnectDevice(String serial) {
    if (framework != null) {
      return framework.requestDisconnect(serial);
    }

    Logger.errorObject(this, "disconnect error: bluetooth framework not initialized.");
    return false;
  }

  void disconnectAll() {
    Logger.debugObject(this, "disconnectAll");

    if (framework != null) {
      // BluetoothDeviceManager.disconnectAll clears its cached states before this call and
      // unregisters its receiver after it.
      framework.release();
    } else {
      Logger.errorObject(this, "disconnectAll error: bluetooth framework not initialized.");
    }
  }

  PeripheralState getDeviceState(String serial) {
    if (framework != null) {
      return framework.getDeviceState(serial);
    }

    Logger.errorObject(this, "getDeviceState error: bluetooth framework not initialized.");
    // BluetoothDeviceManager maps this to DoorState.BLUETOOTH_NOT_SUPPORTED, which is neither an
    // active nor a terminal state there, so it is always cached.
    return BluetoothState.BLUETOOTH_NOT_SUPPORTED;
  }

  String getDeviceName(String serial) {
    if (framework != null) {
      return framework.getDeviceInfo(serial);
    }
    // Callers get an empty string rather than null when no framework exists.
    return "";
  }

  /**
   * Ensures bluetooth service is up and ready to scan and connect.
   */
  public synchronized void initialize() {

    // Synchronized with close so the two never run on this wrapper at the same time; readiness is
    // not returned here, since scanAndConnectAll waits for onConnected to set initialized.
    try {
      Logger.debugObject(this, "initialize");

      if (null != framework) {
        framework.initialize(context);
      }
    } catch (Exception ex) {
      Logger.errorObject(this, ex.toString());
    }
  }

  void startFirmwareDownload(final DeviceType type, final FirmwareAdapter download) {
    if (framework != null) {
      framework.setFirmwareListener(type, download);
    }
  }

  void startFirmwareUpdate(final DeviceType type, final FirmwareListener listener) {
    if (framework != null) {
      framework.setFirmwareCallback(type, listener);
    }
  }

  void scanAndConnectAll(final List<Device2> devices) {

    Logger.debugObject(this, "scanAndConnectAll");

    if (framework != null) {
      final List<PeripheralInfo> peripheralInfos = new ArrayList<>();
      for (Device2 laserBlue : devices) {
        // Only locks become peripherals. Each is treated as a LockDevice and
        // registered as LOCK_LOCKITRON with its broadcast id and device key.
        if (DeviceProperties.isLock(laserBlue)) {
          // Every device passing DeviceProperties.isLock must be a LockDevice, or this cast throws
          // ClassCastException.
          LockDevice lockitronDevice = (LockDevice) laserBlue;
          String broadcastId = lockitronDevice.getBroadcastId();
          peripheralInfos.add(new PeripheralInfo(broadcastId, lockitronDevice.getDeviceKey2(),
                  DeviceType.LOCK_LOCKITRON));
        }
      }

      // Example: two devices, one a lock, give one entry; after onConnected it is handed over at
      // once, before onConnected it is parked and initialize is called. A list with no locks is
      // empty and also parked, so onConnected later hands the framework an empty list.
      if (!peripheralInfos.isEmpty() && initialized) {
        startScanAndConnect(peripheralInfos);
      } else {
        Logger.errorObject(this, "Bluetooth Service not initialized");
        pendingDevices = peripheralInfos;
        initialize();
      }
    } else {
      Logger.errorObject(this, "scanAndConnectAll error: bluetooth framework not initialized.");
    }
  }

  /**
   * Scan for all devices of the given type.
   *
   * @param type of devices to scan for.
   */
  public void scanForAllDevices(final DeviceType type) {
    if (framework != null) {
      // Unlike scanAndConnectAll, no initialized check is made before scanning by type.
      framework.startScanForType(type);
    } else {
      Logger.errorObject(this, "scanForAllDevices error: bluetooth framework not initialized.");
    }
  }

  void clearDevice(String broadcastId) {
    if (framework != null) {
      framework.clearDevice(broadcastId);
    }
  }

  boolean setWifiCredentials(final String ssid,
                             final String password,
                             final String secret,
                             final String locale,
                             final String region,
                             final String productIdentifier) {
    if (framework != null) {
      // The six strings reach writeData in the order received;
      // BluetoothDeviceManager.setWifiCredentials fills them with serial, ssid, password, appId,
      // country and userEmail in that order.
      return framework.writeData(ssid, password, secret, locale, region, productIdentifier);
    } else {
      Logger.errorObject(this,
              "setWiFiCredentialsAndAccount error: bluetooth framework not initialized.");
      return false;
    }
  }

  boolean startEncryptedCommand(final EncryptedCommand command) {
    if (framework != null) {
      return framework.startEncryptedCommand(command);
    }

    Logger.errorObject(this, "startEncryptedCommand error: bluetooth framework not initialized.");
    return false;
  }

  /**
   * Stops scanning.
   */
  public void stopScanning() {
    if (framework != null) {
      framework.stopScan();
    } else {
      Logger.errorObject(this, "stopScanning error: bluetooth framework not initialized.");
    }
  }

  /**
   * Establish connection to a device of the given type.
   *
   * @param deviceType of device to connect to.
   */
  void connectToDevice(final DeviceType deviceType) {
    if (framework != null) {
      // Forwards the type to the framework's unregisterFirmwareLogListener; nothing else happens.
      framework.unregisterFirmwareLogListener(deviceType);
    }
  }

  /**
   * Pairs with a device advertising the given device type to obtain its info.
   *
   * @param deviceType of device to attempt to pair with.
   */
  void pairDevice(final DeviceType deviceType) {
    if (framework != null) {
      // Forwards the type to the framework's unregisterFirmwareProgressListener; nothing else
      // happens.
      framework.unregisterFirmwareProgressListener(deviceType);
    }
  }

  void sendFirmwareCommand(final DeviceType deviceType, final String newVersion,
                                 final FirmwareFile file) {
    if (framework != null) {
      // All three arguments pass unchanged; the string is the value
      // BluetoothDeviceManager.sendCommand receives as macAddress.
      framework.startFirmwareUpdate(deviceType, newVersion, file);
    }
  }

}
