/*
 * Process-wide registry of peripherals keyed by id, reached through getInstance. A peripheral must
 * first be added with createPeripheral, then connect asks it for a Peripheral2 session. Nearly
 * every later call looks the peripheral up, takes its session and delegates to it. When the id or
 * session is missing, these calls return false, an empty string or nothing. State changes are
 * stored on the peripheral and then announced to the app through a local broadcast.
 */
package com.veldetro.bluetooth.peripherals;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veldetro.bluetooth.framework.ActionType;
import com.veldetro.bluetooth.framework.BluetoothFramework;
import com.veldetro.bluetooth.framework.BluetoothLeService.StateListener;
import com.veldetro.bluetooth.framework.BluetoothState;
import com.veldetro.bluetooth.log.Logger;
import com.veldetro.bluetooth.peripherals.hub.HubPeripheral2;
import com.veldetro.bluetooth.peripherals.lock.LockState;
import com.veldetro.bluetooth.peripherals.lock.lockitron.encryption.EncryptedCommand;
import com.veldetro.bluetooth.peripherals.lock.lockitron.model.LockitronLock;
import com.veldetro.bluetooth.peripherals.tend_camera.CameraPeripheral;
import com.veldetro.bluetooth.utils.BluetoothUtils;

import java.util.concurrent.ConcurrentHashMap;

public class PeripheralManager {
    /**
     * Created on the first getInstance call and then shared by every caller.
     */
    static private PeripheralManager instance;
    /**
     * Keys are the ids given to createPeripheral; ConcurrentHashMap does not accept null keys.
     */
    private final ConcurrentHashMap<String, Peripheral> peripherals = new ConcurrentHashMap<>();
    private final Logger log = BluetoothFramework.getLogger();

    static public PeripheralManager getInstance() {
        if (instance == null) {
            instance = new PeripheralManager();
        }
        return instance;
    }

    /**
     * A failed lookup, such as the NullPointerException ConcurrentHashMap throws for a null id, is
     * logged and turned into null, so callers only test for null.
     */
    private Peripheral getPeripheral(String id) {
        try {
            return peripherals.get(id);
        } catch (Exception e) {
            log.logDebugFor(this, "getPeripheral " + id);
            return null;
        }
    }

    /**
     * Two-step lookup that yields null when the id is unknown or when the peripheral's getSession
     * returns null.
     */
    private Peripheral2 getDeviceHandler(String id) {
        Peripheral peripheral = getPeripheral(id);
        return peripheral == null ? null : peripheral.getSession();
    }

    /**
     * Keys are iterated and then looked up again; an entry removed in between is logged as null.
     */
    public void printPeripherals() {
        log.logDebugFor(this, "--------Print Peripheral data: size =" + peripherals.size() + "--------");
        for (String key : peripherals.keySet()) {
            log.logDebugFor(this, "\n" + peripherals.get(key));
        }
        log.logDebugFor(this, "--------------------------");
    }

    /**
     * The checks run in a fixed order and the first failure wins: BLE support, then adapter on,
     * then location permission. The id is consulted only after all three pass, and an unregistered
     * id of any device type yields LockState.UNKNOWN.
     */
    public PeripheralState getBluetoothState(Context context, String id) {

        if (!BluetoothUtils.isBleSupported(context)) { return BluetoothState.BLUETOOTH_NOT_SUPPORTED; }
        if (!BluetoothUtils.isBluetoothEnabled(context)) { return BluetoothState.BLUETOOTH_OFF; }
        if (!BluetoothUtils.hasLocationPermission(context)) { return BluetoothState.LOCATION_OFF; }

        Peripheral peripheral = getPeripheral(id);
        if ( peripheral == null) { return LockState.UNKNOWN; }
        return peripheral.getState();
    }

    /**
     * Adds only when the id is absent, so a repeat call keeps the existing object even if
     * deviceType differs. UNKNOWN or null only logs and stores nothing.
     */
    public void createPeripheral(String id, DeviceType deviceType) {
        log.logDebugFor(this, "createPeripheral " + id);
        if (!peripherals.containsKey(id)) {
            if (deviceType == DeviceType.LOCK_LOCKITRON) {
                peripherals.put(id, new LockitronLock(id));
            }
            else
            if (deviceType == DeviceType.TEND_CAMERA) {
                peripherals.put(id, new CameraPeripheral(id));
            }
            else
            if (deviceType == DeviceType.CHUB) {
                peripherals.put(id, new HubPeripheral2(id));
            }
            else {
                log.logDebugFor(this, "Unknown device type:" + deviceType);
            }
        }
    }

