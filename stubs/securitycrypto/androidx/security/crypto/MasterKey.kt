// Stand-in for androidx.security.crypto.MasterKey (androidx.security:security-crypto). The served
// 1.1.0-alpha06 keeps its key in the AndroidKeyStore, which this host (Robolectric) does not have
// ("AndroidKeyStore not found"). Here the 256-bit AES master key is made with SecureRandom on first
// use and kept, under its alias, in a private SharedPreferences file of the app.
package androidx.security.crypto

import android.content.Context
import android.util.Base64
import java.io.IOException
import java.security.GeneralSecurityException
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

class MasterKey private constructor(val keyAlias: String, internal val secretKey: SecretKey) {

    enum class KeyScheme {
        AES256_GCM
    }

    class Builder @JvmOverloads constructor(context: Context, private val keyAlias: String = DEFAULT_MASTER_KEY_ALIAS) {
        private val context: Context = context.applicationContext
        private var keyScheme: KeyScheme? = null

        fun setKeyScheme(keyScheme: KeyScheme): Builder = apply { this.keyScheme = keyScheme }

        /** The key under this alias, made the first time it is asked for. */
        @Throws(GeneralSecurityException::class, IOException::class)
        fun build(): MasterKey {
            if (keyScheme == null) throw IllegalArgumentException("build() called before setKeyGenParameterSpec or setKeyScheme.")
            val store = context.getSharedPreferences(KEY_STORE_FILE, Context.MODE_PRIVATE)
            synchronized(MasterKey::class.java) {
                val stored = store.getString(keyAlias, null)
                val key = if (stored != null) {
                    SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES")
                } else {
                    KeyGenerator.getInstance("AES").apply { init(KEY_SIZE_BITS) }.generateKey().also {
                        if (!store.edit().putString(keyAlias, Base64.encodeToString(it.encoded, Base64.NO_WRAP)).commit()) {
                            throw IOException("could not keep master key $keyAlias")
                        }
                    }
                }
                return MasterKey(keyAlias, key)
            }
        }
    }

    companion object {
        const val DEFAULT_MASTER_KEY_ALIAS = "_androidx_security_master_key_"
        private const val KEY_STORE_FILE = "__androidx_security_crypto_master_keys__"
        private const val KEY_SIZE_BITS = 256
    }
}
