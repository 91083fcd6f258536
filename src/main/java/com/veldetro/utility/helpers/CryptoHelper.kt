/*
 * Encrypts strings to Base64 text and decrypts them back, using two schemes. The AES path builds
 * its cipher, IV and key once in initCipher and reuses them on every later hard call. The DES path
 * builds a new cipher and key on each soft call. Every public method returns null or empty input
 * unchanged. Caught failures are logged through Logger and produce an empty string, except in
 * encryptSoft, which returns its input.
 */
package com.veldetro.utility.helpers

import android.util.Base64
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.spec.InvalidKeySpecException
import java.util.Arrays
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

// "Hard" variants use AES/CBC with a key taken from the SHA-256 digest of the passphrase;
// "soft" variants use DES with a fixed key.
class CryptoHelper(private val config: CryptoConfig) {

    /**
     * initCipher sets these together, and they stay null until it succeeds; the initialized flag
     * keeps the first IV fixed for the life of this object.
     */
    private var key: SecretKeySpec? = null
    private var iv: IvParameterSpec? = null
    private var cipher: Cipher? = null
    private var initialized = false

    /**
     * Turns the passphrase's UTF-8 bytes into a 32-byte AES-256 key by slicing the SHA-256 digest
     * from secretPassphraseOffset. Offset 0 gives the digest as it is. Offset 4 copies digest
     * bytes 4 to 31 and fills the last four bytes with zeros. An offset above 32 makes copyOfRange
     * throw.
     */
    fun deriveKey(): ByteArray {
        val bytes = try {
            config.secretPassphrase.toByteArray(charset("UTF-8"))
        } catch (e: UnsupportedEncodingException) {
            Logger.errorMessage("Unsupported Encoding " + e.message)
            return ByteArray(0)
        } catch (e: NoSuchAlgorithmException) {
            Logger.errorMessage("No Such Algorithm " + e.message)
            return ByteArray(0)
        }

        return try {
            val sha256 = MessageDigest.getInstance("SHA-256").digest(bytes)
            Arrays.copyOfRange(sha256, config.secretPassphraseOffset, config.secretPassphraseOffset + 32)
        } catch (e: UnsupportedEncodingException) {
            Logger.errorMessage("Unsupported Encoding " + e.message)
            bytes
        } catch (e: NoSuchAlgorithmException) {
            Logger.errorMessage("No Such Algorithm " + e.message)
            bytes
        }
    }

    fun initCipher(ivKey: ByteArray?) {
        // Returns early once set up, so a different ivKey passed on a later call is ignored.
        if (initialized) return

        try {
            // If this step fails, cipher stays null and initialized stays false, so the next call
            // tries again.
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            iv = IvParameterSpec(ivKey)
            key = SecretKeySpec(deriveKey(), "AES")
            initialized = true
        } catch (e: NoSuchAlgorithmException) {
            Logger.errorMessage("No such algorithm " + e.message)
        } catch (e: NoSuchPaddingException) {
            Logger.errorMessage("No such padding " + e.message)
        }
    }

    fun encryptHard(toEncrypt: String?, ivKey: ByteArray?): String? {
        if (toEncrypt == null || toEncrypt.length == 0)
            return toEncrypt
        Logger.debugMessage("encrypting strong")
        try {
            initCipher(ivKey)
            cipher!!.init(Cipher.ENCRYPT_MODE, key, iv)
            // The plaintext is encoded with the platform default charset, and Base64.DEFAULT adds
            // line breaks to the output; decryptHard reverses both steps.
            return String(Base64.encode(cipher!!.doFinal(toEncrypt.toByteArray()), Base64.DEFAULT))
        } catch (e: BadPaddingException) {
            Logger.errorMessage("encrypt hard failed, bad padding " + e.message)
        } catch (e: InvalidKeyException) {
            Logger.errorMessage("encrypt hard failed, invalid key " + e.message)
        } catch (e: IllegalBlockSizeException) {
            Logger.errorMessage("encrypt hard failed, illegal block size " + e.message)
        } catch (e: InvalidAlgorithmParameterException) {
            Logger.errorMessage("encrypt hard failed, invalid algorithm parameter " + e.message)
        }

        // Reached only after one of the caught exceptions, so a failure yields an empty string,
        // not null.
        return ""
    }

