package myq.sdk.internal.api.device.datasource

import myq.sdk.data.model.Device2
import myq.sdk.data.model.devices.property.DeviceProperties

/**
 * Each tier is a singleton object, so policies can be compared by identity and never change their
 * interval or timeout.
 */
abstract class PollingPolicy(
    val intervalMillis: Long = 30_000L, // Default 30 seconds
    val timeoutMillis: Long = 10_000L   // Default 10 seconds
) {

    /**
     * Disabled keeps both constructor defaults: a 30 s interval and a 10 s timeout.
     */
    object Disabled : PollingPolicy()
    object Minimal : PollingPolicy(timeoutMillis = 10_000L)
    
    // Tiers
    object Rapid : PollingPolicy(intervalMillis = 60_000L, timeoutMillis = 1_200L) // 60s
    object Instant : PollingPolicy(intervalMillis = 60_000L, timeoutMillis = 1_200L) // 60s
    object Normal : PollingPolicy(intervalMillis = 90_000L, timeoutMillis = 1_200L) // 90s
    object Slow : PollingPolicy(intervalMillis = 120_000L, timeoutMillis = 1_200L) // 120s
    object Relaxed : PollingPolicy(intervalMillis = 120_000L, timeoutMillis = 1_200L) // 120s

    /**
     * Default polling tier (30 seconds).
     */
    object Standard : PollingPolicy(intervalMillis = 30_000L, timeoutMillis = 500L)

    companion object {
        /**
         * Derives the appropriate polling policy for the given device based on its properties.
         *
         * Priority (first match wins):
         * 1. **GDO** → [Rapid] (60 s)
         * 2. **WGDO** → [Instant] (60 s)
         * 3. **VGDO** → [Normal] (90 s)
         * 4. **Gate** → [Slow] (120 s)
         * 5. **CDO** → [Relaxed] (120 s)
         * 6. **Default** → [Standard] (30 s)
         */
        fun forDevice(device: Device2): PollingPolicy = when {
            // Order matters: the first true check wins, so a device that is both a GDO and a gate
            // gets Rapid, never Slow.
            DeviceProperties.isGdo(device) -> Rapid
            DeviceProperties.isWgdo(device) -> Instant
            DeviceProperties.isVgdo(device) -> Normal
            DeviceProperties.isGate(device) -> Slow
            DeviceProperties.isCdo(device) -> Relaxed
            else -> Standard
        }
    }
}
