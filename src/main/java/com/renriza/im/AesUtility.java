/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding under a 16-byte key.
 * encrypt draws a fresh 16-byte IV from generateAESKey and prepends it to the cipher text, and
 * decrypt reads the IV back from the first 16 bytes, so encrypt's output is decrypt's expected
 * input. Caught cipher errors are printed and turn into a null result, as does a key whose length
 * is not 16.
 */
package com.renriza.im;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtility
{
    private static final int AES_IV_LENGTH = 16;
    private static final int AES_KEY_LENGTH = 16;
    private static final int AES_KEYSETS_LENGTH = 62;
    private static final String DEFAULT_CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
    private static byte[] AES_KEYSETS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".getBytes();
    private static final String KEY_ALGORITHM = "AES";

    public static byte[] decrypt(byte[] key, byte[] data) {
        return decrypt(key, data, 0, data.length);
    }

    // The first 16 bytes of the input are the IV, the rest is the cipher text.
    public static byte[] decrypt(byte[] key, byte[] data, int offset, int length) {
        // Only 16-byte keys pass, which means AES-128; other lengths return null.
        if (key.length != 16) {
            return null;
        }
        try {
            Key secretKeySpec = new SecretKeySpec(key, "AES");
            // The IV is data[offset..offset+16), so length must count those 16 bytes; shorter
            // input fails inside the try and yields null.
            AlgorithmParameterSpec ivParameterSpec = new IvParameterSpec(data, offset, 16);
            Cipher instance = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
            // Mode 2 is Cipher.DECRYPT_MODE; mode 1 in encrypt is ENCRYPT_MODE.
            instance.init(2, secretKeySpec, ivParameterSpec);
            return instance.doFinal(data, offset + 16, length - 16);
        } catch (BadPaddingException e) {
            e.printStackTrace();

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return null;
    }

    public static byte[] encrypt(byte[] key, byte[] data) {
        return encrypt(key, data, 0, data.length);
    }

    // Returns the random IV followed by the cipher text.
    public static byte[] encrypt(byte[] key, byte[] data, int offset, int length) {
        if (key.length != 16) {
            return null;
        }
        Key secretKeySpec = new SecretKeySpec(key, "AES");
        byte[] iv = generateAESKey();
        AlgorithmParameterSpec ivParameterSpec = new IvParameterSpec(iv);
        try {
            Cipher instance = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
            instance.init(1, secretKeySpec, ivParameterSpec);
            // PKCS5 always adds 1 to 16 bytes of padding: 20 input bytes become 32, so the
            // returned array is 48 bytes.
            byte[] encrypted = instance.doFinal(data, offset, length);
            if (encrypted == null || encrypted.length <= 0) {
                return null;
            }

            byte[] result = new byte[(iv.length + encrypted.length)];
            System.arraycopy(iv, 0, result, 0, iv.length);
            System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();

        } catch (NoSuchPaddingException e) {
            e.printStackTrace();

        } catch (InvalidKeyException e) {
            e.printStackTrace();

        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();

        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();

        } catch (BadPaddingException e) {
            e.printStackTrace();

        }
        // Unchecked exceptions, such as those from bad offset or length arguments, are not caught
        // and reach the caller.
        return null;
    }

    /**
     * Each of the 16 bytes is an ASCII digit or letter chosen by SecureRandom from the 62 entries
     * of AES_KEYSETS.
     */
    private static byte[] generateAESKey() {
        SecureRandom secureRandom = new SecureRandom();

        byte[] result = new byte[16];
        for (int i = 0; i < 16; i++) {
            result[i] = AES_KEYSETS[secureRandom.nextInt(62)];
        }

        return result;
    }
}
