package com.veldetro.bluetooth.peripherals.lock.lockitron.message;

/**
 * A lock message that cannot be built or read.
 */
public class MessageException extends Exception {

    public MessageException(String message) {
        super(message);
    }
}
