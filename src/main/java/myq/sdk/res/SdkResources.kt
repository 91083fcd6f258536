/*
 * Exposes fixed singleton objects for integer resource ids whose real values come from a
 * ResourceEntry handed in at run time. The companion's install copies the entry's eight sets into
 * private lateinit fields. Each nested object reads its matching field once, on first use, into a
 * private delegate, and every member then forwards to that delegate. Because of that one-time
 * capture, install must run before any nested object is first touched. A later install only
 * reaches objects that have not been used yet, while callers always keep the same object
 * references.
 */
package myq.sdk.res

/**
 * Holds the resource ids supplied through [install]; each nested object forwards to the matching set.
 */
class SdkResources {
    /**
     * Implements Strings by forwarding every member to the installed Strings set, so the object
     * holds no ids of its own. Members stay functions or properties exactly as Strings declares
     * them. Adding an abstract member to Strings needs a matching forwarding override here, or
     * this object stops compiling.
     */
    object SdkStrings : Strings {
        /**
         * Evaluated once, when the JVM initializes this object on first access. If install has not
         * run, reading the lateinit field throws UninitializedPropertyAccessException and the
         * object's initialization fails. Later uses keep failing on the JVM even after install
         * runs.
         */
        private val delegate: Strings = sdkStrings

        /**
         * Each call goes to the delegate, so the result is whatever the installed set returns at
         * that moment. Only the delegate reference itself is fixed.
         */
        override fun accessAlways(): Int = delegate.accessAlways()
        override fun accessRecurring(): Int = delegate.accessRecurring()
        override fun accessTemporary(): Int = delegate.accessTemporary()
        override fun airplaneModeTitle(): Int = delegate.airplaneModeTitle()
        /**
         * A property with only a custom getter has no backing field, so, like the functions, it
         * reads through to the delegate on every access.
         */
        override val amazonKeyTitle: Int get() = delegate.amazonKeyTitle
        override fun bluetoothActiveRes(): Int = delegate.bluetoothActiveRes()
        override fun bluetoothCameraRes(): Int = delegate.bluetoothCameraRes()
        override fun bluetoothIdleRes(): Int = delegate.bluetoothIdleRes()
        override val cameraForOpenerTitle: Int get() = delegate.cameraForOpenerTitle
        override fun cameraNameRes(): Int = delegate.cameraNameRes()
        override val ceilingInstalledGdoTitle: Int get() = delegate.ceilingInstalledGdoTitle
        override val chubSmartHubTitle: Int get() = delegate.chubSmartHubTitle
        override val closedTextRes: Int get() = delegate.closedTextRes
        override val closeString: Int get() = delegate.closeString
        override fun commercialDoorOperatorRes(): Int = delegate.commercialDoorOperatorRes()
        override val commercialOperatorTitle: Int get() = delegate.commercialOperatorTitle
        override val countFormat: Int get() = delegate.countFormat
        override fun dateLabel(): Int = delegate.dateLabel()
        override fun dayRes(): Int = delegate.dayRes()
        override fun daysRes(): Int = delegate.daysRes()
        override val dayUnitPlural: Int get() = delegate.dayUnitPlural
        override val dayUnitSingular: Int get() = delegate.dayUnitSingular
        override val defaultDisplayName: Int get() = delegate.defaultDisplayName
        override val defaultInitialsName: Int get() = delegate.defaultInitialsName
        override fun defaultMenuItemTitle(): Int = delegate.defaultMenuItemTitle()
        override val defaultNameRes: Int get() = delegate.defaultNameRes
        override val deviceFormatRes: Int get() = delegate.deviceFormatRes
        override val doorSensorTitle: Int get() = delegate.doorSensorTitle
        override fun durationFormatRes(): Int = delegate.durationFormatRes()
        override fun emptyDetails(): Int = delegate.emptyDetails()
        override val falconGdoTitle: Int get() = delegate.falconGdoTitle
        override fun friday(): Int = delegate.friday()
        override val gateOperatorTitle: Int get() = delegate.gateOperatorTitle
        override val gatewayFormatRes: Int get() = delegate.gatewayFormatRes
        override val gatewaySuffixRes: Int get() = delegate.gatewaySuffixRes
        override val homeBridgeTitle: Int get() = delegate.homeBridgeTitle
        override fun hourRes(): Int = delegate.hourRes()
        override fun hoursRes(): Int = delegate.hoursRes()
        override val hourUnitPlural: Int get() = delegate.hourUnitPlural
        override val hourUnitSingular: Int get() = delegate.hourUnitSingular
        override val internetGatewayTitle: Int get() = delegate.internetGatewayTitle
        override val invitationCreatedRes: Int get() = delegate.invitationCreatedRes
        override val invitationDeletedRes: Int get() = delegate.invitationDeletedRes
        override val languageDutch: Int get() = delegate.languageDutch
        override val languageEnglish: Int get() = delegate.languageEnglish
        override val languageFrench: Int get() = delegate.languageFrench
        override val languageGerman: Int get() = delegate.languageGerman
        override val languageSpanish: Int get() = delegate.languageSpanish
        override val lightControlPlugTitle: Int get() = delegate.lightControlPlugTitle
        override val lightControlSwitchTitle: Int get() = delegate.lightControlSwitchTitle
        override val lockedString: Int get() = delegate.lockedString
        override val lockedTextRes: Int get() = delegate.lockedTextRes
        override fun minuteRes(): Int = delegate.minuteRes()
        override fun minutesRes(): Int = delegate.minutesRes()
        override val minuteUnitPlural: Int get() = delegate.minuteUnitPlural
        override val minuteUnitSingular: Int get() = delegate.minuteUnitSingular
        override fun monday(): Int = delegate.monday()
        override fun mutedRes(): Int = delegate.mutedRes()
        /**
         * Keeps the snake_case name because it overrides the member of that exact name in Strings;
         * renaming it breaks the override.
         */
        override val myq_owner_home: Int get() = delegate.myq_owner_home
        override fun namedDetails(): Int = delegate.namedDetails()
        override fun noNetworkMessage(): Int = delegate.noNetworkMessage()
        override fun noNetworkTitle(): Int = delegate.noNetworkTitle()
        override fun offlineRes(): Int = delegate.offlineRes()
        override val offTextRes: Int get() = delegate.offTextRes
        override fun ok(): Int = delegate.ok()
        override fun onlineRes(): Int = delegate.onlineRes()
        override val onTextRes: Int get() = delegate.onTextRes
        override val openString: Int get() = delegate.openString
        override val openTextRes: Int get() = delegate.openTextRes
        override val otherOpenersTitle: Int get() = delegate.otherOpenersTitle
        override fun pastDateLabel(): Int = delegate.pastDateLabel()
        override val pollIntervalRes: Int get() = delegate.pollIntervalRes
        override val remoteOpenerTitle: Int get() = delegate.remoteOpenerTitle
        override fun saturday(): Int = delegate.saturday()
        override val scheduleCreatedRes: Int get() = delegate.scheduleCreatedRes
        override val scheduleDeletedRes: Int get() = delegate.scheduleDeletedRes
        override val scheduleUpdatedRes: Int get() = delegate.scheduleUpdatedRes
        override fun secondRes(): Int = delegate.secondRes()
        override fun secondsRes(): Int = delegate.secondsRes()
        override val secondUnitPlural: Int get() = delegate.secondUnitPlural
        override val secondUnitSingular: Int get() = delegate.secondUnitSingular
        override val smartAccessAccessoriesTitle: Int get() = delegate.smartAccessAccessoriesTitle
        override val smartGarageCameraVideoTitle: Int get() = delegate.smartGarageCameraVideoTitle
        override val smartGarageHubTitle: Int get() = delegate.smartGarageHubTitle
        override val smartHubsTitle: Int get() = delegate.smartHubsTitle
        override val smartLocksTitle: Int get() = delegate.smartLocksTitle
        override val stoppedTextRes: Int get() = delegate.stoppedTextRes
        override fun sunday(): Int = delegate.sunday()
        override fun thursday(): Int = delegate.thursday()
        override val todayRes: Int get() = delegate.todayRes
        override fun tuesday(): Int = delegate.tuesday()
        override val turnOffString: Int get() = delegate.turnOffString
        override val turnOnString: Int get() = delegate.turnOnString
        override val unknownEventRes: Int get() = delegate.unknownEventRes
        override val unlockedTextRes: Int get() = delegate.unlockedTextRes
        override fun updatingRes(): Int = delegate.updatingRes()
        override val videoKeypadTitle: Int get() = delegate.videoKeypadTitle
        override val videoSolutionsTitle: Int get() = delegate.videoSolutionsTitle
        override val wallInstalledGdoTitle: Int get() = delegate.wallInstalledGdoTitle
        override fun wednesday(): Int = delegate.wednesday()
        override val wgdosTitle: Int get() = delegate.wgdosTitle
        /**
         * Last string forwarder; the set of overrides here has to match the Strings members one
         * for one.
         */
        override val yesterdayRes: Int get() = delegate.yesterdayRes
    }

