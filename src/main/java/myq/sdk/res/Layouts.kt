package myq.sdk.res

/**
 * Layout resource ids that the app supplies to the SDK through [ResourceEntry.layouts].
 */
interface Layouts {
    fun alternateFullScreenDialogLayout(): Int
    val contentDialogLayout: Int
    fun dialogTitleLayout(): Int
    fun fullScreenDialogLayout(): Int
    val promoCodeRow: Int
    fun toastLayout(): Int
}
