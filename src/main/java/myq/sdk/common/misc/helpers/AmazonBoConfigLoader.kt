/*
 * Builds a RemoteConfigPopUp from the amzbo keys of Firebase Remote Config and passes it straight
 * to a listener. The fetch method stores the config on the inherited helper first, so the item
 * builder and every getter read from it.
 */
package myq.sdk.common.misc.helpers

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import myq.sdk.data.model.firebase_remote_config.RemoteConfigItem
import myq.sdk.data.model.firebase_remote_config.RemoteConfigPopUp

class AmazonBoConfigLoader: RemoteConfigHelper()
{

    /**
     * Builds three items in index order, 1 to 3. With i = 2, formatIndexed turns
     * amzbo_text_%s_visible into amzbo_text_2_visible.
     */
    private fun createTextItems(): List<RemoteConfigItem>
    {
        val items = mutableListOf<RemoteConfigItem>()
        for (i in 1..3)
        {
            val item = RemoteConfigItem()
            item.visible = getBoolean(formatIndexed("amzbo_text_%s_visible", i))
            item.description = getString(formatIndexed("amzbo_text_%s_desc", i))
            item.size = getString(formatIndexed("amzbo_text_%s_size", i))
            item.color = getString(formatIndexed("amzbo_text_%s_color", i))
            item.style = getString(formatIndexed("amzbo_text_%s_style", i))
            item.alignment = getString(formatIndexed("amzbo_text_%s_alignment", i))
            item.stylizedText = getString(formatIndexed("amzbo_text_%s_stylized_text", i))
            item.stylizedTextStyle = getString(formatIndexed("amzbo_text_%s_stylized_text_style", i))
            items.add(item)
        }
        return items
    }

    fun fetchAmzboConfig(firebaseRemoteConfig: FirebaseRemoteConfig, callback: RemoteConfigValueListener)
    {
        super.setFirebaseConfig(firebaseRemoteConfig)

        val config = RemoteConfigPopUp()

        // Inside this branch the enable flag is already known to be true, so enabled is set to
        // true. On the disabled path the callback gets the new object untouched.
        if (getBoolean("amzbo_enable"))
        {
            config.enabled = getBoolean("amzbo_enable")
            config.items = createTextItems()
            config.message = getString("amzbo_dismiss_button_image")
            config.dismissible = getBoolean("amzbo_media_visible")
            config.title = getString("amzbo_media")
            config.actionText = getString("amzbo_background_color")
        }

        callback.onResult(config)
    }

    companion object
    {

    }

}
