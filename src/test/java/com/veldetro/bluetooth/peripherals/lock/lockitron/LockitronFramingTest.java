package com.veldetro.bluetooth.peripherals.lock.lockitron;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.veldetro.bluetooth.peripherals.lock.LockState;
import com.veldetro.bluetooth.peripherals.lock.lockitron.encryption.EncryptionCodec;
import com.veldetro.bluetooth.peripherals.lock.lockitron.message.LockitronMessage;
import com.veldetro.bluetooth.peripherals.lock.lockitron.message.MessageException;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LockitronFramingTest {

    @Test
    public void lockCommandIsFramedAndReadBack() throws Exception {
        LockitronMessage lock = new LockitronMessage((byte) 28, null);
        lock.requestLockCommand("Ab1", LockState.LOCK);
        byte[] frame = lock.toBytes();
        assertArrayEquals(new byte[]{28, 1, 'a', 'b', '1'}, frame);

        LockitronMessage read = new LockitronMessage(frame);
        assertEquals(28, read.command);
        assertArrayEquals(lock.getParams(), read.getParams());
        // the lock reports its bolt in the same form
        assertEquals(LockState.LOCK, LockActionParser.parseLockAction(frame[0], frame[1]));
        assertEquals(LockState.UNLOCK, LockActionParser.parseLockAction((byte) 28, (byte) 0));
        assertEquals(LockState.UNKNOWN, LockActionParser.parseLockAction((byte) 28, (byte) 7));
        assertEquals(LockState.UNKNOWN, LockActionParser.parseLockAction((byte) 81, (byte) 1));
    }

    @Test
    public void aKeyIsFramedTheSameOnATurkishPhone() throws Exception {
        Locale phone = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            LockitronMessage lock = new LockitronMessage((byte) 28, null);
            lock.requestLockCommand("KI1", LockState.LOCK);
            assertArrayEquals(new byte[]{28, 1, 'k', 'i', '1'}, lock.toBytes());
        } finally {
            Locale.setDefault(phone);
        }
    }

    @Test
    public void badMessagesAreRefused() {
        assertThrows(MessageException.class, () -> new LockitronMessage(new byte[0]));
        assertThrows(MessageException.class, () -> new LockitronMessage((byte) 28, null).requestLockCommand("k", LockState.UNKNOWN));
        assertThrows(MessageException.class, () -> new LockitronMessage((byte) 80, new byte[512]).toBytes());
    }

    @Test
    public void pipeValuesConvertBothWays() {
        byte[] raw = EncryptionCodec.encode("AAEC/w==");
        assertArrayEquals(new byte[]{0, 1, 2, (byte) 0xFF}, raw);
        assertEquals("AAEC/w==", EncryptionCodec.decode(raw));
        assertThrows(IllegalArgumentException.class, () -> EncryptionCodec.encode("not base64!"));
    }
}
