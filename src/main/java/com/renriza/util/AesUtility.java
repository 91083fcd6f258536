/*
 * Encrypts and decrypts with AES in CBC mode with PKCS5 padding, using the raw UTF-8 bytes of a
 * password string as the key. The four public methods check their arguments and then call the
 * private cryptData, which builds the key, IV and cipher again on each call. The string variants
 * add a UTF-8 and Base64 layer, so output from encryptedString can be passed back to
 * decryptedString. Every failure comes back as null rather than as an exception.
 */
package com.renriza.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtility {

    /**
     * Shared worker for all four public methods; crypt_mode must be Cipher.ENCRYPT_MODE or
     * Cipher.DECRYPT_MODE, and any other mode returns null.
     */
    private static byte[] cryptData(byte[] data, String password, int crypt_mode) {

        if (password == null || password.isEmpty() || data == null) {
            return null;
        }

        if (crypt_mode != Cipher.ENCRYPT_MODE && crypt_mode != Cipher.DECRYPT_MODE) {
            return null;
        }

        // All-zero 128-bit IV
        final byte[] vector = new byte[16];
        IvParameterSpec ivSpec = new IvParameterSpec(vector);

        try {
            // The key length equals the password's UTF-8 byte length, so only passwords that
            // encode to 16, 24 or 32 bytes give a valid AES key; a 10-character ASCII password
            // yields 10 bytes, init throws, and the catch below turns that into null.
            SecretKeySpec key = new SecretKeySpec(password.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(crypt_mode, key, ivSpec);
            // On decryption, a wrong key or altered input usually fails the padding check, so
            // doFinal throws and the method ends in null.
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //------------------------------------------------------------
    // This function decrypt the data with specific password
    //------------------------------------------------------------
    public static byte[] decryptedData(byte[] data, String password) {
        if (password == null || password.isEmpty() || data == null) {
            return null;
        }
        return cryptData(data, password, Cipher.DECRYPT_MODE);
    }

    //-----------------------------------------------------------
    // This function decrypt the string with specific password
    //-----------------------------------------------------------
    public static String decryptedString(String str_encrypted_data, String password) {
        if (str_encrypted_data == null || str_encrypted_data.isEmpty() || password == null || password.isEmpty()) {
            return null;
        }
        try {
            // The input must be Base64 text of the ciphertext, in the form encryptedString
            // produces.
            byte[] decryptedData = cryptData(Base64.decode(str_encrypted_data, Base64.DEFAULT), password, Cipher.DECRYPT_MODE);
            if (decryptedData == null) {
                return null;
            }
            return new String(decryptedData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    //-----------------------------------------------------------
    // This function encrypt the data with specific password
    //-----------------------------------------------------------
    public static byte[] encryptedData(byte[] data, String password) {
        if (password == null || password.isEmpty() || data == null) {
            return null;
        }
        return cryptData(data, password, Cipher.ENCRYPT_MODE);
    }

    //------------------------------------------------------------
    // This function encrypt the string with specific password
    //------------------------------------------------------------
    public static String encryptedString(String str_to_encrypt, String password) {
        if (str_to_encrypt == null || str_to_encrypt.isEmpty() || password == null || password.isEmpty()) {
            return null;
        }
        try {
            // Empty strings are rejected above, so an empty plaintext never reaches the cipher
            // here, although encryptedData accepts an empty array.
            byte[] encryptedData = cryptData(str_to_encrypt.getBytes("UTF-8"), password, Cipher.ENCRYPT_MODE);
            if (encryptedData == null) {
                return null;
            }
            // Base64.DEFAULT inserts line breaks into long output; decoding with DEFAULT in
            // decryptedString accepts them, so the round trip still holds.
            return Base64.encodeToString(encryptedData, Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }
}
