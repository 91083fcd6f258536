/*
 * Pairs a user device, fixed at construction, with a confirmed flag that starts false and changes
 * only through setConfirmed.
 */
package com.veldetro.myq.features.signup;

import com.veldetro.network.framework.model.userdeviceservice.UserDevice;

public final class SignupDeviceState {
    private final UserDevice device;
    private boolean confirmed;

    public SignupDeviceState(final UserDevice device) {
        this.device = device;
    }

    public final UserDevice getDevice() {
        return device;
    }

    public final boolean isConfirmed() {
        return confirmed;
    }

    public final void setConfirmed(final boolean value) {
        confirmed = value;
    }
}
