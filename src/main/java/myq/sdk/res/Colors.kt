package myq.sdk.res

/**
 * Colour resource ids that the app supplies to the SDK through [ResourceEntry.colors].
 */
interface Colors {
    fun toastNegativeTextColor(): Int
}
