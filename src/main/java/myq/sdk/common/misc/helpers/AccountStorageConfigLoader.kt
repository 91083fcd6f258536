/*
 * Builds a RemoteConfig for the account storage screen from Firebase Remote Config values and
 * passes it to a listener within the same call. fetchAccountStorageConfig first stores the
 * FirebaseRemoteConfig on the inherited helper, because every getBoolean and getString call reads
 * from that stored instance. The top-level fields, the settings object and the six value groups
 * are filled only when account_storage_enable is true. Each group reads one key prefix with a
 * fixed set of suffixes.
 */
package myq.sdk.common.misc.helpers

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import myq.sdk.data.model.firebase_remote_config.RemoteConfig

class AccountStorageConfigLoader: RemoteConfigHelper()
{

	/**
	 * Runs synchronously and calls the callback exactly once, whether or not the feature is
	 * enabled. The passed config stays in the loader's inherited state, so a later call with
	 * another instance replaces the source for all later reads.
	 */
	fun fetchAccountStorageConfig(firebaseRemoteConfig: FirebaseRemoteConfig, callback: RemoteConfigEntryListener)
	{
		// This must run before every read below; without it the inherited getters return false and
		// null.
		super.setFirebaseConfig(firebaseRemoteConfig)

		// A fresh object is built on every call, so no values carry over from an earlier fetch.
		val config = RemoteConfig()

		// When the flag is false, none of the assignments below run and the callback receives the
		// object exactly as constructed.
		if (getBoolean("account_storage_enable"))
		{
			// This method sets fetched only on this branch and never touches it on the disabled
			// path.
			config.fetched = true
			config.projectId = getString("account_storage_main_image")
			config.appId = getString("account_storage_sgc_icon_image")
			config.apiKey = getString("account_storage_hawkeye_icon_image")
			config.senderId = getString("account_storage_vkp_icon_image")
			config.enabled = getBoolean("account_storage_sgc_icon_image_visible")
			config.analyticsEnabled = getBoolean("account_storage_hawkeye_icon_image_visible")
			config.crashReportingEnabled = getBoolean("account_storage_vkp_icon_image_visible")


			// The settings object is filled through the reference that config.settings returns;
			// nothing is assigned back to config afterward.
			val settings = config.settings
			settings.enabled = getBoolean("account_storage_button_visible")
			settings.userId = getString("account_storage_button_text_desc")
			settings.accountId = getString("account_storage_button_text_color")
			settings.region = getString("account_storage_button_color")
			settings.clientId = getString("account_storage_button_text_size")
			settings.environment = getString("account_storage_button_text_style")
			settings.locale = getString("account_storage_button_alignment")


			// The groups from defaultValues to fallbackValues each read the same eight suffixes
			// under their own prefix: visible, desc, size, color, style, alignment, stylized_text
			// and stylized_text_style. For example, the prefix account_storage_note gives keys
			// from account_storage_note_visible to account_storage_note_stylized_text_style.
			val defaultValues = config.defaultValues
			defaultValues.visible = getBoolean("account_storage_main_title_visible")
			defaultValues.description = getString("account_storage_main_title_desc")
			defaultValues.size = getString("account_storage_main_title_size")
			defaultValues.color = getString("account_storage_main_title_color")
			defaultValues.style = getString("account_storage_main_title_style")
			defaultValues.alignment = getString("account_storage_main_title_alignment")
			defaultValues.stylizedText = getString("account_storage_main_title_stylized_text")
			defaultValues.stylizedTextStyle = getString("account_storage_main_title_stylized_text_style")

			val liveValues = config.liveValues
			liveValues.visible = getBoolean("account_storage_sub_title_visible")
			liveValues.description = getString("account_storage_sub_title_desc")
			liveValues.size = getString("account_storage_sub_title_size")
			liveValues.color = getString("account_storage_sub_title_color")
			liveValues.style = getString("account_storage_sub_title_style")
			liveValues.alignment = getString("account_storage_sub_title_alignment")
			liveValues.stylizedText = getString("account_storage_sub_title_stylized_text")
			liveValues.stylizedTextStyle = getString("account_storage_sub_title_stylized_text_style")

			val overrideValues = config.overrideValues
			overrideValues.visible = getBoolean("account_storage_note_visible")
			overrideValues.description = getString("account_storage_note_desc")
			overrideValues.size = getString("account_storage_note_size")
			overrideValues.color = getString("account_storage_note_color")
			overrideValues.style = getString("account_storage_note_style")
			overrideValues.alignment = getString("account_storage_note_alignment")
			overrideValues.stylizedText = getString("account_storage_note_stylized_text")
			overrideValues.stylizedTextStyle = getString("account_storage_note_stylized_text_style")

			val cachedValues = config.cachedValues
			cachedValues.visible = getBoolean("account_storage_camera_name_visible")
			cachedValues.description = getString("account_storage_camera_name_desc")
			cachedValues.size = getString("account_storage_camera_name_size")
			cachedValues.color = getString("account_storage_camera_name_color")
			cachedValues.style = getString("account_storage_camera_name_style")
			cachedValues.alignment = getString("account_storage_camera_name_alignment")
			cachedValues.stylizedText = getString("account_storage_camera_name_stylized_text")
			cachedValues.stylizedTextStyle = getString("account_storage_camera_name_stylized_text_style")

			val fallbackValues = config.fallbackValues
			fallbackValues.visible = getBoolean("account_storage_status_visible")
			fallbackValues.description = getString("account_storage_status_desc")
			fallbackValues.size = getString("account_storage_status_size")
			fallbackValues.color = getString("account_storage_status_color")
			fallbackValues.style = getString("account_storage_status_style")
			fallbackValues.alignment = getString("account_storage_status_alignment")
			fallbackValues.stylizedText = getString("account_storage_status_stylized_text")
			fallbackValues.stylizedTextStyle = getString("account_storage_status_stylized_text_style")

			// pendingValues is the only group that also reads a click URL key, so it reads nine
			// keys instead of eight.
			val pendingValues = config.pendingValues
			pendingValues.visible = getBoolean("account_storage_learn_more_visible")
			pendingValues.description = getString("account_storage_learn_more_desc")
			pendingValues.size = getString("account_storage_learn_more_size")
			pendingValues.color = getString("account_storage_learn_more_color")
			pendingValues.style = getString("account_storage_learn_more_style")
			pendingValues.alignment = getString("account_storage_learn_more_alignment")
			pendingValues.stylizedText = getString("account_storage_learn_more_stylized_text")
			pendingValues.stylizedTextStyle = getString("account_storage_learn_more_stylized_text_style")
			pendingValues.stylizedTextClickUrl = getString("account_storage_learn_more_stylized_text_click_url")
		}

		// The call sits outside the if, so the listener is notified on both the enabled and the
		// disabled path.
		callback.onResult(config)
	}

}
