/*
 * Holds connect and response timeouts, a retry count and a delay; createDefault gives 10000 ms
 * each, three retries and zero delay.
 */
package myq.sdk.common.misc.communication.bluetooth

class TimeoutConfig(
    val connectTimeoutMs: Long,
    val responseTimeoutMs: Long = connectTimeoutMs,
    val maxRetries: Int = 3,
    val delayMs: Long = 0
) {
    companion object {
        fun createDefault() = TimeoutConfig(
            connectTimeoutMs = 10000,
            responseTimeoutMs = 10000,
            maxRetries = 3
        )
    }
}
