/*
 * Holds a pop-up's enable and dismiss flags, texts and items, and it can be serialized.
 */
package myq.sdk.data.model.firebase_remote_config

import java.io.Serializable

class RemoteConfigPopUp : Serializable {
    var enabled : Boolean = false
    var title : String? = null
    var message : String? = null
    var actionText : String? = null
    var dismissible : Boolean = false
    var items : List<RemoteConfigItem> = ArrayList()

}
