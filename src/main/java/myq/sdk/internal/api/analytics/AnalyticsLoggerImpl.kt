/*
 * Turns typed analytics calls into an event name plus a Bundle and hands both to fAnalytics, a
 * veldetro AnalyticsTracker. Most methods start from eventBundle(), a copy of the optional
 * defaultBundle, and fill in keys from enum values. Some then call fAnalytics.logEvent themselves,
 * and others go through logItemEvent, which adds ITEM_CATEGORY and ITEM_NAME and then merges
 * extras. Methods that build their Bundle with bundleOf pass it through logEventWithBundle
 * unchanged, so defaultBundle keys never reach those events. Overloads chain in a fixed order:
 * logDeviceEvent(Boolean) calls logDeviceEvent(Int), which calls logEventWithExtras, which calls
 * logItemEvent.
 */
package myq.sdk.internal.api.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.core.os.bundleOf
import com.veldetro.utility.analytics.EventAllowlist
import myq.sdk.common.misc.MyQTools
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsEvent
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsParam
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsParameter
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.data.model.analytics.AnalyticsEvents.ConsentType
import myq.sdk.data.model.analytics.AnalyticsEvents.DeepLinkType
import myq.sdk.data.model.analytics.AnalyticsEvents.DeviceState
import myq.sdk.data.model.analytics.AnalyticsEvents.DeviceType
import myq.sdk.data.model.analytics.AnalyticsEvents.ProductEvent
import myq.sdk.data.model.analytics.AnalyticsEvents.ProductResult
import java.util.Locale

/**
 * Default arguments are evaluated left to right, so the default fAnalytics is built from the
 * context argument. That default is the shared getInstance tracker, with an EventAllowlist whose
 * allowedEvents comes from AnalyticsEvents.allowedEvents(). Passing fAnalytics or defaultBundle
 * replaces these defaults for this instance only.
 */
