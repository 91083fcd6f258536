/*
 * Builds a SetupPromptConfig from the wmps v2 keys of Firebase Remote Config and passes it to a
 * listener within the same call. After storing the config on the inherited helper, fetchWmpsConfig
 * fills the top-level fields only when wmps_v2_enable is true. Private helpers then fill the
 * header, button, footer and footerButton objects in place, and a new three-item bullet list is
 * built. The key layout matches the wmmo loader apart from the prefix, with an added media field
 * and a terms block.
 */
package myq.sdk.common.misc.helpers

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import myq.sdk.data.model.firebase_remote_config.RemoteConfigItem
import myq.sdk.data.model.firebase_remote_config.RemoteConfigSettings
import myq.sdk.data.model.firebase_remote_config.SetupPromptConfig

class WmpsConfigLoader: RemoteConfigHelper()
{

	/**
	 * Fills five fields; the footer's alignment and stylized text fields are left as they were.
	 */
	private fun populateCta2Text(item: RemoteConfigItem)
	{
		item.visible = getBoolean("wmps_cta2_v2_visible")
		item.description = getString("wmps_cta2_v2_text_desc")
		item.size = getString("wmps_cta2_v2_text_size")
		item.color = getString("wmps_cta2_v2_text_color")
		item.style = getString("wmps_cta2_v2_text_style")
	}

	/**
	 * Builds three items in index order; i = 3 gives keys such as wmps_bulletpoint3_v2_desc, with
	 * no separator before the index.
	 */
	private fun createBulletPoints(): List<RemoteConfigItem>
	{
		val items = mutableListOf<RemoteConfigItem>()
		for (i in 1..3)
		{
			val item = RemoteConfigItem()
			item.visible = getBoolean(formatIndexed("wmps_bulletpoint%s_v2_visible", i))
			item.description = getString(formatIndexed("wmps_bulletpoint%s_v2_desc", i))
			item.size = getString(formatIndexed("wmps_bulletpoint%s_v2_size", i))
			item.color = getString(formatIndexed("wmps_bulletpoint%s_v2_color", i))
			item.style = getString(formatIndexed("wmps_bulletpoint%s_v2_style", i))
			item.alignment = getString(formatIndexed("wmps_bulletpoint%s_v2_alignment", i))
			item.stylizedText = getString(formatIndexed("wmps_bulletpoint%s_v2_stylized_text", i))
			item.stylizedTextStyle = getString(formatIndexed("wmps_bulletpoint%s_v2_stylized_text_style", i))
			items.add(item)
		}
		return items
	}

	/**
	 * Fills six settings fields from the wmps_cta_v2 keys; locale is not assigned.
	 */
	private fun populateCta(settings: RemoteConfigSettings)
	{
		settings.enabled = getBoolean("wmps_cta_v2_visible")
		settings.userId = getString("wmps_cta_v2_text_desc")
		settings.accountId = getString("wmps_cta_v2_text_color")
		settings.region = getString("wmps_cta_v2_color")
		settings.clientId = getString("wmps_cta_v2_text_size")
		settings.environment = getString("wmps_cta_v2_text_style")
	}

	private fun populateHeader(item: RemoteConfigItem)
	{
		item.visible = getBoolean("wmps_header1_v2_visible")
		item.description = getString("wmps_header1_v2_desc")
		item.size = getString("wmps_header1_v2_size")
		item.color = getString("wmps_header1_v2_color")
		item.style = getString("wmps_header1_v2_style")
		item.alignment = getString("wmps_header1_v2_alignment")
		item.stylizedText = getString("wmps_header1_v2_stylized_text")
		item.stylizedTextStyle = getString("wmps_header1_v2_stylized_text_style")
	}

	/**
	 * Reads the tandc keys into the footer button item, including a click URL but no alignment
	 * key.
	 */
	private fun populateTermsAndConditions(item: RemoteConfigItem)
	{
		item.visible = getBoolean("wmps_tandc_v2_visible")
		item.description = getString("wmps_tandc_v2_desc")
		item.size = getString("wmps_tandc_v2_size")
		item.color = getString("wmps_tandc_v2_color")
		item.style = getString("wmps_tandc_v2_style")
		item.stylizedText = getString("wmps_tandc_v2_stylized_text")
		item.stylizedTextStyle = getString("wmps_tandc_v2_stylized_text_style")
		item.stylizedTextClickUrl = getString("wmps_tandc_v2_stylized_text_click_url")
	}

	fun fetchWmpsConfig(firebaseRemoteConfig: FirebaseRemoteConfig, callback: RemoteConfigGroupListener)
	{
		super.setFirebaseConfig(firebaseRemoteConfig)

		// A new object is built per call; when the flag is false, the listener gets it with
		// nothing set by this method.
		val config = SetupPromptConfig()

		if (getBoolean("wmps_v2_enable"))
		{
			config.enabled = getBoolean("wmps_v2_enable")
			config.media = getString("wmps_background_v2_color")
			config.title = getString("wmps_logo_v2_image")
			config.dismissible = getBoolean("wmps_logo_v2_visible")
			config.subtitle = getString("wmps_media_v2_image")
			config.skippable = getBoolean("wmps_media_v2_visible")

			populateHeader(config.header)
			config.items = createBulletPoints()
			populateCta(config.button)
			populateCta2Text(config.footer)
			populateTermsAndConditions(config.footerButton)
		}

		// The callback runs on both the enabled and the disabled path, before this method returns.
		callback.onResult(config)
	}

}
