/*
 * Decrypts Base64 text with AES, using a Base64-encoded key string held by each instance.
 * generateKey produces such a key string from a fresh random 256-bit AES key. getDefaultEncryptor
 * returns an instance built on a fixed key string.
 */
package com.renriza.util;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class RenrizaEncryptor {
    /**
     * Base64 (NO_WRAP) form of the raw AES key bytes, decoded again on every decrypt call.
     */
    private String GOOD_STR = "";

    public RenrizaEncryptor(String s)
    {
        GOOD_STR = s;
    }

    static public String generateKey() throws NoSuchAlgorithmException
    {
        SecureRandom rand = new SecureRandom();
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        // A 256-bit key is 32 raw bytes, which encode to 44 Base64 characters with no line breaks.
        generator.init(256, rand);
        Key key = generator.generateKey();
        String sRet = Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP);
        return sRet;
    }

    static public RenrizaEncryptor getDefaultEncryptor(){
        RenrizaEncryptor encryptor = new RenrizaEncryptor("BASE64_AES_KEY_PLACEHOLDER");
        return encryptor;
    }

    public String decrypt (String data) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] rawKey = Base64.decode(GOOD_STR, Base64.NO_WRAP);
        SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
        // "AES" with no mode or padding uses the provider's default transformation and no IV, so
        // data must have been encrypted with the same provider defaults.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] plainBytes = cipher.doFinal(Base64.decode(data, Base64.NO_WRAP));
        // Bytes are decoded with the platform default charset, which is UTF-8 on Android.
        return new String(plainBytes);
    }
}
