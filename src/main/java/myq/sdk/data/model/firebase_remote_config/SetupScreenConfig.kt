/*
 * Holds a setup screen's texts, media, visibility and enable flags, text and card lists, and
 * nested header, body, buttons, footer and banner parts. Most parts start out null or empty.
 */
package myq.sdk.data.model.firebase_remote_config

import myq.sdk.common.misc.helpers.SubscriptionAdvantageIcon

class SetupScreenConfig {
    var title : String? = null
    var subtitle : String? = null
    var ctaText : String? = null
    var media : String? = null
    /**
     * Visibility defaults to true but can be null, while enabled is a non-null flag that defaults
     * to false.
     */
    var visible : Boolean? = true
    var enabled : Boolean = false

    var textList : List<RemoteConfigItem> = ArrayList()
    var cardList : List<SubscriptionAdvantageIcon> = ArrayList()

    /**
     * The nested parts are read-only references, each created fresh for every instance.
     */
    val header : RemoteConfigItem = RemoteConfigItem()
    val body : RemoteConfigItem = RemoteConfigItem()
    val primaryButton : RemoteConfigItem = RemoteConfigItem()
    val secondaryButton : RemoteConfigItem = RemoteConfigItem()
    val footer : RemoteConfigItem = RemoteConfigItem()
    val closeButton: RemoteConfigItem = RemoteConfigItem()
    val banner : RemoteConfigSettings = RemoteConfigSettings()
}
