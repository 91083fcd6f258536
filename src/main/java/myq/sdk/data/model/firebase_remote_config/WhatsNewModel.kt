/*
 * Holds one what's-new entry's media, texts, navigation targets, analytics name and priority, plus
 * a mutable video position.
 */
package myq.sdk.data.model.firebase_remote_config

data class WhatsNewModel(
    val media: String,
    val title: String,
    val description: String,
    val buttonTitle: String,
    val destinationUrl: String,
    val internalNavigation: String,
    val analyticsEventName: String,
    val sortPriority: Int,
    var videoPosition: Long = 0
)
