// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid), which no registry serves.
// No registration server can be reached: the instance id and the push tokens are made here from
// random bytes and kept for the process; deleteInstanceId drops them, so the next call makes new
// ones.
package com.google.firebase.iid

import android.util.Base64
import java.io.IOException
import java.security.SecureRandom

class FirebaseInstanceId private constructor() {

    private val random = SecureRandom()
    private val tokens = HashMap<String, String>()
    private var id: String? = null

    @Synchronized
    fun getId(): String = id ?: randomString(8).also { id = it }

    /** One token per sender and scope, made on the first request and kept until deleteInstanceId. */
    @Synchronized
    @Throws(IOException::class)
    fun getToken(authorizedEntity: String, scope: String): String =
        tokens.getOrPut("$authorizedEntity|$scope") { getId() + ":" + randomString(105) }

    @Synchronized
    @Throws(IOException::class)
    fun deleteInstanceId() {
        tokens.clear()
        id = null
    }

    private fun randomString(bytes: Int): String {
        val buffer = ByteArray(bytes)
        random.nextBytes(buffer)
        return Base64.encodeToString(buffer, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
    }

    companion object {
        private val shared by lazy { FirebaseInstanceId() }

        @JvmStatic
        fun getInstance(): FirebaseInstanceId = shared
    }
}
