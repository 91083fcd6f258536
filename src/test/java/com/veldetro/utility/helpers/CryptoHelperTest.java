package com.veldetro.utility.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoHelperTest {

    @Test
    public void hardAndSoftEncryptionRoundTrip() {
        Logger.INSTANCE.configure(false, "test");
        CryptoHelper helper = new CryptoHelper(new CryptoHelper.CryptoConfig("https://auth.example/", 3));
        byte[] iv = "0123456789abcdef".getBytes();

        String hard = helper.encryptHard("session-token", iv);
        assertNotEquals("session-token", hard);
        assertEquals("session-token", helper.decryptHard(hard, iv));

        String soft = helper.encryptSoft("password");
        assertNotEquals("password", soft);
        assertEquals("password", helper.decryptSoft(soft));
    }
}