    /**
     * Follows the same pattern for Layouts. Its delegate is whichever layouts set install stored
     * before this object was first used.
     */
    object SdkLayouts : Layouts {
        /**
         * Example: install(a), then SdkLayouts.toastLayout() returns a.layouts.toastLayout(). A
         * later install(b) still leaves this delegate on a.layouts, because the object is already
         * initialized.
         */
        private val delegate: Layouts = sdkLayouts

        override fun alternateFullScreenDialogLayout(): Int = delegate.alternateFullScreenDialogLayout()
        override val contentDialogLayout: Int get() = delegate.contentDialogLayout
        override fun dialogTitleLayout(): Int = delegate.dialogTitleLayout()
        override fun fullScreenDialogLayout(): Int = delegate.fullScreenDialogLayout()
        override val promoCodeRow: Int get() = delegate.promoCodeRow
        override fun toastLayout(): Int = delegate.toastLayout()
    }

    /**
     * Forwards Ids members to the set install took from the entry's id property, the only set
     * whose property name differs from its field name.
     */
    object SdkIds : Ids {
        private val delegate: Ids = sdkIds

        override fun alternateFullScreenDialogButton(): Int = delegate.alternateFullScreenDialogButton()
        override fun dialogTitleText(): Int = delegate.dialogTitleText()
        override fun fullScreenDialogButton(): Int = delegate.fullScreenDialogButton()
        override fun fullScreenDialogClose(): Int = delegate.fullScreenDialogClose()
        /**
         * promoCode and promoCodeTag are separate members of Ids, and each forwards to its own
         * delegate member; they are not derived from each other.
         */
        override val promoCode: Int get() = delegate.promoCode
        override val promoCodeTag: Int get() = delegate.promoCodeTag
        override fun toastContainer(): Int = delegate.toastContainer()
        override fun toastIcon(): Int = delegate.toastIcon()
        override fun toastText(): Int = delegate.toastText()
    }

