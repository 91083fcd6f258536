/*
 * Stores the account username and password in an encrypted preference file and migrates any copies
 * left in the default preferences. Those copies are decrypted with the RenrizaEncryptor built from
 * the key passed to init. init must run before getInstance returns anything but null, and
 * SdkConfig.prepareSdk must have supplied a context, because every storage path treats a null
 * context as no storage. The getters read the legacy copy first. When one exists it wins, is
 * removed from the default preferences and is rewritten into the encrypted file.
 */
package com.renriza.mobilesdk;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.renriza.util.RenrizaEncryptor;

/**
 * Keeps the account username and password in EncryptedSharedPreferences. Values found under the
 * same keys in the default preferences are decrypted with RenrizaEncryptor and moved into it when
 * first read.
 */
public class RenrizaAccountManager {

    /**
     * Single shared instance; null until init runs, and replaced by each later init.
     */
    private static RenrizaAccountManager mRenrizaAccountManager;

    /**
     * The same key names are used in the legacy default preferences and in the encrypted file, so
     * the getters can move a value across unchanged.
     */
    private static final String KEY_USERNAME = "uname";
    private static final String KEY_PASSWORD = "pwd";

    /**
     * Used only to decrypt legacy values. Values in the encrypted file are written as plain
     * strings and encrypted by the preference library itself.
     */
    private RenrizaEncryptor mRenrizaEncryptor;

    private RenrizaAccountManager(String key) {
        mRenrizaEncryptor = new RenrizaEncryptor(key);
    }

