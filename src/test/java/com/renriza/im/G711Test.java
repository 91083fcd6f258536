package com.renriza.im;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class G711Test {

    private static byte[] pcm(short... samples) {
        byte[] pcm = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            pcm[2 * i] = (byte) samples[i];
            pcm[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        return pcm;
    }

    @Test
    public void muLawEncodesPcmAndDecodesItBack() {
        byte[] encoded = new byte[5];
        G711.encode(pcm((short) 0, (short) 1000, (short) -1000, Short.MAX_VALUE, Short.MIN_VALUE), 0, encoded, 0, 5, G711.LAW_MU);
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xCE, (byte) 0x4E, (byte) 0x80, (byte) 0x00}, encoded);

        byte[] decoded = new byte[10];
        G711.decode(encoded, 0, 5, decoded);
        assertArrayEquals(pcm((short) 0, (short) 988, (short) -988, (short) 32124, (short) -32124), decoded);
    }

    @Test
    public void aLawEncodesTheReferenceCodes() {
        byte[] encoded = new byte[5];
        G711.encode(pcm((short) 0, (short) -1, (short) 1000, Short.MAX_VALUE, Short.MIN_VALUE), 0, encoded, 0, 5, G711.LAW_A);
        assertArrayEquals(new byte[]{(byte) 0xD5, (byte) 0x55, (byte) 0xFA, (byte) 0xAA, (byte) 0x2A}, encoded);
    }
}
