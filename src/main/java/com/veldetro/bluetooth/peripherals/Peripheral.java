/*
 * Contract for a registered device: its identity, its current state, and how it opens a connection
 * session that PeripheralManager delegates to.
 */
package com.veldetro.bluetooth.peripherals;

import android.content.Context;

import com.veldetro.bluetooth.framework.BluetoothLeService.StateListener;

public interface Peripheral {

    String getKey();
    String getId();
    Peripheral2 getSession();
    Peripheral2 connect(Context context, String deviceAddress, StateListener listener);

    PeripheralState getState();
    void setState(PeripheralState state);
    void setAddress(String address);
}
