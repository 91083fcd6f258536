package com.veldetro.bluetooth.peripherals.lock.lockitron.message;

import com.veldetro.bluetooth.peripherals.lock.LockState;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

/**
 * A message on the lock's command characteristics: one command byte followed by its params.
 * The message fills one characteristic value, so its length is the value's length.
 */
public class LockitronMessage {

    /**
     * Legacy lock command; the lock reports its bolt with the same command byte.
     */
    public static final byte LOCK_COMMAND = 28;
    public static final byte BOLT_UNLOCKED = 0;
    public static final byte BOLT_LOCKED = 1;

    /**
     * A characteristic value holds at most 512 bytes.
     */
    private static final int MAX_LENGTH = 512;

    public final byte command;
    private byte[] params;

    public LockitronMessage(byte command, byte[] params) {
        this.command = command;
        this.params = params == null ? new byte[0] : params;
    }

    /**
     * Reads a message from a characteristic value.
     */
    public LockitronMessage(byte[] data) throws MessageException {
        if (data == null || data.length == 0) {
            throw new MessageException("Empty message");
        }
        if (data.length > MAX_LENGTH) {
            throw new MessageException("Message too long: " + data.length);
        }
        this.command = data[0];
        this.params = Arrays.copyOfRange(data, 1, data.length);
    }

    public byte[] getParams() {
        return params;
    }

    public void setPayload(byte[] payload) {
        this.params = payload == null ? new byte[0] : payload;
    }

    /**
     * Makes the params of a legacy lock command: the bolt position wanted, the access key as the
     * lock authenticates it (lower case, US-ASCII), then the params given to the constructor.
     */
    public void requestLockCommand(String accessKey, LockState state) throws MessageException {
        final byte position;
        if (state == LockState.LOCK) {
            position = BOLT_LOCKED;
        } else if (state == LockState.UNLOCK) {
            position = BOLT_UNLOCKED;
        } else {
            throw new MessageException("No lock command for state " + state);
        }
        final byte[] key = accessKey == null ? new byte[0] : accessKey.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.US_ASCII);
        final byte[] request = new byte[1 + key.length + params.length];
        request[0] = position;
        System.arraycopy(key, 0, request, 1, key.length);
        System.arraycopy(params, 0, request, 1 + key.length, params.length);
        this.params = request;
    }

    public byte[] toBytes() throws MessageException {
        if (1 + params.length > MAX_LENGTH) {
            throw new MessageException("Message too long: " + (1 + params.length));
        }
        final byte[] data = new byte[1 + params.length];
        data[0] = command;
        System.arraycopy(params, 0, data, 1, params.length);
        return data;
    }
}
