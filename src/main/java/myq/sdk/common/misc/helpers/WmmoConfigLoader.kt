/*
 * Builds a ReminderPromptConfig from the wmmo v2 keys of Firebase Remote Config and passes it to a
 * listener within the same call. The fetch first stores the config on the inherited helper. Only
 * when wmmo_v2_enable is true does it fill the top-level fields and hand the config's header,
 * button and footer objects to helpers that fill them in place. The bullet list is built as a new
 * list.
 */
package myq.sdk.common.misc.helpers

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import myq.sdk.data.model.firebase_remote_config.RemoteConfigItem
import myq.sdk.data.model.firebase_remote_config.RemoteConfigSettings
import myq.sdk.data.model.firebase_remote_config.ReminderPromptConfig

class WmmoConfigLoader: RemoteConfigHelper()
{

	/**
	 * Sets only five fields; the footer's alignment and stylized text fields keep whatever they
	 * held before.
	 */
	private fun populateCta2Text(item: RemoteConfigItem)
	{
		item.visible = getBoolean("wmmo_cta2_v2_visible")
		item.description = getString("wmmo_cta2_v2_text_desc")
		item.size = getString("wmmo_cta2_v2_text_size")
		item.color = getString("wmmo_cta2_v2_text_color")
		item.style = getString("wmmo_cta2_v2_text_style")
	}

	/**
	 * The keys have no separator before the index, so i = 1 gives wmmo_bulletpoint1_v2_visible.
	 * The list always has three items, in index order.
	 */
	private fun createBulletPoints(): List<RemoteConfigItem>
	{
		val items = mutableListOf<RemoteConfigItem>()
		for (i in 1..3)
		{
			val item = RemoteConfigItem()
			item.visible = getBoolean(formatIndexed("wmmo_bulletpoint%s_v2_visible", i))
			item.description = getString(formatIndexed("wmmo_bulletpoint%s_v2_desc", i))
			item.size = getString(formatIndexed("wmmo_bulletpoint%s_v2_size", i))
			item.color = getString(formatIndexed("wmmo_bulletpoint%s_v2_color", i))
			item.style = getString(formatIndexed("wmmo_bulletpoint%s_v2_style", i))
			item.alignment = getString(formatIndexed("wmmo_bulletpoint%s_v2_alignment", i))
			item.stylizedText = getString(formatIndexed("wmmo_bulletpoint%s_v2_stylized_text", i))
			item.stylizedTextStyle = getString(formatIndexed("wmmo_bulletpoint%s_v2_stylized_text_style", i))
			items.add(item)
		}
		return items
	}

	/**
	 * Fills six settings fields from the wmmo_cta_v2 keys; locale is not set here.
	 */
	private fun populateCta(settings: RemoteConfigSettings)
	{
		settings.enabled = getBoolean("wmmo_cta_v2_visible")
		settings.userId = getString("wmmo_cta_v2_text_desc")
		settings.accountId = getString("wmmo_cta_v2_text_color")
		settings.region = getString("wmmo_cta_v2_color")
		settings.clientId = getString("wmmo_cta_v2_text_size")
		settings.environment = getString("wmmo_cta_v2_text_style")
	}

	private fun populateHeader(item: RemoteConfigItem)
	{
		item.visible = getBoolean("wmmo_header1_v2_visible")
		item.description = getString("wmmo_header1_v2_desc")
		item.size = getString("wmmo_header1_v2_size")
		item.color = getString("wmmo_header1_v2_color")
		item.style = getString("wmmo_header1_v2_style")
		item.alignment = getString("wmmo_header1_v2_alignment")
		item.stylizedText = getString("wmmo_header1_v2_stylized_text")
		item.stylizedTextStyle = getString("wmmo_header1_v2_stylized_text_style")
	}

	fun fetchWmmoConfig(firebaseRemoteConfig: FirebaseRemoteConfig, callback: RemoteConfigFlagListener)
	{
		super.setFirebaseConfig(firebaseRemoteConfig)

		// A new object is built per call; if the enable flag is false, the callback receives it
		// with no field set by this method.
		val config = ReminderPromptConfig()

		if (getBoolean("wmmo_v2_enable"))
		{
			config.enabled = getBoolean("wmmo_v2_enable")
			config.title = getString("wmmo_logo_v2_image")
			config.dismissible = getBoolean("wmmo_logo_v2_visible")
			config.subtitle = getString("wmmo_media_v2_image")
			config.skippable = getBoolean("wmmo_media_v2_visible")

			populateHeader(config.header)
			config.items = createBulletPoints()
			populateCta(config.button)
			populateCta2Text(config.footer)
		}

		// The callback runs on both paths, synchronously, before this method returns.
		callback.onResult(config)
	}

}