class AnalyticsLoggerImpl(
    private val context: Context = MyQTools.application,
    private var fAnalytics: com.veldetro.utility.analytics.AnalyticsTracker = com.veldetro.utility.analytics.AnalyticsTracker.getInstance(
        context,
        EventAllowlist().apply { allowedEvents = AnalyticsEvents.allowedEvents() }
    ),
    private var defaultBundle: Bundle? = null,
) : AnalyticsTracker {

    // Holds the last screenName passed to logActivityScreen, which is the only place it is
    // assigned; it stays null until then and can be set back to null.
    private var currentScreen: String? = null
    // When defaultBundle is set, this returns a copy of it, so keys put for one event are not
    // present for later events. When it is null, each call gets a fresh empty Bundle.
    private fun eventBundle(): Bundle {
        return defaultBundle?.let { Bundle(it) } ?: Bundle()
    }

    // Converts milliseconds to seconds with two decimals, e.g. 1234 gives "1.23" and 5 gives
    // "0.01". Locale.US is passed, so the decimal separator is always a dot.
    private fun formatSeconds(ms: Long): String =
        String.format(Locale.US, "%.2f", ms / 1000.0)

    // Shared path for the item-style events, which use the "select_content" or "view_item" event
    // names. Category and item name are put first and extras are merged after them with putAll. An
    // extras Bundle that holds ITEM_CATEGORY or ITEM_NAME therefore overwrites the values passed
    // as arguments.
    private fun logItemEvent(
        event: String,
        category: AnalyticsCategory,
        itemName: AnalyticsAction,
        extras: Bundle? = null
    ) {
        val bundle = eventBundle().apply {
            putString(AnalyticsParam.ITEM_CATEGORY.value, category.value)
            putString(AnalyticsParam.ITEM_NAME.value, itemName.value)
            extras?.let { putAll(it) }
        }
        fAnalytics.logEvent(event, bundle)
    }

    // The screen is stored locally before it is forwarded, so currentScreen is updated even if the
    // tracker call throws.
    override fun logActivityScreen(activity: Activity, screenName: String?, className: String?) {
        currentScreen = screenName
        fAnalytics.setCurrentScreen(activity, screenName, className)
    }

    override fun logCreatePinSuccess(groupId: String?) {
        // Built with bundleOf, so nothing from defaultBundle is included. A null groupId is
        // stored as a null value under MYQ_GROUP_ID rather than being left out.
        logEventWithBundle(
            AnalyticsEvent.VIDEO_KEYPAD_SETUP,
            bundleOf(
                AnalyticsParam.NAME.value to AnalyticsAction.CREATE_PIN_SUCCESS.value,
                AnalyticsParam.MYQ_GROUP_ID.value to groupId
            )
        )
    }

    // Unlike logItemEvent, the item name here is a free string, and the group ID is always
    // written, even when it is empty.
    override fun logAction(category: AnalyticsCategory, cardName: String, groupID: String) {
        val bundle = eventBundle().apply {
            putString(AnalyticsParam.ITEM_CATEGORY.value, category.value)
            putString(AnalyticsParam.ITEM_NAME.value, cardName)
            putString(AnalyticsParam.MYQ_GROUP_ID.value, groupID)
        }
        fAnalytics.logEvent("select_content", bundle)
    }

    // The category is fixed to HOME_SCREEN_CHIP and the event is "view_item". logCategory writes
    // the same two keys but takes the category from the caller and sends "select_content".
    override fun logSelectContent(chipType: String) {
        val bundle = eventBundle().apply {
            putString(AnalyticsParam.ITEM_CATEGORY.value, AnalyticsCategory.HOME_SCREEN_CHIP.value)
            putString(AnalyticsParam.ITEM_NAME.value, chipType)
        }
        fAnalytics.logEvent("view_item", bundle)
    }

    override fun logDeviceEvent(
        category: AnalyticsCategory,
        itemName: AnalyticsAction,
        hasDetails: Boolean
    ) {
        // The flag becomes the VALUE number, so true logs 1 and false logs 0.
        logDeviceEvent(category, itemName, count = if (hasDetails) 1 else 0)
    }

    // Same event and NAME key as logCreatePinSuccess, plus a FIREBASE_SCREEN entry. A null groupId
    // is kept as a null value.
    override fun logCreatePinLaunched(groupId: String?) {
        logEventWithBundle(
            AnalyticsEvent.VIDEO_KEYPAD_SETUP,
            bundleOf(
                AnalyticsParam.NAME.value to AnalyticsAction.VKP_SETUP_CREATE_PIN_LAUNCHED.value,
                AnalyticsParam.FIREBASE_SCREEN.value to AnalyticsScreen.VKP_SETUP_CREATE_PIN.value,
                AnalyticsParam.MYQ_GROUP_ID.value to groupId
            )
        )
    }

    override fun logDeviceEvent(
        category: AnalyticsCategory,
        itemName: AnalyticsAction,
        count: Int
    ) {
        // This extras bundle comes from eventBundle() too, so when defaultBundle is set,
        // its keys are merged into the event bundle a second time.
        logEventWithExtras(category, itemName, eventBundle().apply {
            putInt(AnalyticsParam.VALUE.value, count)
        })
    }

    // The success flag is stored as the string "true" or "false" under the REMEMBER_ME key, not as
    // a boolean.
    override fun logLogin(method: ConsentType, success: Boolean) {
        val bundle = eventBundle().apply {
            putString(AnalyticsParam.METHOD.value, method.value)
            putString(AnalyticsParam.REMEMBER_ME.value, success.toString())
        }
        fAnalytics.logEvent("login", bundle)
    }

    override fun logRegistrationComplete(method: ConsentType) {
        val bundle = eventBundle().apply {
            putString(AnalyticsParam.METHOD.value, method.value)
        }
        fAnalytics.logEvent(AnalyticsEvent.REGISTRATION_COMPLETE.value, bundle)
    }

    override fun logDeviceAction(contentItem: AnalyticsAction, deviceType: String) {
        val bundle = eventBundle().apply {
            putString(AnalyticsParam.ITEM_CATEGORY.value, AnalyticsCategory.PUSH_NOTIFICATION.value)
            putString(AnalyticsParam.ITEM_NAME.value, contentItem.value)
            putString(AnalyticsParam.DEVICE_TYPE.value, deviceType)
        }
        fAnalytics.logEvent("view_item", bundle)
    }

    override fun logDeviceView(category: AnalyticsCategory, itemName: AnalyticsAction) {
        logItemEvent("select_content", category, itemName)
    }

    // The event carries no keys of its own: only the defaultBundle copy, or an empty Bundle when
    // there is none.
    override fun logAddDealer() {
        val bundle = eventBundle()
        fAnalytics.logEvent(AnalyticsEvent.ADD_DEALER.value, bundle)
    }

    // This VIDEO_KEYPAD_SETUP event uses ITEM_NAME and ITEM_CATEGORY instead of the NAME key used
    // by the other keypad events. Its category value comes from AnalyticsAction.VKP_PIN.
    override fun logCreatePin() {
        logEventWithBundle(
            AnalyticsEvent.VIDEO_KEYPAD_SETUP,
            bundleOf(
                AnalyticsParam.ITEM_NAME.value to AnalyticsAction.CREATE_PIN.value,
                AnalyticsParam.ITEM_CATEGORY.value to AnalyticsAction.VKP_PIN.value
            )
        )
    }

    // A null detail leaves STRING_VALUE out. Because extras comes from eventBundle(),
    // defaultBundle keys are merged into the final bundle a second time.
    override fun logDeviceDetail(category: AnalyticsCategory, itemName: AnalyticsAction, detail: String?) {
        val extras = eventBundle().apply {
            detail?.let { putString(AnalyticsParam.STRING_VALUE.value, it) }
        }
        logItemEvent("view_item", category, itemName, extras)
    }

    // The link path is stored under the MYQ_KEY_LINKING_EVENT_EXIT param, and the event name comes
    // from the AnalyticsEvent member of the same name.
    override fun logNotification(linkPath: String) {
        val bundle = eventBundle().apply {
            putString(AnalyticsParam.MYQ_KEY_LINKING_EVENT_EXIT.value, linkPath)
        }
        fAnalytics.logEvent(AnalyticsEvent.MYQ_KEY_LINKING_EVENT_EXIT.value, bundle)
    }

    // The given bundle is logged as is, with no copy and no defaultBundle keys added. Callers that
    // want the defaults have to start from eventBundle() themselves.
    override fun logEventWithBundle(event: AnalyticsEvent, bundle: Bundle) {
        fAnalytics.logEvent(event.value, bundle)
    }

    // Unlike the other public methods, this one is not an override. Its extras Bundle holds only
    // key to parameter.value. logItemEvent then adds category and item name on top of a fresh
    // eventBundle().
    fun <T : AnalyticsParameter> logParameterizedItem(
        category: AnalyticsCategory,
        itemName: AnalyticsAction,
        key: AnalyticsParam,
        parameter: T
    ) {
        val extras = bundleOf(key.value to parameter.value)
        logItemEvent("select_content", category, itemName, extras)
    }

    // Matching is exact and case-sensitive, so "Lamp" gives NONE. Two strings map to LOCK
    // ("lockitron", "locks") and two to WGDO ("wifigaragedooropener", "wifigdogateway"); every
    // other string falls back to NONE.
    override fun getDeviceType(deviceTypeString: String): DeviceType {
        return when (deviceTypeString) {
            "garagedooropener" -> DeviceType.GDO
            "commercialdooropener" -> DeviceType.CDO
            "lockitron" -> DeviceType.LOCK
            "gate" -> DeviceType.GATE
            "lamp" -> DeviceType.LIGHT
            "locks" -> DeviceType.LOCK
            "wifigaragedooropener" -> DeviceType.WGDO
            "virtualgaragedooropener" -> DeviceType.VGDO
            "wifigdogateway" -> DeviceType.WGDO
            else -> DeviceType.NONE
        }
    }

    // No event is logged here; the purchase is recorded only as a user property named by the
    // ProductEvent value.
    override fun logPurchase(property: ProductEvent, value: ProductResult) {
        setUserProperty(property.value, value.value)
    }

    override fun setUserProperty(property: String, value: String) {
        fAnalytics.setUserProperty(property, value)
    }

    // The status is stored under the MYQ_GROUP_ID key, and a null status is kept as a null entry.
    // Built with bundleOf, so defaultBundle is not included.
    override fun logUserSavedNetwork(event: AnalyticsEvent, security: String, status: String?) {
        val bundle = bundleOf(
            AnalyticsParam.NAME.value to AnalyticsAction.USER_SAVED_NETWORK.value,
            AnalyticsParam.STRING_VALUE.value to security,
            AnalyticsParam.MYQ_GROUP_ID.value to status
        )
        fAnalytics.logEvent(event.value, bundle)
    }

    // The duration goes in as a string, so 250 ms becomes "0.25". The event is
    // APPCHECK_TOKEN_ACQUIRED.
    override fun logDuration(elapsedMs: Long, networkType: String) {
        logEventWithBundle(
            AnalyticsEvent.APPCHECK_TOKEN_ACQUIRED,
            eventBundle().apply {
                putString(AnalyticsParam.DURATION.value, formatSeconds(elapsedMs))
                putString(AnalyticsParam.NETWORK_TYPE.value, networkType)
            }
        )
    }

    // Same two keys as logDuration, under the POST_LOGIN_COMPLETE event.
    override fun logPostLoginComplete(elapsedMs: Long, networkType: String) {
        logEventWithBundle(
            AnalyticsEvent.POST_LOGIN_COMPLETE,
            eventBundle().apply {
                putString(AnalyticsParam.DURATION.value, formatSeconds(elapsedMs))
                putString(AnalyticsParam.NETWORK_TYPE.value, networkType)
            }
        )
    }

    // Keeps at most the first 100 chars. Shorter strings, including the empty string, come back
    // unchanged.
    override fun truncateParamValue(stringParameter: String): String {
        return stringParameter.take(100)
    }

    override fun logCategory(category: AnalyticsCategory, chipType: String) {
        val bundle = eventBundle().apply {
            putString(AnalyticsParam.ITEM_CATEGORY.value, category.value)
            putString(AnalyticsParam.ITEM_NAME.value, chipType)
        }
        fAnalytics.logEvent("select_content", bundle)
    }

    // The screen name is written under the MYQ_GROUP_ID key. Each null argument leaves its key
    // out, and defaultBundle keys arrive twice through the extras merge.
    override fun logDetailedEvent(
        category: AnalyticsCategory,
        itemName: AnalyticsAction,
        screenName: String?,
        detail: String?
    ) {
        val extras = eventBundle().apply {
            screenName?.let { putString(AnalyticsParam.MYQ_GROUP_ID.value, it) }
            detail?.let { putString(AnalyticsParam.STRING_VALUE.value, it) }
        }
        logItemEvent("view_item", category, itemName, extras)
    }

    // An empty userId is not forwarded, so this method never passes an empty ID to the tracker.
    override fun setUserId(userId: String) {
        if (userId.isNotEmpty()) {
            fAnalytics.setUserId(userId)
        }
    }

    // Same as logDeviceAction, minus the DEVICE_TYPE key.
    override fun logDeviceType(contentItem: AnalyticsAction) {
        val bundle = eventBundle().apply {
            putString(AnalyticsParam.ITEM_CATEGORY.value, AnalyticsCategory.PUSH_NOTIFICATION.value)
            putString(AnalyticsParam.ITEM_NAME.value, contentItem.value)
        }
        fAnalytics.logEvent("view_item", bundle)
    }

    // binaryData is placed under MYQ_GROUP_ID and a null is kept as a null entry. The rest matches
    // logVkpError.
    override fun logEventParams(errorName: String, error: String, binaryData: String?) {
        logEventWithBundle(AnalyticsEvent.VIDEO_KEYPAD_SETUP, bundleOf(
            AnalyticsParam.NAME.value to AnalyticsAction.ERROR_OCCURRED.value,
            AnalyticsParam.MYQ_ERROR_NAME.value to errorName,
            AnalyticsParam.MYQ_ERROR_CODE.value to error,
            AnalyticsParam.MYQ_GROUP_ID.value to binaryData
        ))
    }

    // A null bundle is allowed; the event then holds only category, item name and the
    // defaultBundle copy.
    override fun logEventWithExtras(
        category: AnalyticsCategory,
        itemName: AnalyticsAction,
        bundle: Bundle?
    ) {
        logItemEvent("select_content", category, itemName, bundle)
    }

    override fun logVkpError(errorName: String, errorCode: String) {
        logEventWithBundle(AnalyticsEvent.VIDEO_KEYPAD_SETUP, bundleOf(
            AnalyticsParam.NAME.value to AnalyticsAction.ERROR_OCCURRED.value,
            AnalyticsParam.MYQ_ERROR_NAME.value to errorName,
            AnalyticsParam.MYQ_ERROR_CODE.value to errorCode
        ))
    }

    override fun logDeepLinkWithGroupId(deepLinkType: DeepLinkType, linkPath: String, groupId: String?) {
        val bundle = eventBundle().apply {
            putString(AnalyticsParam.DEEP_LINK_TYPE.value, deepLinkType.value)
            putString(AnalyticsParam.DEEP_LINK_PATH.value, linkPath)
            // A null groupId leaves MYQ_GROUP_ID out entirely.
            groupId?.let { putString(AnalyticsParam.MYQ_GROUP_ID.value, it) }
        }
        fAnalytics.logEvent(AnalyticsEvent.DEEP_LINK.value, bundle)
    }

    // The group ID rides in the extras under MYQ_GROUP_ID and is sent as a "select_content" event.
    override fun logOutcome(category: AnalyticsCategory, itemName: AnalyticsAction, groupID: String) {
        logEventWithExtras(category, itemName, eventBundle().apply {
            putString(AnalyticsParam.MYQ_GROUP_ID.value, groupID)
        })
    }

    // Only six ids map to a type, and none of them maps to LOCK or LIGHT's string twin; 4, for
    // example, gives NONE.
    override fun getDeviceTypeById(typeId: Int): DeviceType {
        return when (typeId) {
            2 -> DeviceType.GDO
            3 -> DeviceType.LIGHT
            5 -> DeviceType.GATE
            7 -> DeviceType.VGDO
            9 -> DeviceType.CDO
            17 -> DeviceType.WGDO
            else -> DeviceType.NONE
        }
    }

    // errorMessage is stored under the PARENT_SERIAL_NUMBER key. A null message is put as a null
    // value rather than being left out.
    override fun logTransition(
        deviceType: DeviceType,
        currentState: DeviceState,
        desiredState: DeviceState,
        serialNumber: String,
        errorMessage: String?
    ) {
        val bundle = eventBundle().apply {
            putString(AnalyticsParam.DEVICE_TYPE.value, deviceType.value)
            putString(AnalyticsParam.CURRENT_STATE.value, currentState.value)
            putString(AnalyticsParam.DESIRED_STATE.value, desiredState.value)
            putString(AnalyticsParam.SERIAL_NUMBER.value, serialNumber)
            putString(AnalyticsParam.PARENT_SERIAL_NUMBER.value, errorMessage)
        }
        fAnalytics.logEvent(AnalyticsEvent.DASHBOARD_DEVICE_CONTROL.value, bundle)
    }

    // The action value goes under NAME, on top of any defaultBundle keys.
    override fun logAppState(item: AnalyticsAction) {
        val bundle = eventBundle().apply {
            putString(AnalyticsParam.NAME.value, item.value)
        }
        fAnalytics.logEvent(AnalyticsEvent.APP_STATE.value, bundle)
    }

    // Same as logParameterizedItem, with the key fixed to STRING_VALUE.
    override fun <T : AnalyticsParameter> logItemWithValue(
        category: AnalyticsCategory,
        itemName: AnalyticsAction,
        parameter: T
    ) {
        logParameterizedItem(category, itemName, AnalyticsParam.STRING_VALUE, parameter)
    }

    override fun logEventStart(category: AnalyticsCategory, itemName: AnalyticsAction) {
        logItemEvent("view_item", category, itemName)
    }

    // The keys match logItemEvent's, but the event name is BIOMETRIC_ERROR and no extras can be
    // added.
    override fun logBiometricError(category: AnalyticsCategory, itemName: AnalyticsAction) {
        val bundle = eventBundle().apply {
            putString(AnalyticsParam.ITEM_CATEGORY.value, category.value)
            putString(AnalyticsParam.ITEM_NAME.value, itemName.value)
        }
        fAnalytics.logEvent(AnalyticsEvent.BIOMETRIC_ERROR.value, bundle)
    }

    override fun logFullEvent(
        category: AnalyticsCategory,
        itemName: AnalyticsAction,
        viewType: Int?,
        eventLabel: String?,
        extras: Bundle?,
        screenName: String?
    ) {
        // When extras is given, that same Bundle object is changed in place, so the caller sees
        // the added keys. It is not a copy of defaultBundle, but logItemEvent still adds the
        // defaults when it merges.
        val bundle = extras ?: eventBundle()
        eventLabel?.let { bundle.putString(AnalyticsParam.STRING_VALUE.value, it) }
        // viewType is stored as an Int under VALUE. Non-null arguments overwrite any value for
        // their key that extras already had.
        viewType?.let { bundle.putInt(AnalyticsParam.VALUE.value, it) }
        screenName?.let { bundle.putString(AnalyticsParam.MYQ_GROUP_ID.value, it) }
        logItemEvent("select_content", category, itemName, bundle)
    }

    // Passes a null groupId, so the DEEP_LINK event has no MYQ_GROUP_ID key.
    override fun logDeepLink(deepLinkType: DeepLinkType, linkPath: String) {
        logDeepLinkWithGroupId(deepLinkType, linkPath, null)
    }

    companion object
}
