/*
 * Holds one Lockitron lock's id, access key and last reported state, and lazily creates the BLE
 * controller that also serves as its session. The first connect call builds the controller. Later
 * calls return that same object, and getSession returns it, or null before any connect. Locks sort
 * by id alone.
 */
package com.veldetro.bluetooth.peripherals.lock.lockitron.model;

import android.content.Context;

import com.veldetro.bluetooth.framework.BluetoothFramework;
import com.veldetro.bluetooth.framework.BluetoothLeService;
import com.veldetro.bluetooth.log.Logger;
import com.veldetro.bluetooth.peripherals.DeviceType;
import com.veldetro.bluetooth.peripherals.Peripheral;
import com.veldetro.bluetooth.peripherals.Peripheral2;
import com.veldetro.bluetooth.peripherals.PeripheralState;
import com.veldetro.bluetooth.peripherals.lock.LockState;
import com.veldetro.bluetooth.peripherals.lock.lockitron.LockitronBlePeripheral;

public class LockitronLock implements Comparable<LockitronLock>, Peripheral {

    private final Logger logger = BluetoothFramework.getLogger();

    private final String id;
    private PeripheralState state;
    private DeviceType type;
    private String accessKey;
    /**
     * Null until the first connect call. connect and getSession both read and share this one
     * instance.
     */
    private LockitronBlePeripheral controller;

    public LockitronLock(String id) {
        logger.logDebugFor(this, "Create new Lockitron Lock object: " + id);
        this.id = id;
        this.type = DeviceType.LOCK_LOCKITRON;
        // Every new lock starts as LockState.UNKNOWN and keeps that value until setState replaces
        // it.
        this.state = LockState.UNKNOWN;

    }

    @Override
    public void setState(PeripheralState state) {
        this.state = state;
    }

    @Override
    public String getKey() {
        return accessKey;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public PeripheralState getState(){
        return state;
    }

    @Override
    public Peripheral2 getSession() {
        return controller;
    }

    // Creates the controller once and reuses it afterwards
    @Override
    public Peripheral2 connect(Context context, String macId, BluetoothLeService.StateListener stateListener) {
        logger.logDebugFor(this, "createController: " + macId);
        // Only the first call's context, macId and listener are used. A later call with a
        // different macId still gets the existing controller back.
        if (controller == null) {
            controller = new LockitronBlePeripheral(context, macId, stateListener);
        }
        return controller;
    }


    @Override
    public String toString() {
        return "\nLockitron Lock :" + id +
                "\naccessKey=" + accessKey +
                "\nstate=" + state +
                "\ntype=" + type.name() +
                "\ncontroller=" + controller;
    }

    @Override
    public void setAddress(String address) {
        // The address argument is stored as the access key, so getKey returns whatever was last
        // passed here, or null before any call.
        this.accessKey = address;
    }

    @Override
    public int compareTo(LockitronLock another) {
        // The same-instance shortcut returns 0 without comparing. Otherwise locks follow the
        // lexicographic order of their ids, so two locks with equal ids compare as 0 whatever
        // their state or key.
        if (this == another) {
            return 0;
        }
        int compared;
        compared = id.compareTo(another.getId());
        if (compared != 0) {
            return compared;
        }
        return 0;
    }


}
