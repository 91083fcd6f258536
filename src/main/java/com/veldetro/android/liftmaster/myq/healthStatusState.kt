package com.veldetro.android.liftmaster.myq

import myq.sdk.res.Strings
import myq.sdk.res.Layouts
import myq.sdk.res.Ids
import myq.sdk.res.Styles
import myq.sdk.res.Drawables
import myq.sdk.res.Colors
import myq.sdk.res.Dimens
import myq.sdk.res.Xmls
import myq.sdk.res.ResourceEntry

/**
 * The app's resources as the SDK reads them (AppConfig hands this entry to
 * myq.sdk.common.AppConfig.initialize): each member returns the app's R id its name says.
 */
class healthStatusState : ResourceEntry {

    override val strings: Strings = object : Strings {
        override fun accessAlways(): Int = R.string.app_account_access_always
        override fun accessRecurring(): Int = R.string.access_recurring
        override fun accessTemporary(): Int = R.string.access_temporary
        override fun airplaneModeTitle(): Int = R.string.airplane_mode_title
        override val amazonKeyTitle: Int = R.string.amazon_key
        override fun bluetoothActiveRes(): Int = R.string.bluetooth_active
        override fun bluetoothCameraRes(): Int = R.string.bluetooth_camera
        override fun bluetoothIdleRes(): Int = R.string.bluetooth_idle
        override val cameraForOpenerTitle: Int = R.string.camera_for_opener_title
        override fun cameraNameRes(): Int = R.string.Camera
        override val ceilingInstalledGdoTitle: Int = R.string.ceiling_installed_gdo_title
        override val chubSmartHubTitle: Int = R.string.chub_smart_hub_title
        override val closedTextRes: Int = R.string.closed
        override val closeString: Int = R.string.close
        override fun commercialDoorOperatorRes(): Int = R.string.commercial_door_operator
        override val commercialOperatorTitle: Int = R.string.commercial_operator_title
        override val countFormat: Int = R.string.count_format
        override fun dateLabel(): Int = R.string.date_label
        override fun dayRes(): Int = R.string.Day
        override fun daysRes(): Int = R.string.Days
        override val dayUnitPlural: Int = R.string.Days
        override val dayUnitSingular: Int = R.string.Day
        override val defaultDisplayName: Int = R.string.default_display_name
        override val defaultInitialsName: Int = R.string.default_initials_name
        override fun defaultMenuItemTitle(): Int = R.string.default_menu_item_title
        override val defaultNameRes: Int = R.string.default_device_name
        override val deviceFormatRes: Int = R.string.device_event_format
        override val doorSensorTitle: Int = R.string.door_sensor
        override fun durationFormatRes(): Int = R.string.duration_format
        override fun emptyDetails(): Int = R.string.guest_details_empty
        override val falconGdoTitle: Int = R.string.falcon_gdo_title
        override fun friday(): Int = R.string.friday
        override val gateOperatorTitle: Int = R.string.GateOperator
        override val gatewayFormatRes: Int = R.string.gateway_event_format
        override val gatewaySuffixRes: Int = R.string.gateway_event_suffix
        override val homeBridgeTitle: Int = R.string.home_bridge
        override fun hourRes(): Int = R.string.Hour
        override fun hoursRes(): Int = R.string.Hours
        override val hourUnitPlural: Int = R.string.Hours
        override val hourUnitSingular: Int = R.string.Hour
        override val internetGatewayTitle: Int = R.string.InternetGateway
        override val invitationCreatedRes: Int = R.string.invitation_event_created
        override val invitationDeletedRes: Int = R.string.invitation_event_deleted
        override val languageDutch: Int = R.string.app_account_language_nl
        override val languageEnglish: Int = R.string.app_account_language_en
        override val languageFrench: Int = R.string.app_account_language_fr
        override val languageGerman: Int = R.string.app_account_language_de
        override val languageSpanish: Int = R.string.app_account_language_es
        override val lightControlPlugTitle: Int = R.string.light_control_plug_title
        override val lightControlSwitchTitle: Int = R.string.light_control_switch_title
        override val lockedString: Int = R.string.Locked
        override val lockedTextRes: Int = R.string.Locked
        override fun minuteRes(): Int = R.string.Minute
        override fun minutesRes(): Int = R.string.Minutes
        override val minuteUnitPlural: Int = R.string.Minutes
        override val minuteUnitSingular: Int = R.string.Minute
        override fun monday(): Int = R.string.monday
        override fun mutedRes(): Int = R.string.muted
        override val myq_owner_home: Int = R.string.myq_owner_home
        override fun namedDetails(): Int = R.string.guest_details_named
        override fun noNetworkMessage(): Int = R.string.NoNetworkError
        override fun noNetworkTitle(): Int = R.string.network_error_title
        override fun offlineRes(): Int = R.string.offline
        override val offTextRes: Int = R.string.off
        override fun ok(): Int = R.string.OK
        override fun onlineRes(): Int = R.string.Online
        override val onTextRes: Int = R.string.on
        override val openString: Int = R.string.open
        override val openTextRes: Int = R.string.open
        override val otherOpenersTitle: Int = R.string.other_openers_title
        override fun pastDateLabel(): Int = R.string.past_date_label
        override val pollIntervalRes: Int = R.string.state_unknown
        override val remoteOpenerTitle: Int = R.string.remote_opener_title
        override fun saturday(): Int = R.string.saturday
        override val scheduleCreatedRes: Int = R.string.schedule_event_created
        override val scheduleDeletedRes: Int = R.string.schedule_event_deleted
        override val scheduleUpdatedRes: Int = R.string.schedule_event_updated
        override fun secondRes(): Int = R.string.Second
        override fun secondsRes(): Int = R.string.Seconds
        override val secondUnitPlural: Int = R.string.Seconds
        override val secondUnitSingular: Int = R.string.Second
        override val smartAccessAccessoriesTitle: Int = R.string.smart_access_accessories_title
        override val smartGarageCameraVideoTitle: Int = R.string.smart_garage_camera_video_title
        override val smartGarageHubTitle: Int = R.string.smart_garage_hub
        override val smartHubsTitle: Int = R.string.smart_hubs_title
        override val smartLocksTitle: Int = R.string.smart_locks_title
        override val stoppedTextRes: Int = R.string.stopped
        override fun sunday(): Int = R.string.sunday
        override fun thursday(): Int = R.string.thursday
        override val todayRes: Int = R.string.Today
        override fun tuesday(): Int = R.string.tuesday
        override val turnOffString: Int = R.string.turn_off
        override val turnOnString: Int = R.string.turn_on
        override val unknownEventRes: Int = R.string.unknown_event
        override val unlockedTextRes: Int = R.string.Unlocked
        override fun updatingRes(): Int = R.string.updating
        override val videoKeypadTitle: Int = R.string.video_keypad
        override val videoSolutionsTitle: Int = R.string.video_solutions_title
        override val wallInstalledGdoTitle: Int = R.string.wall_installed_gdo_title
        override fun wednesday(): Int = R.string.wednesday
        override val wgdosTitle: Int = R.string.wgdos_title
        override val yesterdayRes: Int = R.string.Yesterday
    }

