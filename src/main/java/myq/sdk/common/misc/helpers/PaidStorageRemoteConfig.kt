/*
 * Builds the paid storage setup screen config from remote config values and hands it to a
 * RemoteConfigTypeListener. Each public method first gives the helper the FirebaseRemoteConfig it
 * received, so that the getBoolean and getString calls read from that instance. The private
 * builders depend on loadPaidStorageConfig having done this before they run. When
 * paid_storage_enable is false, the listener still receives a SetupScreenConfig, but it is the
 * freshly constructed one with none of these fields set.
 */
package myq.sdk.common.misc.helpers

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import myq.sdk.common.misc.MyQTools
import myq.sdk.data.model.firebase_remote_config.RemoteConfigItem
import myq.sdk.data.model.firebase_remote_config.SetupScreenConfig

class PaidStorageRemoteConfig : RemoteConfigHelper() {
    /**
     * Because until excludes 5, the indices are 1, 2, 3 and 4, which gives four icons in that
     * order. Each icon pairs the _image_visible flag with the _image_URL string of the same index.
     */
    private fun buildStorageAdvantageImages(): List<SubscriptionAdvantageIcon> {
        return mutableListOf<SubscriptionAdvantageIcon>().apply {
            for (i in 1 until 5) {
                add(
                    SubscriptionAdvantageIcon(
                        getBoolean(formatIndexed("paid_storage_advantage_%s_image_visible", i)),
                        getString(formatIndexed("paid_storage_advantage_%s_image_URL", i))
                    )
                )
            }
        }
    }

    /**
     * Uses the same four indices as the images. Text i and icon i therefore come from keys with
     * the same number and sit at the same list position, i - 1. Changing one range and not the
     * other puts them out of step.
     */
    private fun buildStorageAdvantageTexts(): List<RemoteConfigItem> {
        return mutableListOf<RemoteConfigItem>().apply {
            for (i in 1 until 5) {
                add(RemoteConfigItem().apply {
                    visible = getBoolean(formatIndexed("paid_storage_advantage_%s_visible", i))
                    description = getString(formatIndexed("paid_storage_advantage_%s_desc", i))
                    size = getString(formatIndexed("paid_storage_advantage_%s_size", i))
                    color = getString(formatIndexed("paid_storage_advantage_%s_color", i))
                    style = getString(formatIndexed("paid_storage_advantage_%s_style", i))
                    alignment = getString(formatIndexed("paid_storage_advantage_%s_alignment", i))
                    stylizedText = getString(formatIndexed("paid_storage_advantage_%s_stylized_text", i))
                    stylizedTextStyle = getString(formatIndexed("paid_storage_advantage_%s_stylized_text_style", i))
                })
            }
        }
    }

    /**
     * Gives the helper the passed config before reading the one flag, so this works without
     * loadPaidStorageConfig having run first.
     */
    fun isCameraFreeTrialFeedbackSurveyEnabled(firebaseRemoteConfig: FirebaseRemoteConfig): Boolean {
        setFirebaseConfig(firebaseRemoteConfig)
        return getBoolean("camera_free_trial_feedback_survey")
    }

