/*
 * Holds a setup prompt's flags, texts, media, header, items, button, footer and footer button. By
 * default it is disabled and empty.
 */
package myq.sdk.data.model.firebase_remote_config

class SetupPromptConfig {
    var enabled: Boolean = false
    var title: String? = null
    var dismissible: Boolean = false
    var subtitle: String? = null
    var skippable: Boolean = false
    /**
     * These nested parts are read-only references, so callers change their fields in place.
     */
    val header: RemoteConfigItem = RemoteConfigItem()
    var items: List<RemoteConfigItem> = ArrayList()
    val button : RemoteConfigSettings = RemoteConfigSettings()
    val footer: RemoteConfigItem = RemoteConfigItem()
    val footerButton: RemoteConfigItem = RemoteConfigItem()
    var media: String? = null
}
