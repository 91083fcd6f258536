package myq.sdk.res

/**
 * Dimension resource ids that the app supplies to the SDK through [ResourceEntry.dimens].
 */
interface Dimens {
    fun toastBottomOffset(): Int
}
