package myq.sdk.common.misc.tend

/**
 * The state a Tend device reports after a wake-up: the id of the device that woke.
 */
data class PropertyState(val deviceId: String)