    fun loadPaidStorageConfig(
        firebaseRemoteConfig: FirebaseRemoteConfig,
        callback: RemoteConfigTypeListener
    ) {
        setFirebaseConfig(firebaseRemoteConfig)
        // A new config is made on every call. Its fields keep SetupScreenConfig's own defaults
        // unless the enable flag is true.
        val config = SetupScreenConfig()
        if (getBoolean("paid_storage_enable")) {
            config.enabled = true
            config.title = getString("paid_storage_main_image")
            config.media = getString("paid_storage_history_notification_image")
            config.visible = getBoolean("paid_storage_history_notification_image_visible")
            config.ctaText = getString("paid_storage_reminder_image")
            config.subtitle = getString("paid_storage_history_main_image")
            // Both builders run only inside this branch, after setFirebaseConfig, which is the
            // order they need.
            config.textList = buildStorageAdvantageTexts()
            config.cardList = buildStorageAdvantageImages()
            // The banner, header, body and the other parts are changed in place with apply, so
            // they are objects that SetupScreenConfig already created. The banner's userId,
            // accountId, region, clientId, environment and locale fields receive the button's
            // text, text color, background color, text size, text style and alignment keys, in
            // that order.
            config.banner.apply {
                enabled = getBoolean("paid_storage_button_visible")
                // The feature check runs only while the config is built. Switching the feature
                // later does not change the text already read into a built config.
                userId = getString(
                    // If website is enabled show the website text settings
                    if (MyQTools.features.isCameraSubscriptionWebsiteEnabled()) {
                        "paid_storage_website_button_text_desc"
                    } else {
                        "paid_storage_button_text_desc"
                    }
                )
                accountId = getString("paid_storage_button_text_color")
                region = getString("paid_storage_button_background_color")
                clientId = getString("paid_storage_button_text_size")
                environment = getString("paid_storage_button_text_style")
                locale = getString("paid_storage_button_alignment")
            }
            // The header, body, primaryButton and secondaryButton parts each read the same eight
            // suffixes from their own key stem: visible, desc, size, color, style, alignment,
            // stylized text and stylized text style.
            config.header.apply {
                visible = getBoolean("paid_storage_main_title_visible")
                description = getString("paid_storage_main_title_desc")
                size = getString("paid_storage_main_title_size")
                color = getString("paid_storage_main_title_color")
                style = getString("paid_storage_main_title_style")
                alignment = getString("paid_storage_main_title_alignment")
                stylizedText = getString("paid_storage_main_title_stylized_text")
                stylizedTextStyle = getString("paid_storage_main_title_stylized_text_style")
            }
            config.body.apply {
                visible = getBoolean("paid_storage_history_main_title_visible")
                description = getString("paid_storage_history_main_title_desc")
                size = getString("paid_storage_history_main_title_size")
                color = getString("paid_storage_history_main_title_color")
                style = getString("paid_storage_history_main_title_style")
                alignment = getString("paid_storage_history_main_title_alignment")
                stylizedText = getString("paid_storage_history_main_title_stylized_text")
                stylizedTextStyle = getString("paid_storage_history_main_title_stylized_text_style")
            }
            config.primaryButton.apply {
                visible = getBoolean("paid_storage_reminder_main_title_visible")
                description = getString("paid_storage_reminder_main_title_desc")
                size = getString("paid_storage_reminder_main_title_size")
                color = getString("paid_storage_reminder_main_title_color")
                style = getString("paid_storage_reminder_main_title_style")
                alignment = getString("paid_storage_reminder_main_title_alignment")
                stylizedText = getString("paid_storage_reminder_main_title_stylized_text")
                stylizedTextStyle = getString("paid_storage_reminder_main_title_stylized_text_style")
            }
            config.secondaryButton.apply {
                visible = getBoolean("paid_storage_reminder_sub_title_visible")
                description = getString("paid_storage_reminder_sub_title_desc")
                size = getString("paid_storage_reminder_sub_title_size")
                color = getString("paid_storage_reminder_sub_title_color")
                style = getString("paid_storage_reminder_sub_title_style")
                alignment = getString("paid_storage_reminder_sub_title_alignment")
                stylizedText =
                    getString("paid_storage_reminder_sub_title_stylized_text")
                stylizedTextStyle =
                    getString("paid_storage_reminder_sub_title_stylized_text_style")
            }
            // The footer and closeButton read the same eight suffixes as the parts above, and also
            // a stylized text click URL.
            config.footer.apply {
                visible = getBoolean("paid_storage_learn_more_visible")
                description = getString("paid_storage_learn_more_desc")
                size = getString("paid_storage_learn_more_size")
                color = getString("paid_storage_learn_more_color")
                style = getString("paid_storage_learn_more_style")
                alignment = getString("paid_storage_learn_more_alignment")
                stylizedText = getString("paid_storage_learn_more_stylized_text")
                stylizedTextStyle =
                    getString("paid_storage_learn_more_stylized_text_style")
                stylizedTextClickUrl =
                    getString("paid_storage_learn_more_stylized_text_click_url")
            }
            config.closeButton.apply {
                visible = getBoolean("paid_storage_coowner_learn_more_visible")
                description = getString("paid_storage_coowner_learn_more_desc")
                size = getString("paid_storage_coowner_learn_more_size")
                color = getString("paid_storage_coowner_learn_more_color")
                style = getString("paid_storage_coowner_learn_more_style")
                alignment = getString("paid_storage_coowner_learn_more_alignment")
                stylizedText =
                    getString("paid_storage_coowner_learn_more_stylized_text")
                stylizedTextStyle =
                    getString("paid_storage_coowner_learn_more_stylized_text_style")
                stylizedTextClickUrl =
                    getString("paid_storage_coowner_learn_more_stylized_text_click_url")
            }
        }
        // Runs on both branches, on the caller's thread, before this method returns. A listener
        // should not expect to be called later.
        callback.onResult(config)
    }
}