    fun encryptSoft(password: String?): String? {
        if (password == null || password.length == 0) return password
        Logger.logMessage(Logger.LogLevel.DEBUG, "encrypting soft")
        var encdata = password
        try {
            val desede = Cipher.getInstance("DES")
            desede.init(Cipher.ENCRYPT_MODE, createDesKey())
            encdata = String(Base64.encode(desede.doFinal(encdata!!.toByteArray()), Base64.DEFAULT))
        } catch (e: Exception) {
            Logger.errorMessage("encrypt soft failed")
        }

        // A failure returns the plaintext itself, because encdata still holds the input when the
        // catch runs.
        return encdata
    }

    fun decryptHard(toDecrypt: String?, ivKey: ByteArray?): String? {
        if (toDecrypt == null || toDecrypt.length == 0) return toDecrypt
        Logger.debugMessage("decrypting hard")
        try {
            initCipher(ivKey)
            cipher!!.init(Cipher.DECRYPT_MODE, key, iv)
            // Needs the same IV and passphrase as the matching encryptHard. With a different key
            // or IV, the padding check usually fails and an empty string comes back.
            return String(cipher!!.doFinal(Base64.decode(toDecrypt.toByteArray(), Base64.DEFAULT)))
        } catch (e: BadPaddingException) {
            Logger.errorMessage("decrypt failed, bad padding " + e.message)
        } catch (e: InvalidKeyException) {
            Logger.errorMessage("decrypt failed, invalid key " + e.message)
        } catch (e: IllegalBlockSizeException) {
            Logger.errorMessage("decrypt failed, illegal block size " + e.message)
        } catch (e: InvalidAlgorithmParameterException) {
            Logger.errorMessage("decrypt failed, invalid algorithm " + e.message)
        }

        return ""
    }

    fun decryptSoft(toDecrypt: String?): String? {
        if (toDecrypt == null || toDecrypt.length == 0) return toDecrypt
        Logger.debugMessage("decrypting soft")
        // Any exception here, including one from a failed key setup, gives an empty string.
        return try {
            val cipher = Cipher.getInstance("DES")
            cipher.init(Cipher.DECRYPT_MODE, createDesKey())
            String(cipher.doFinal(Base64.decode(toDecrypt.toByteArray(), Base64.DEFAULT)))
        } catch (e: Exception) {
            Logger.errorMessage("decrypt soft failed")
            ""
        }
    }

    /**
     * Builds the DES key from a constant passphrase, so every soft call on every instance uses the
     * same key, and DESKeySpec reads only its first 8 bytes. Logs the problem and returns null if
     * key creation fails.
     */
    private fun createDesKey(): SecretKey? {
        try {
            val desKeySpec = DESKeySpec("YOUR_DES_KEY_PASSPHRASE".toByteArray(Charset.forName("UTF8")))
            return SecretKeyFactory.getInstance("DES").generateSecret(desKeySpec)
        } catch (e: InvalidKeyException) {
            Logger.errorMessage("Invalid key" + e.message)
        } catch (e: UnsupportedEncodingException) {
            Logger.errorMessage("Unsupported encoding " + e.message)
        } catch (e: NoSuchAlgorithmException) {
            Logger.errorMessage("No such algorithm " + e.message)
        } catch (e: InvalidKeySpecException) {
            Logger.errorMessage("Invalid key spec " + e.message)
        }

        return null
    }

    /**
     * Supplies the passphrase and digest offset that deriveKey turns into the AES key.
     */
    class CryptoConfig(val secretPassphrase: String, val secretPassphraseOffset: Int)

    companion object
}
