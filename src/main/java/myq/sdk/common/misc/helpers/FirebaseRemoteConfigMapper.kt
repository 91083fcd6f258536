/*
 * Extension functions read fixed sets of keys from a FirebaseRemoteConfig and pass the raw values
 * to the create factories of the exit popup, reminder popup, fullscreen promo and setup success
 * models. Each call reads the config as it stands at that moment and builds new objects, with
 * nothing cached between calls. Numbered keys are built by giving RemoteConfigHelper.formatIndexed
 * a %s pattern and an index. Any null result comes only from the create factories, because each
 * function returns what its factory gives.
 */
package myq.sdk.common.misc.helpers

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import myq.sdk.data.model.firebase_remote_config.KeyExitModel
import myq.sdk.data.model.firebase_remote_config.KeyReminderModel
import myq.sdk.data.model.firebase_remote_config.PromoFullscreenModelV4
import myq.sdk.data.model.firebase_remote_config.RemoteConfigItem
import myq.sdk.data.model.firebase_remote_config.RemoteConfigSettings
import myq.sdk.data.model.firebase_remote_config.KeySetupSuccessModel

// Maps a Firebase config object into SDK specific models and values.

fun FirebaseRemoteConfig.parseExitPopup(): KeyExitModel? = KeyExitModel.create(
        keyExitPopUpEnable = getBoolean("key_exit_popup_enable"),
        keyExitPopUpTitle = getString("key_exit_popup_title"),
        keyExitPopUpMessage = getString("key_exit_popup_message"),
        keyExitPopUpExit = getString("key_exit_popup_exit"),
        keyExitPopUpContinue = getString("key_exit_popup_continue")
)

/**
 * Builds one header item, a media string, four numbered prompt items, a terms item and a CTA
 * settings object, then lets PromoFullscreenModelV4.create decide the result. In the call to
 * create, ctaButton comes before termsText.
 */
fun FirebaseRemoteConfig.parseAmazonSetupV4(): PromoFullscreenModelV4? {
    val isEnabled = getBoolean("amzpsv4_enable")
    val header = RemoteConfigItem().apply {
        visible = getBoolean("amzpsv4_header_visible")
        description = getString("amzpsv4_header_desc")
    }
    val media = getString("amzpsv4_media")
    // The capacity matches the loop. i runs from 1 to 4, so list positions 0 to 3 hold prompts 1
    // to 4.
    val textList = ArrayList<RemoteConfigItem>(4)
    for (i in 1..4) {
        // Each item is filled inside apply before also adds it, so the list never holds an item
        // that is only partly set.
        RemoteConfigItem().apply {
            visible = getBoolean(RemoteConfigHelper.formatIndexed("amzpsv4_prompt%s_visible", i))
            description = getString(RemoteConfigHelper.formatIndexed("amzpsv4_prompt%s_desc", i))
            style = getString(RemoteConfigHelper.formatIndexed("amzpsv4_prompt%s_style", i))
            stylizedText = getString(RemoteConfigHelper.formatIndexed("amzpsv4_prompt%s_stylized_text", i))
            stylizedTextStyle = getString(RemoteConfigHelper.formatIndexed("amzpsv4_prompt%s_stylized_text_style", i))
        }.also { textList.add(it) }
    }
    val termsText = RemoteConfigItem().apply {
        visible = getBoolean("amzpsv4_tandc_visible")
        description = getString("amzpsv4_tandc_desc")
        style = getString("amzpsv4_tandc_style")
        stylizedText = getString("amzpsv4_tandc_stylized_text")
        stylizedTextStyle = getString("amzpsv4_tandc_stylized_text_style")
        stylizedTextClickUrl = getString("amzpsv4_tandc_stylized_text_click_url")
    }
    // The CTA is carried in a RemoteConfigSettings object. Its enabled flag takes the visible key
    // and its userId field takes the CTA text, so code reading this model must look in userId for
    // the button text.
    val ctaButton = RemoteConfigSettings().apply {
        enabled = getBoolean("amzpsv4_cta_visible")
        userId = getString("amzpsv4_cta_text_desc")
    }
    return PromoFullscreenModelV4.create(
        isEnabled,
        header,
        media,
        ctaButton,
        termsText,
        textList
    )
}

/**
 * The two button texts are read from the _exit and _continue keys, the same key suffixes the exit
 * popup uses for its two buttons.
 */
fun FirebaseRemoteConfig.parseReminderPopup(): KeyReminderModel? = KeyReminderModel.create(
        keyReminderPopUpEnable = getBoolean("key_reminder_popup_enable"),
        keyReminderPopUpTitle = getString("key_reminder_popup_title"),
        keyReminderPopUpMessage = getString("key_reminder_popup_message"),
        keyReminderPopUpExit = getString("key_reminder_popup_exit"),
        keyReminderPopUpContinue = getString("key_reminder_popup_continue")
)

