/*
 * Holds a reminder prompt's flags, texts, header, items, button and footer. It starts disabled,
 * with null texts and empty nested parts.
 */
package myq.sdk.data.model.firebase_remote_config

class ReminderPromptConfig() {
    var enabled: Boolean = false
    var title: String? = null
    var dismissible: Boolean = false
    var subtitle: String? = null
    var skippable: Boolean = false
    /**
     * Header, button and footer are fixed references, so they can only be changed in place.
     */
    val header: RemoteConfigItem = RemoteConfigItem()
    var items: List<RemoteConfigItem> = ArrayList()
    val button : RemoteConfigSettings = RemoteConfigSettings()
    val footer: RemoteConfigItem = RemoteConfigItem()
}
