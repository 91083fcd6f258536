package myq.sdk.data.model.firebase_remote_config

import java.io.Serializable

/**
 * One remote-config text block: whether it shows, its text and how it is styled. Values stay null
 * until a loader reads the matching key, so a view keeps its own value for anything unset.
 */
class RemoteConfigItem : Serializable {
    var visible: Boolean = false
    var description: String? = null
    var size: String? = null
    var color: String? = null
    var style: String? = null
    var alignment: String? = null

    /**
     * The part of description that is styled on its own, the style code it takes, and the URL a
     * click on it opens.
     */
    var stylizedText: String? = null
    var stylizedTextStyle: String? = null
    var stylizedTextClickUrl: String? = null
}