    override val layouts: Layouts = object : Layouts {
        override fun alternateFullScreenDialogLayout(): Int = R.layout.sdk_alternate_full_screen_dialog
        override val contentDialogLayout: Int = R.layout.sdk_content_dialog
        override fun dialogTitleLayout(): Int = R.layout.sdk_dialog_title
        override fun fullScreenDialogLayout(): Int = R.layout.sdk_full_screen_dialog
        override val promoCodeRow: Int = R.layout.sdk_promo_code_row
        override fun toastLayout(): Int = R.layout.sdk_toast
    }

    override val id: Ids = object : Ids {
        override fun alternateFullScreenDialogButton(): Int = R.id.alternate_full_screen_dialog_button
        override fun dialogTitleText(): Int = R.id.dialog_title_text
        override fun fullScreenDialogButton(): Int = R.id.full_screen_dialog_button
        override fun fullScreenDialogClose(): Int = R.id.full_screen_dialog_close
        override val promoCode: Int = R.id.promo_code
        override val promoCodeTag: Int = R.id.promo_code_tag
        override fun toastContainer(): Int = R.id.toast_container
        override fun toastIcon(): Int = R.id.toast_icon
        override fun toastText(): Int = R.id.toast_text
    }

    override val styles: Styles = object : Styles {
        override fun alertDialogTheme(): Int = R.style.ThemeOverlay_MyQ_MaterialAlertDialog
        override fun blockingLoadingDialogTheme(): Int = R.style.BlockingLoadingDialogTheme
        override fun loadingDialogTheme(): Int = R.style.LoadingDialogTheme
    }