    /**
     * Forwards the three theme ids of Styles unchanged. Touching this object before install fails
     * the same way as touching SdkStrings.
     */
    object SdkStyles : Styles {
        private val delegate: Styles = sdkStyles

        /**
         * Returns the installed set's value on each call; no default theme is chosen here if the
         * set returns something unexpected.
         */
        override fun alertDialogTheme(): Int = delegate.alertDialogTheme()
        override fun blockingLoadingDialogTheme(): Int = delegate.blockingLoadingDialogTheme()
        override fun loadingDialogTheme(): Int = delegate.loadingDialogTheme()
    }

    /**
     * Forwards every Drawables member with no state beyond the captured delegate. Adding a member
     * to Drawables therefore means adding one more forwarding override below.
     */
    object SdkDrawables : Drawables {
        private val delegate: Drawables = sdkDrawables

        override fun alarmDotComIcon(): Int = delegate.alarmDotComIcon()
        override fun alpineIcon(): Int = delegate.alpineIcon()
        override fun amazonIcon(): Int = delegate.amazonIcon()
        override val amazonKeyImage: Int get() = delegate.amazonKeyImage
        override fun bluetoothTypeRes(): Int = delegate.bluetoothTypeRes()
        override val cameraBasicTypeResId: Int get() = delegate.cameraBasicTypeResId
        override val cameraForOpenerImage: Int get() = delegate.cameraForOpenerImage
        override val cameraIcon: Int get() = delegate.cameraIcon
        override fun cameraIconRes(): Int = delegate.cameraIconRes()
        override val cameraTypeResId: Int get() = delegate.cameraTypeResId
        override fun clareControlsIcon(): Int = delegate.clareControlsIcon()
        override fun closedRes(): Int = delegate.closedRes()
        override fun closingRes(): Int = delegate.closingRes()
        override val commercialClosedIcon: Int get() = delegate.commercialClosedIcon
        override val commercialDoorTypeResId: Int get() = delegate.commercialDoorTypeResId
        override fun commercialIconRes(): Int = delegate.commercialIconRes()
        override fun commercialLegacyIconRes(): Int = delegate.commercialLegacyIconRes()
        override val commercialOpenIcon: Int get() = delegate.commercialOpenIcon
        override val commercialOperatorImage: Int get() = delegate.commercialOperatorImage
        override val defaultIcon: Int get() = delegate.defaultIcon
        override fun defaultRes(): Int = delegate.defaultRes()
        override val doorClosedIcon: Int get() = delegate.doorClosedIcon
        override val doorOpenIcon: Int get() = delegate.doorOpenIcon
        override val doorSensorImage: Int get() = delegate.doorSensorImage
        override fun eveForTeslaIcon(): Int = delegate.eveForTeslaIcon()
        override val falconGdoImage: Int get() = delegate.falconGdoImage
        override val garageDoorTypeResId: Int get() = delegate.garageDoorTypeResId
        override val gateClosedIcon: Int get() = delegate.gateClosedIcon
        override val gateOpenIcon: Int get() = delegate.gateOpenIcon
        override val gateOperatorImage: Int get() = delegate.gateOperatorImage
        override val gateTypeResId: Int get() = delegate.gateTypeResId
        override val gatewayIcon: Int get() = delegate.gatewayIcon
        override fun googleIcon(): Int = delegate.googleIcon()
        override val hawkEyeOrFalconTypeResId: Int get() = delegate.hawkEyeOrFalconTypeResId
        override val homeBridgeImage: Int get() = delegate.homeBridgeImage
        override fun iftttIcon(): Int = delegate.iftttIcon()
        override val internetGatewayImage: Int get() = delegate.internetGatewayImage
        override val invitationDeletedIcon: Int get() = delegate.invitationDeletedIcon
        override val invitationIcon: Int get() = delegate.invitationIcon
        override val lampOffIcon: Int get() = delegate.lampOffIcon
        override val lampOnIcon: Int get() = delegate.lampOnIcon
        override val lampTypeResId: Int get() = delegate.lampTypeResId
        override fun landscapeMicButton(): Int = delegate.landscapeMicButton()
        override val lightControlPlugImage: Int get() = delegate.lightControlPlugImage
        override val lightControlSwitchImage: Int get() = delegate.lightControlSwitchImage
        override val lockedIcon: Int get() = delegate.lockedIcon
        override val lockTypeResId: Int get() = delegate.lockTypeResId
        override fun mitsubishiIcon(): Int = delegate.mitsubishiIcon()
        override fun offlineLabelResId(): Int = delegate.offlineLabelResId()
        override fun onlineLabelResId(): Int = delegate.onlineLabelResId()
        override fun openingRes(): Int = delegate.openingRes()
        override fun openRes(): Int = delegate.openRes()
        /**
         * Forwarded like the rest; this object adds no fallback or substitution between icon
         * variants.
         */
        override fun progressIndeterminate(): Int = delegate.progressIndeterminate()
        override val remoteOpenerImage: Int get() = delegate.remoteOpenerImage
        override fun resideoIcon(): Int = delegate.resideoIcon()
        override fun ringIcon(): Int = delegate.ringIcon()
        override val sceneIcon: Int get() = delegate.sceneIcon
        override val scheduleCreatedIcon: Int get() = delegate.scheduleCreatedIcon
        override val scheduleDeletedIcon: Int get() = delegate.scheduleDeletedIcon
        override val scheduleUpdatedIcon: Int get() = delegate.scheduleUpdatedIcon
        override val smartGarageHubImage: Int get() = delegate.smartGarageHubImage
        override val smartHubsImage: Int get() = delegate.smartHubsImage
        override val smartLocksImage: Int get() = delegate.smartLocksImage
        override fun stoppedRes(): Int = delegate.stoppedRes()
        override fun tendIcon(): Int = delegate.tendIcon()
        override fun toastNegativeBackground(): Int = delegate.toastNegativeBackground()
        override fun toastNegativeIcon(): Int = delegate.toastNegativeIcon()
        override val unlockedIcon: Int get() = delegate.unlockedIcon
        override val videoImage: Int get() = delegate.videoImage
        override val videoKeypadImage: Int get() = delegate.videoKeypadImage
        override fun vivintIcon(): Int = delegate.vivintIcon()
        override val vkpCameraTypeResId: Int get() = delegate.vkpCameraTypeResId
        override val wallInstalledGdoImage: Int get() = delegate.wallInstalledGdoImage
        override fun walmartIcon(): Int = delegate.walmartIcon()
        override fun xfinityHomeIcon(): Int = delegate.xfinityHomeIcon()
    }