    /**
     * Removes both legacy entries in one edit, and apply writes them asynchronously. With no
     * context nothing is removed.
     */
    private void clearLegacyEncryptedAccount() {
        Context appContext = SdkConfig.getAppContext();
        if (appContext != null) {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);
            SharedPreferences.Editor prefEditor = sharedPrefs.edit();
            if (sharedPrefs.contains(KEY_USERNAME)) {
                prefEditor.remove(KEY_USERNAME);
            }
            if (sharedPrefs.contains(KEY_PASSWORD)) {
                prefEditor.remove(KEY_PASSWORD);
            }
            prefEditor.apply();
        }
    }

    /**
     * Opens the encrypted file anew on each call, building or loading the master key first. Keys
     * use AES256-SIV, which is deterministic, so contains and remove can find an entry by its
     * plain name; values use AES256-GCM. Returns null when there is no context or when any step
     * throws, and callers treat null as no encrypted storage.
     */
    private static SharedPreferences encryptedSharedPreferences() {
        Context appContext = SdkConfig.getAppContext();
        if (appContext == null) {
            return null;
        }

        try {
            MasterKey masterKey = new MasterKey.Builder(appContext)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build();

            return EncryptedSharedPreferences.create(appContext,
                    "account_shared_prefs",
                    masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
        } catch (Exception e) {}

        return null;
    }

    public static RenrizaAccountManager getInstance() {
        return mRenrizaAccountManager;
    }

    /**
     * Returns the decrypted legacy password, or null when there is no context, no legacy entry, or
     * reading or decrypting throws.
     */
    private String getLegacyEncryptedPassword() {
        Context appContext = SdkConfig.getAppContext();
        if (appContext == null) {
            return null;
        }

        String password = null;
        try {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);
            if (sharedPrefs.contains(KEY_PASSWORD)) {
                password = mRenrizaEncryptor.decrypt(sharedPrefs.getString(KEY_PASSWORD, null));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return password;
    }

    /**
     * Same lookup as getLegacyEncryptedPassword, applied to the username key.
     */
    private String getLegacyEncryptedUsername() {
        Context appContext = SdkConfig.getAppContext();
        if (appContext == null) {
            return null;
        }

        String username = null;
        try {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);
            if (sharedPrefs.contains(KEY_USERNAME)) {
                username = mRenrizaEncryptor.decrypt(sharedPrefs.getString(KEY_USERNAME, null));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return username;
    }

    /**
     * Each call replaces the instance. The key only feeds RenrizaEncryptor, which reads the legacy
     * values.
     */
    public static void init(String key) {
        mRenrizaAccountManager = new RenrizaAccountManager(key);
    }

    /**
     * Clears the legacy copies as well, because the getters prefer a legacy value and would
     * otherwise write it back into the encrypted file on the next read.
     */
    public void clearAccount() {
        clearLegacyEncryptedAccount();
        SharedPreferences encryptedSharedPrefs = encryptedSharedPreferences();
        if (encryptedSharedPrefs != null) {
            SharedPreferences.Editor prefEditor = encryptedSharedPrefs.edit();
            prefEditor.remove(KEY_USERNAME);
            prefEditor.remove(KEY_PASSWORD);
            prefEditor.apply();
        }
    }

    public RenrizaEncryptor getEncryptor() {
        return mRenrizaEncryptor;
    }

    /**
     * Returns the migrated legacy value if one exists, else the encrypted file's value. When
     * neither store holds the key the result is null, because the legacy lookup's null overwrites
     * the initial empty string.
     */
    public String getPassword() {
        String password = "";
        try {
            SharedPreferences encryptedSharedPrefs = encryptedSharedPreferences();
            password = getLegacyEncryptedPassword();

            // clear if old encryption exists
            if (password != null) {
                // getAppContext is not null here, since the legacy lookup returns a value only
                // when a context exists.
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(SdkConfig.getAppContext());
                SharedPreferences.Editor prefEditor = sharedPrefs.edit();
                prefEditor.remove(KEY_PASSWORD);
                prefEditor.apply();

                // migrate to new encryption
                if (encryptedSharedPrefs != null) {
                    SharedPreferences.Editor prefEditor2 = encryptedSharedPrefs.edit();
                    prefEditor2.putString(KEY_PASSWORD, password);
                    prefEditor2.apply();
                }

            } else if (encryptedSharedPrefs != null && encryptedSharedPrefs.contains(KEY_PASSWORD)) {
                password = encryptedSharedPrefs.getString(KEY_PASSWORD, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return password;
    }

    /**
     * Same lookup and migration as getPassword, applied to the username key.
     */
    public String getUsername() {
        String username = "";
        try {
            SharedPreferences encryptedSharedPrefs = encryptedSharedPreferences();
            username = getLegacyEncryptedUsername();

            // clear if old encryption exists
            if (username != null) {
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(SdkConfig.getAppContext());
                SharedPreferences.Editor prefEditor = sharedPrefs.edit();
                prefEditor.remove(KEY_USERNAME);
                prefEditor.apply();

                // migrate to new encryption
                if (encryptedSharedPrefs != null) {
                    SharedPreferences.Editor prefEditor2 = encryptedSharedPrefs.edit();
                    prefEditor2.putString(KEY_USERNAME, username);
                    prefEditor2.apply();
                }

            } else if (encryptedSharedPrefs != null && encryptedSharedPrefs.contains(KEY_USERNAME)) {
                username = encryptedSharedPrefs.getString(KEY_USERNAME, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return username;
    }

    /**
     * Does nothing, legacy entries included, when the encrypted file cannot be opened. Legacy
     * copies are removed first so a later read does not prefer them over the new values. A null
     * argument leaves the stored value for that key unchanged.
     */
    public void saveAccount(String username, String password) {
        SharedPreferences encryptedSharedPrefs = encryptedSharedPreferences();
        if (encryptedSharedPrefs == null) {
            return;
        }

        try {
            clearLegacyEncryptedAccount();

            SharedPreferences.Editor prefEditor = encryptedSharedPrefs.edit();
            if (username != null) {
                prefEditor.putString(KEY_USERNAME, username);
            }
            if (password != null) {
                prefEditor.putString(KEY_PASSWORD, password);
            }
            prefEditor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
