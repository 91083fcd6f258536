package com.veldetro.adp.myq.sdk

/**
 * Hex text of raw bytes, as the signing-certificate digests are compared.
 */
object HexUtils {

    /**
     * Two lower-case hex digits per byte, most significant first: {0x0a, 0xff} gives "0aff".
     */
    fun bytesToHex(bytes: ByteArray): String {
        val hex = StringBuilder(bytes.size * 2)
        for (b in bytes) {
            val v = b.toInt() and 0xff
            hex.append(DIGITS[v ushr 4]).append(DIGITS[v and 0x0f])
        }
        return hex.toString()
    }

    private val DIGITS = "0123456789abcdef".toCharArray()
}
