package com.veldetro.bluetooth.peripherals.lock.lockitron.encryption;

import android.util.Base64;

/**
 * Converts the encrypted pipe's values between the lock and the lock service. The lock service
 * sends nonces and payloads as Base64 text; the lock's characteristics hold the raw bytes.
 */
public final class EncryptionCodec {

    private EncryptionCodec() {
    }

    /**
     * Text from the lock service to the bytes written to the lock.
     *
     * @throws IllegalArgumentException when the text is not Base64.
     */
    public static byte[] encode(String value) {
        return Base64.decode(value, Base64.NO_WRAP);
    }

    /**
     * Bytes read from the lock to the text sent to the lock service.
     */
    public static String decode(byte[] value) {
        return Base64.encodeToString(value, Base64.NO_WRAP);
    }
}
