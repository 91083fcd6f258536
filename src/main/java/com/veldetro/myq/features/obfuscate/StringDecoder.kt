/*
 * Turns an int array into a string by XOR-ing each value in its first half with the value at the
 * same position in the second half, then reading the bytes as UTF-8.
 */
package com.veldetro.myq.features.obfuscate

object StringDecoder {
    fun decode(encryptedArray: IntArray): String {
        @Suppress("RECEIVER_NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
        val keyArray = encryptedArray.copyOfRange(0, encryptedArray.size/2)
        val keyValue = encryptedArray.copyOfRange(encryptedArray.size/2, encryptedArray.size)
        // For odd sizes the second half is one longer, and zip drops its last value.
        val pairedIntArray = keyArray.zip(keyValue)
        val byteArray = pairedIntArray.map { pair ->
            (pair.first xor pair.second).toByte()
        }.toByteArray()
        return String(byteArray)
    }
}