/**
 * Reads the flag, the media and the CTA text directly, then builds two headers and three texts
 * through helpers that share one key layout per item. header1 and header2 are passed to create on
 * their own. The texts go as one list in index order 1 to 3.
 */
fun FirebaseRemoteConfig.parseSetupSuccessV2(): KeySetupSuccessModel? {
    val visible = getBoolean("key_setup_success_v2_enable")
    val media = getString("key_setup_success_v2_media")
    val ctaText = getString("key_setup_success_v2_cta_text_desc")
    val header1 = parseSetupSuccessHeader(this, 1)
    val header2 = parseSetupSuccessHeader(this, 2)
    val textList = ArrayList<RemoteConfigItem>(3).also {
        for (i in 1..3) {
            it.add(parseSetupSuccessText(this, i))
        }
    }
    return KeySetupSuccessModel.create(
            visible,
            media,
            ctaText,
            header1,
            header2,
            textList
    )
}

/**
 * Both item helpers read the same nine suffixes: visible, desc, size, color, style, alignment,
 * stylized text, stylized text style and click URL. Only the key stem differs, header here and
 * text in parseSetupSuccessText. Changing a suffix in only one helper makes headers and texts read
 * different layouts.
 */
private fun parseSetupSuccessHeader(firebaseRemoteConfig: FirebaseRemoteConfig, value: Int): RemoteConfigItem {
    return RemoteConfigItem().apply {
        visible = getFormattedBoolean(firebaseRemoteConfig, "key_setup_success_v2_header%s_visible", value)
        description = getFormattedString(firebaseRemoteConfig, "key_setup_success_v2_header%s_desc", value)
        size = getFormattedString(firebaseRemoteConfig, "key_setup_success_v2_header%s_size", value)
        color = getFormattedString(firebaseRemoteConfig, "key_setup_success_v2_header%s_color", value)
        style = getFormattedString(firebaseRemoteConfig, "key_setup_success_v2_header%s_style", value)
        alignment = getFormattedString(firebaseRemoteConfig, "key_setup_success_v2_header%s_alignment", value)
        stylizedText = getFormattedString(firebaseRemoteConfig, "key_setup_success_v2_header%s_stylized_text", value)
        stylizedTextStyle = getFormattedString(firebaseRemoteConfig, "key_setup_success_v2_header%s_stylized_text_style", value)
        stylizedTextClickUrl = getFormattedString(firebaseRemoteConfig, "key_setup_success_v2_header%s_stylized_text_click_url", value)
    }
}

private fun parseSetupSuccessText(firebaseRemoteConfig: FirebaseRemoteConfig, value: Int): RemoteConfigItem {
    return RemoteConfigItem().apply {
        visible = getFormattedBoolean(firebaseRemoteConfig, "key_setup_success_v2_text%s_visible", value)
        description = getFormattedString(firebaseRemoteConfig, "key_setup_success_v2_text%s_desc", value)
        size = getFormattedString(firebaseRemoteConfig, "key_setup_success_v2_text%s_size", value)
        color = getFormattedString(firebaseRemoteConfig, "key_setup_success_v2_text%s_color", value)
        style = getFormattedString(firebaseRemoteConfig, "key_setup_success_v2_text%s_style", value)
        alignment = getFormattedString(firebaseRemoteConfig, "key_setup_success_v2_text%s_alignment", value)
        stylizedText = getFormattedString(firebaseRemoteConfig, "key_setup_success_v2_text%s_stylized_text", value)
        stylizedTextStyle = getFormattedString(firebaseRemoteConfig, "key_setup_success_v2_text%s_stylized_text_style", value)
        stylizedTextClickUrl = getFormattedString(firebaseRemoteConfig, "key_setup_success_v2_text%s_stylized_text_click_url", value)
    }
}

/**
 * These two wrappers let each field line pass a pattern and an index instead of formatting the key
 * itself. A key with no value and no default gives the library's static default for its type.
 */
private fun getFormattedBoolean(firebaseRemoteConfig: FirebaseRemoteConfig, key: String, value: Int): Boolean =
        firebaseRemoteConfig.getBoolean(RemoteConfigHelper.formatIndexed(key, value))

private fun getFormattedString(firebaseRemoteConfig: FirebaseRemoteConfig, key: String, value: Int): String =
        firebaseRemoteConfig.getString(RemoteConfigHelper.formatIndexed(key, value))