    override val drawables: Drawables = object : Drawables {
        override fun alarmDotComIcon(): Int = R.drawable.partner_alarm_com
        override fun alpineIcon(): Int = R.drawable.partner_alpine
        override fun amazonIcon(): Int = R.drawable.partner_amazon
        override val amazonKeyImage: Int = R.drawable.ic_key_delivery
        override fun bluetoothTypeRes(): Int = R.drawable.ic_bluetooth
        override val cameraBasicTypeResId: Int = R.drawable.camera
        override val cameraForOpenerImage: Int = R.drawable.gdo_with_camera
        override val cameraIcon: Int = R.drawable.ic_camera
        override fun cameraIconRes(): Int = R.drawable.ic_camera
        override val cameraTypeResId: Int = R.drawable.camera
        override fun clareControlsIcon(): Int = R.drawable.partner_clare_controls
        override fun closedRes(): Int = R.drawable.garage_door_closed
        override fun closingRes(): Int = R.drawable.garage_door_closing
        override val commercialClosedIcon: Int = R.drawable.ic_door_closed
        override val commercialDoorTypeResId: Int = R.drawable.ic_icon_cdo
        override fun commercialIconRes(): Int = R.drawable.ic_icon_cdo_material
        override fun commercialLegacyIconRes(): Int = R.drawable.ic_icon_cdo
        override val commercialOpenIcon: Int = R.drawable.ic_door_open
        override val commercialOperatorImage: Int = R.drawable.ic_icon_cdo
        override val defaultIcon: Int = R.drawable.gdo_unknown
        override fun defaultRes(): Int = R.drawable.garage_door_unknown
        override val doorClosedIcon: Int = R.drawable.ic_door_closed
        override val doorOpenIcon: Int = R.drawable.ic_door_open
        override val doorSensorImage: Int = R.drawable.pull_tab_sensor
        override fun eveForTeslaIcon(): Int = R.drawable.partner_eve_for_tesla
        override val falconGdoImage: Int = R.drawable.gdo_with_camera
        override val garageDoorTypeResId: Int = R.drawable.ic_icon_garage_door
        override val gateClosedIcon: Int = R.drawable.gate_closed
        override val gateOpenIcon: Int = R.drawable.gate_open
        override val gateOperatorImage: Int = R.drawable.learnimage_gates
        override val gateTypeResId: Int = R.drawable.ic_icon_gate_material
        override val gatewayIcon: Int = R.drawable.internet_gateway_front
        override fun googleIcon(): Int = R.drawable.partner_google
        override val hawkEyeOrFalconTypeResId: Int = R.drawable.gdo_with_camera
        override val homeBridgeImage: Int = R.drawable.home_bridge_lm
        override fun iftttIcon(): Int = R.drawable.partner_ifttt
        override val internetGatewayImage: Int = R.drawable.internet_gateway_front
        override val invitationDeletedIcon: Int = R.drawable.ic_red_x
        override val invitationIcon: Int = R.drawable.ic_icon_user_material
        override val lampOffIcon: Int = R.drawable.lamp_off
        override val lampOnIcon: Int = R.drawable.lamp_on
        override val lampTypeResId: Int = R.drawable.ic_icon_light_material
        override fun landscapeMicButton(): Int = R.drawable.ic_mic_on
        override val lightControlPlugImage: Int = R.drawable.learnimage_lights
        override val lightControlSwitchImage: Int = R.drawable.learnimage_ledlight
        override val lockedIcon: Int = R.drawable.ic_lock_locked
        override val lockTypeResId: Int = R.drawable.ic_icon_lock_material
        override fun mitsubishiIcon(): Int = R.drawable.partner_mitsubishi
        override fun offlineLabelResId(): Int = R.drawable.live_dot_gray
        override fun onlineLabelResId(): Int = R.drawable.live_dot_red
        override fun openingRes(): Int = R.drawable.garage_door_opening
        override fun openRes(): Int = R.drawable.garage_door_open
        override fun progressIndeterminate(): Int = R.drawable.progress_indeterminate
        override val remoteOpenerImage: Int = R.drawable.remote_universal
        override fun resideoIcon(): Int = R.drawable.partner_resideo
        override fun ringIcon(): Int = R.drawable.partner_ring
        override val sceneIcon: Int = R.drawable.ic_cycles
        override val scheduleCreatedIcon: Int = R.drawable.ic_green_check
        override val scheduleDeletedIcon: Int = R.drawable.ic_red_x
        override val scheduleUpdatedIcon: Int = R.drawable.ic_cycles
        override val smartGarageHubImage: Int = R.drawable.smart_hub_icon
        override val smartHubsImage: Int = R.drawable.chub_small
        override val smartLocksImage: Int = R.drawable.multibrand_locks
        override fun stoppedRes(): Int = R.drawable.garage_door_stopped
        override fun tendIcon(): Int = R.drawable.partner_tend
        override fun toastNegativeBackground(): Int = R.drawable.toast_negative_background
        override fun toastNegativeIcon(): Int = R.drawable.ic_toast_negative
        override val unlockedIcon: Int = R.drawable.ic_lock_unlocked
        override val videoImage: Int = R.drawable.outdoor_camera_big
        override val videoKeypadImage: Int = R.drawable.video_keypad_icon
        override fun vivintIcon(): Int = R.drawable.partner_vivint
        override val vkpCameraTypeResId: Int = R.drawable.ic_vkp_camera
        override val wallInstalledGdoImage: Int = R.drawable.wgdo_phoenix
        override fun walmartIcon(): Int = R.drawable.partner_walmart
        override fun xfinityHomeIcon(): Int = R.drawable.partner_xfinity_home
    }

    override val colors: Colors = object : Colors {
        override fun toastNegativeTextColor(): Int = R.color.toast_negative_text
    }

    override val dimens: Dimens = object : Dimens {
        override fun toastBottomOffset(): Int = R.dimen.toast_bottom_offset
    }

    override val xmls: Xmls = object : Xmls {
        override fun xmlA(): Int = R.xml.image_share_filepaths
    }
}
