// Stand-in for androidx.security.crypto.EncryptedSharedPreferences (androidx.security:security-crypto),
// whose served version needs the AndroidKeyStore that this host lacks (see MasterKey). The
// preferences live in a plain SharedPreferences file of the given name, with every name and value
// encrypted under keys derived from the master key: names deterministically (AES-GCM with an IV
// taken from an HMAC of the name, so that a name always maps to the same entry), values with
// AES-GCM and a random IV, bound to their encrypted name.
package androidx.security.crypto

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.security.GeneralSecurityException
import java.security.SecureRandom
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

class EncryptedSharedPreferences private constructor(
    private val fileName: String,
    private val backing: SharedPreferences,
    masterKey: MasterKey,
) : SharedPreferences {

    enum class PrefKeyEncryptionScheme {
        AES256_SIV
    }

    enum class PrefValueEncryptionScheme {
        AES256_GCM
    }

    private val nameKey: SecretKey = derive(masterKey, "name-encryption")
    private val nameIvKey: SecretKey = derive(masterKey, "name-iv")
    private val valueKey: SecretKey = derive(masterKey, "value-encryption")
    private val random = SecureRandom()
    private val listeners = CopyOnWriteArrayList<SharedPreferences.OnSharedPreferenceChangeListener>()

    override fun getAll(): Map<String, *> {
        val all = HashMap<String, Any?>()
        for ((encryptedName, encryptedValue) in backing.all) {
            if (encryptedValue !is String) continue
            val name = decryptName(encryptedName) ?: continue
            all[name] = decryptValue(encryptedName, encryptedValue)
        }
        return all
    }

    override fun getString(key: String?, defValue: String?): String? = read(key) as? String ?: defValue

    @Suppress("UNCHECKED_CAST")
    override fun getStringSet(key: String?, defValues: MutableSet<String>?): MutableSet<String>? =
        (read(key) as? Set<String>)?.toMutableSet() ?: defValues

    override fun getInt(key: String?, defValue: Int): Int = read(key) as? Int ?: defValue

    override fun getLong(key: String?, defValue: Long): Long = read(key) as? Long ?: defValue

    override fun getFloat(key: String?, defValue: Float): Float = read(key) as? Float ?: defValue

    override fun getBoolean(key: String?, defValue: Boolean): Boolean = read(key) as? Boolean ?: defValue

    override fun contains(key: String?): Boolean = backing.contains(encryptName(key ?: NULL_NAME))

    override fun edit(): SharedPreferences.Editor = Editor()

    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        listeners.addIfAbsent(listener)
    }

    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        listeners.remove(listener)
    }

    private fun read(key: String?): Any? {
        val encryptedName = encryptName(key ?: NULL_NAME)
        val encryptedValue = backing.getString(encryptedName, null) ?: return null
        return decryptValue(encryptedName, encryptedValue)
    }

    private inner class Editor : SharedPreferences.Editor {
        private val changes = LinkedHashMap<String, Any?>()
        private var clearAll = false

        override fun putString(key: String?, value: String?) = put(key, value)

        override fun putStringSet(key: String?, values: MutableSet<String>?) = put(key, values?.toSet())

        override fun putInt(key: String?, value: Int) = put(key, value)

        override fun putLong(key: String?, value: Long) = put(key, value)

        override fun putFloat(key: String?, value: Float) = put(key, value)

        override fun putBoolean(key: String?, value: Boolean) = put(key, value)

        override fun remove(key: String?) = put(key, null)

        override fun clear(): SharedPreferences.Editor = apply { clearAll = true }

        override fun commit(): Boolean = writeTo(backing.edit()).commit().also { notifyListeners() }

        override fun apply() {
            writeTo(backing.edit()).apply()
            notifyListeners()
        }

        private fun put(key: String?, value: Any?): SharedPreferences.Editor = apply {
            changes[key ?: NULL_NAME] = value
        }

        private fun writeTo(editor: SharedPreferences.Editor): SharedPreferences.Editor {
            if (clearAll) editor.clear()
            for ((name, value) in changes) {
                val encryptedName = encryptName(name)
                if (value == null) editor.remove(encryptedName) else editor.putString(encryptedName, encryptValue(encryptedName, value))
            }
            return editor
        }

        private fun notifyListeners() {
            val changed = if (clearAll) changes.keys + getAll().keys else changes.keys
            for (name in changed) {
                listeners.forEach { it.onSharedPreferenceChanged(this@EncryptedSharedPreferences, if (name == NULL_NAME) null else name) }
            }
        }
    }

    private fun encryptName(name: String): String {
        val plain = name.toByteArray(Charsets.UTF_8)
        val iv = hmac(nameIvKey, plain).copyOf(IV_SIZE)
        val cipher = Cipher.getInstance(AES_GCM).apply {
            init(Cipher.ENCRYPT_MODE, nameKey, GCMParameterSpec(TAG_BITS, iv))
            updateAAD(fileName.toByteArray(Charsets.UTF_8))
        }
        return Base64.encodeToString(iv + cipher.doFinal(plain), Base64.NO_WRAP)
    }

    private fun decryptName(encryptedName: String): String? = try {
        val bytes = Base64.decode(encryptedName, Base64.NO_WRAP)
        val cipher = Cipher.getInstance(AES_GCM).apply {
            init(Cipher.DECRYPT_MODE, nameKey, GCMParameterSpec(TAG_BITS, bytes, 0, IV_SIZE))
            updateAAD(fileName.toByteArray(Charsets.UTF_8))
        }
        String(cipher.doFinal(bytes, IV_SIZE, bytes.size - IV_SIZE), Charsets.UTF_8)
    } catch (e: GeneralSecurityException) {
        null
    } catch (e: IllegalArgumentException) {
        null
    }

    private fun encryptValue(encryptedName: String, value: Any): String {
        val iv = ByteArray(IV_SIZE).also { random.nextBytes(it) }
        val cipher = Cipher.getInstance(AES_GCM).apply {
            init(Cipher.ENCRYPT_MODE, valueKey, GCMParameterSpec(TAG_BITS, iv))
            updateAAD(encryptedName.toByteArray(Charsets.UTF_8))
        }
        return Base64.encodeToString(iv + cipher.doFinal(serialize(value)), Base64.NO_WRAP)
    }

    private fun decryptValue(encryptedName: String, encryptedValue: String): Any? = try {
        val bytes = Base64.decode(encryptedValue, Base64.NO_WRAP)
        val cipher = Cipher.getInstance(AES_GCM).apply {
            init(Cipher.DECRYPT_MODE, valueKey, GCMParameterSpec(TAG_BITS, bytes, 0, IV_SIZE))
            updateAAD(encryptedName.toByteArray(Charsets.UTF_8))
        }
        deserialize(cipher.doFinal(bytes, IV_SIZE, bytes.size - IV_SIZE))
    } catch (e: GeneralSecurityException) {
        throw SecurityException("Could not decrypt value. ${e.message}", e)
    }

    companion object {
        private const val AES_GCM = "AES/GCM/NoPadding"
        private const val IV_SIZE = 12
        private const val TAG_BITS = 128
        private const val NULL_NAME = "__NULL__"

        private const val TYPE_STRING = 0
        private const val TYPE_STRING_SET = 1
        private const val TYPE_INT = 2
        private const val TYPE_LONG = 3
        private const val TYPE_FLOAT = 4
        private const val TYPE_BOOLEAN = 5

        @JvmStatic
        @Throws(GeneralSecurityException::class, IOException::class)
        fun create(
            context: Context,
            fileName: String,
            masterKey: MasterKey,
            prefKeyEncryptionScheme: PrefKeyEncryptionScheme,
            prefValueEncryptionScheme: PrefValueEncryptionScheme,
        ): SharedPreferences = EncryptedSharedPreferences(
            fileName,
            context.applicationContext.getSharedPreferences(fileName, Context.MODE_PRIVATE),
            masterKey,
        )

        private fun hmac(key: SecretKey, data: ByteArray): ByteArray =
            Mac.getInstance("HmacSHA256").apply { init(key) }.doFinal(data)

        private fun derive(masterKey: MasterKey, purpose: String): SecretKey =
            SecretKeySpec(hmac(masterKey.secretKey, purpose.toByteArray(Charsets.UTF_8)), "AES")

        private fun serialize(value: Any): ByteArray {
            val bytes = ByteArrayOutputStream()
            DataOutputStream(bytes).use { out ->
                when (value) {
                    is String -> out.apply { writeInt(TYPE_STRING); writeText(value) }
                    is Set<*> -> out.apply {
                        writeInt(TYPE_STRING_SET)
                        writeInt(value.size)
                        value.forEach { writeText(it as String) }
                    }
                    is Int -> out.apply { writeInt(TYPE_INT); writeInt(value) }
                    is Long -> out.apply { writeInt(TYPE_LONG); writeLong(value) }
                    is Float -> out.apply { writeInt(TYPE_FLOAT); writeFloat(value) }
                    is Boolean -> out.apply { writeInt(TYPE_BOOLEAN); writeBoolean(value) }
                    else -> throw IllegalArgumentException("Unsupported value type: ${value.javaClass}")
                }
            }
            return bytes.toByteArray()
        }

        private fun DataOutputStream.writeText(text: String) {
            val bytes = text.toByteArray(Charsets.UTF_8)
            writeInt(bytes.size)
            write(bytes)
        }

        private fun DataInputStream.readText(): String = String(ByteArray(readInt()).also { readFully(it) }, Charsets.UTF_8)

        private fun deserialize(bytes: ByteArray): Any = DataInputStream(ByteArrayInputStream(bytes)).use { input ->
            when (val type = input.readInt()) {
                TYPE_STRING -> input.readText()
                TYPE_STRING_SET -> (0 until input.readInt()).map { input.readText() }.toSet()
                TYPE_INT -> input.readInt()
                TYPE_LONG -> input.readLong()
                TYPE_FLOAT -> input.readFloat()
                TYPE_BOOLEAN -> input.readBoolean()
                else -> throw SecurityException("Unknown value type $type")
            }
        }
    }
}