    /**
     * True only when the peripheral returns a session and requestConnect on it also returns true;
     * an unknown id returns false without touching the context.
     */
    public boolean connect(Context context, String id, String deviceAddress, boolean allowUnknownDevices, boolean usePairingCommands, StateListener listener) {
        log.logDebugFor(this, "connect " + id + " deviceAddress=" + deviceAddress);
        Peripheral peripheral = getPeripheral(id);
        if (peripheral != null) {
            // The peripheral builds or returns its session, and its key is then handed to
            // requestConnect.
            Peripheral2 session = peripheral.connect(context, deviceAddress, listener);
            return session != null && session.requestConnect(allowUnknownDevices, peripheral.getKey(), usePairingCommands);
        }
        else {
            log.logDebugFor(this, "Could not connect " + id);
        }
        return false;
    }

    /**
     * Returns the session's requestDisconnect result; the peripheral stays registered either way.
     */
    public boolean disconnect(String id) {
        Peripheral2 session = getDeviceHandler(id);
        if (session != null) {
            log.logDebugFor(this, "disconnect " + id);
            return session.requestDisconnect();
        }
        else {
            log.logDebugFor(this, "Could not disconnect " + id);
        }
        return false;
    }

    public boolean isConnected(String id) {
        Peripheral2 session = getDeviceHandler(id);
        // A missing session counts as not connected rather than an error.
        boolean isConnected = session != null && session.isConnectionActive();
        log.logDebugFor(this, "isConnected " + id + ": " + isConnected);
        return isConnected;
    }

    public boolean isConnecting(String id) {
        Peripheral2 session = getDeviceHandler(id);
        // "Connecting" is reported while the session's timeout is active.
        boolean isConnecting = session != null && session.isTimeoutActive();
        log.logDebugFor(this, "isConnecting " + id + ": " + isConnecting);
        return isConnecting;
    }

    public boolean shouldAuthenticate(String id) {
        Peripheral2 session = getDeviceHandler(id);
        boolean should = session != null && session.shouldAuthenticate();
        log.logDebugFor(this, "shouldAuthenticate " + id + ": " + should);
        return should;
    }

    /**
     * Needs both the peripheral, for its key, and its session; either missing gives false.
     */
    public boolean authenticate(String id) {
        Peripheral peripheral = getPeripheral(id);
        Peripheral2 session = getDeviceHandler(id);
        if (session != null && peripheral != null) {
            log.logDebugFor(this, "authenticate " + id);
            return session.requestAuthentication(peripheral.getKey());
        }
        else {
            log.logDebugFor(this, "Could not authenticate " + id);
        }
        return false;
    }

    /**
     * The state is passed through unchanged, for example LockState.LOCK.
     */
    public boolean actuate(String id, PeripheralState state) {
        Peripheral2 session = getDeviceHandler(id);
        if (session != null) {
            log.logDebugFor(this, "actuate " + id);
            return session.actuate(state);
        }
        else {
            log.logDebugFor(this, "Could not actuate " + id);
        }
        return false;
    }

    /**
     * With no session this returns false, and the reasonCode is not used.
     */
    public boolean cancelEncryptedCommand(String id, int reasonCode) {
        Peripheral2 session = getDeviceHandler(id);
        return session != null && session.cancelPendingCommand(reasonCode);
    }

    /**
     * Starts a command with sendCommand; continueEncryptedCommand below feeds later steps to the
     * same session.
     */
    public boolean startEncryptedPipeCommand(String id, EncryptedCommand command) {
        log.logDebugFor(this, "startEncryptedPipeCommand: " + id);
        Peripheral2 session = getDeviceHandler(id);
        return session != null && session.sendCommand(command);
    }

    public boolean continueEncryptedCommand(String id, EncryptedCommand command) {
        Peripheral2 session = getDeviceHandler(id);
        return session != null && session.continueEncryptedCommand(command);
    }

