package myq.sdk.res

/**
 * XML resource ids that the app supplies to the SDK through [ResourceEntry.xmls].
 */
interface Xmls {
    fun xmlA(): Int
}
