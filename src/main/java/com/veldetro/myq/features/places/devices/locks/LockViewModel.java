/*
 * Holds one lock device in a ViewModel so it survives configuration changes; it is null until
 * setDevice is called.
 */
package com.veldetro.myq.features.places.devices.locks;

import androidx.lifecycle.ViewModel;

import myq.sdk.data.model.devices.LockDevice;

public final class LockViewModel extends ViewModel {
    private LockDevice device;

    public final LockDevice getDevice() {
        return device;
    }

    public final void setDevice(LockDevice lockDevice) {
        device = lockDevice;
    }
}
