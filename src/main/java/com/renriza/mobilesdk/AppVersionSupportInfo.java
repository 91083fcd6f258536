/*
 * Holds the current and new version records and converts the pair to and from an encrypted
 * archive. Archiving serialises the object to JSON through GsonUtils and encrypts it with
 * AesUtility under the key from coderAesKey. Unarchiving reverses those steps. Every failure along
 * the way returns null instead of throwing.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renriza.util.AesUtility;

import java.io.UnsupportedEncodingException;

public class AppVersionSupportInfo {
    @Expose
    @SerializedName("currentVersion")
    private AppVersionInfo currentVersion;
    public AppVersionInfo getCurrentVersion() {
        return currentVersion;
    }

    @Expose
    @SerializedName("newVersion")
    private AppVersionInfo newVersion;
    public AppVersionInfo getNewVersion() {
        return newVersion;
    }

    /**
     * All four archive methods take their key from here, so anything archived must be read back
     * under this same key.
     */
    private static String coderAesKey() {
        return "REPLACE_WITH_32_CHAR_AES_KEY_000";
    }

    /**
     * Returns null for null or empty input, a null or empty decryption result, or a missing
     * charset. JSON parse errors from Gson are not caught here.
     */
    public static AppVersionSupportInfo infoFromArchivedData(byte[] storedInfo) {
        if(storedInfo == null || storedInfo.length == 0)
            return null;

        byte[] decryptedData = AesUtility.decryptedData(storedInfo, coderAesKey());
        if(decryptedData == null || decryptedData.length == 0)
            return null;

        try {
            // UTF-8 matches the encoding used by archivedData.
            String infoJson = new String(decryptedData, "UTF-8");
            return GsonUtils.getGson().fromJson(infoJson, AppVersionSupportInfo.class);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Text counterpart of infoFromArchivedData. The string form is whatever
     * AesUtility.encryptedString produced, so strings and byte arrays are not interchangeable.
     */
    public static AppVersionSupportInfo infoFromArchivedString(String storedInfo) {
        if(storedInfo == null || storedInfo.isEmpty())
            return null;

        String decryptedString = AesUtility.decryptedString(storedInfo, coderAesKey());
        if(decryptedString == null || decryptedString.isEmpty())
            return null;

        return GsonUtils.getGson().fromJson(decryptedString, AppVersionSupportInfo.class);
    }

    /**
     * Nested status fields are written as currently stored, so they carry derived values if
     * getStatus was called beforehand.
     */
    public byte[] archivedData() {
        String infoJson = GsonUtils.getGson().toJson(this);
        if(infoJson != null && !infoJson.isEmpty()) {
            try {
                byte[] encryptedData = AesUtility.encryptedData(infoJson.getBytes("UTF-8"), coderAesKey());
                if(encryptedData != null && encryptedData.length != 0) {
                    return encryptedData;
                } else {
                    return null;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns either a non-empty encrypted string or null, never an empty string.
     */
    public String archivedString() {
        String infoJson = GsonUtils.getGson().toJson(this);
        if(infoJson == null || infoJson.isEmpty()) {
            return null;
        } else {
            String encryptedString = AesUtility.encryptedString(infoJson, coderAesKey());
            if(encryptedString == null || encryptedString.isEmpty()) {
                return null;
            } else {
                return encryptedString;
            }
        }
    }
}