    /**
     * A single-member set still goes through the same first-use capture. So SdkColors depends on
     * install having run, exactly as the larger objects do.
     */
    object SdkColors : Colors {
        private val delegate: Colors = sdkColors

        override fun toastNegativeTextColor(): Int = delegate.toastNegativeTextColor()
    }

    /**
     * Forwards the one Dimens member. The returned Int is passed through as the installed set
     * gives it, with no conversion.
     */
    object SdkDimens : Dimens {
        private val delegate: Dimens = sdkDimens

        override fun toastBottomOffset(): Int = delegate.toastBottomOffset()
    }

    /**
     * Forwards the one Xmls member, keeping its name xmlA as Xmls declares it.
     */
    object SdkXmls : Xmls {
        private val delegate: Xmls = sdkXmls

        override fun xmlA(): Int = delegate.xmlA()
    }

    /**
     * Stores the installed sets. They are private, so install is the only writer and the nested
     * objects in this class are the only readers.
     */
    companion object {
        /**
         * lateinit keeps these fields non-null without a placeholder value. The cost is that
         * reading one before install assigns it throws instead of returning a default.
         */
        private lateinit var sdkStrings: Strings
        private lateinit var sdkLayouts: Layouts
        private lateinit var sdkIds: Ids
        private lateinit var sdkStyles: Styles
        private lateinit var sdkDrawables: Drawables
        private lateinit var sdkColors: Colors
        private lateinit var sdkDimens: Dimens
        private lateinit var sdkXmls: Xmls

        /**
         * Copies all eight sets out of res and does no check that it runs only once. A repeated
         * call overwrites every field, but nested objects that have already captured their
         * delegate keep the old set. Only objects first touched after that call see the new one.
         */
        fun install(res: ResourceEntry) {
            // No nested object reads these fields until it is first accessed. Assigning them here,
            // before any such access, is what makes those first reads succeed.
            sdkStrings = res.strings
            sdkLayouts = res.layouts
            // The entry names this set id while the field is sdkIds. This mapping is the one to
            // watch when the entry's properties change.
            sdkIds = res.id
            sdkStyles = res.styles
            sdkDrawables = res.drawables
            sdkColors = res.colors
            sdkDimens = res.dimens
            // After this last assignment all eight fields are set, so any nested object may be
            // touched from here on without hitting an uninitialized field.
            sdkXmls = res.xmls
        }
    }
}