    /**
     * stopDevice, disconnectDevice and closeDevice return nothing and do nothing for an unknown
     * id; the map entry is kept.
     */
    public void stopDevice(String id) {
        Peripheral2 session = getDeviceHandler(id);
        if (session != null) {
            session.stop();
        }
    }

    public void disconnectDevice(String id) {
        Peripheral2 session = getDeviceHandler(id);
        if (session != null) {
            session.disconnect();
        }
    }

    public void closeDevice(String id) {
        log.logDebugFor(this, "closeAll");
        Peripheral2 session = getDeviceHandler(id);
        if (session != null) {
            session.close();
        }
    }

    /**
     * Closes sessions but keeps every entry, unlike disconnectAll. Each lookup uses p.getId(), so
     * a session is found only when that id equals the key the peripheral was stored under.
     */
    public void closeAll() {
        log.logDebugFor(this, "closeAll");
        for (Peripheral p : peripherals.values()) {
            Peripheral2 session = getDeviceHandler(p.getId());
            if (session != null) {
                session.close();
            }
        }
    }

    public void disconnectAll() {
        log.logDebugFor(this, "disconnectAll");
        // close every session, then forget all peripherals
        for (String key: peripherals.keySet()) {
            Peripheral2 LeService = getDeviceHandler(key);
            if (LeService != null) {
                LeService.close();
            }
        }
        peripherals.clear();
    }

    /**
     * Removes entries without closing their sessions; use disconnectAll to do both.
     */
    public void clearPeripherals() {
        peripherals.clear();
    }

    /**
     * Returns an empty string both when there is no session and when the revision itself is empty.
     */
    public String getDeviceInfo(String id) {
        Peripheral2 session = getDeviceHandler(id);
        if (session != null) {
            return session.getSoftwareRevision();
        }
        return "";
    }

    /**
     * The device id is forwarded to setWifiCredentials along with the network and account values.
     */
    public boolean configureNetwork(String id, String hubId, String routerName, String routerPassword, String userToken, String devBrand) {
        Peripheral2 session = getDeviceHandler(id);
        return session != null && session.setWifiCredentials(id, hubId, routerName, routerPassword, userToken, devBrand);
    }

    /**
     * Unknown ids are ignored; the token is stored through the peripheral's setAddress.
     */
    public void setPeripheralToken(String id, String token) {
        if (peripherals.containsKey(id)) {
            peripherals.get(id).setAddress(token);
        }
    }

    /**
     * Broadcasts only after setState succeeds, which happens only when the id is registered; an
     * unknown id causes neither a change nor a broadcast.
     */
    public void setStateAndBroadcast(Context context, String id, PeripheralState state, ActionType action, int errorCode) {
        Peripheral peripheral = getPeripheral(id);
        if (peripheral != null && setState(id, state)) {
            broadcastState(context, id, state, action, errorCode);
        }
    }

    /**
     * state must be non-null, because it is logged through toString before it is stored.
     */
    private boolean setState(String id, PeripheralState state) {
        Peripheral peripheral = getPeripheral(id);
        if (peripheral != null) {
            log.logDebugFor(this, "Set state " + id + " state=" + state.toString());
            peripheral.setState(state);
            return true;
        }
        else {
            log.logDebugFor(this, "Could not set state " + id);
        }
        return false;
    }

    /**
     * The intent action comes from state.getAction(); for LockState.LOCK that is
     * "com.veldetro.bluetooth.bluetooth.locked". The action type is sent as its ordinal, so
     * receivers map it back with ActionType.values(). Delivery goes through LocalBroadcastManager,
     * so only receivers in this app get it.
     */
    private void broadcastState(Context context, String id, PeripheralState state, ActionType action, int errorCode) {
        if (getPeripheral(id) != null) {
            log.logDebugFor(this, "Broadcast state " + id + " state=" + state.toString());
            LocalBroadcastManager localMgr = LocalBroadcastManager.getInstance(context);
            Intent intent = new Intent();
            intent.setAction(state.getAction());
            intent.putExtra("deviceNameKey", id);
            intent.putExtra("actionTypeKey", action.ordinal());
            intent.putExtra("failReasonKey", errorCode);
            localMgr.sendBroadcast(intent);
        }
    }
}
