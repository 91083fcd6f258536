/*
 * Holds five nullable text fields tying a gdo event to a tend and a camera name.
 */
package myq.sdk.common.misc.features.history

internal data class AccessEventAndTendData(
    val gdoID: String?,
    val gdoState: String?,
    val gdoType: String?,
    val tendId: String?,
    val cameraName: String?,
)
