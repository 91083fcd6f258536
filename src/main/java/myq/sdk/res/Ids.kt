package myq.sdk.res

/**
 * View ids, inside the layouts of [Layouts], that the app supplies through [ResourceEntry.id].
 */
interface Ids {
    fun alternateFullScreenDialogButton(): Int
    fun dialogTitleText(): Int
    fun fullScreenDialogButton(): Int
    fun fullScreenDialogClose(): Int
    val promoCode: Int
    val promoCodeTag: Int
    fun toastContainer(): Int
    fun toastIcon(): Int
    fun toastText(): Int
}
