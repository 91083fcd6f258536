package myq.sdk.res

/**
 * Style resource ids that the app supplies to the SDK through [ResourceEntry.styles].
 */
interface Styles {
    fun alertDialogTheme(): Int
    fun blockingLoadingDialogTheme(): Int
    fun loadingDialogTheme(): Int
}
