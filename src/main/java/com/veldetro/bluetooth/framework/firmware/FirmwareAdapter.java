package com.veldetro.bluetooth.framework.firmware;

public class FirmwareAdapter {

    /**
     * Reports an unexpected error has occurred and the reason why.  An error code is available in the {@code error} parameter.
     * This method also provides a human-readable description of the error: {@code message}.
     *
     * @param address of Bluetooth device which is being updated
     * @param error   Reason for the error.
     * @param message Human-readable description of the error that has occurred.
     */
    public void onError(String address, int error, String message) {
        // Unless a subclass overrides onError, any error reported here throws NullPointerException
        // to the caller.
        throw new NullPointerException();
    }

}
