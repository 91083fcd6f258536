package myq.sdk.internal.api.analytics

import android.app.Activity
import android.os.Bundle
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsEvent
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsParameter
import myq.sdk.data.model.analytics.AnalyticsEvents.ConsentType
import myq.sdk.data.model.analytics.AnalyticsEvents.DeepLinkType
import myq.sdk.data.model.analytics.AnalyticsEvents.DeviceState
import myq.sdk.data.model.analytics.AnalyticsEvents.DeviceType
import myq.sdk.data.model.analytics.AnalyticsEvents.ProductEvent
import myq.sdk.data.model.analytics.AnalyticsEvents.ProductResult

interface AnalyticsTracker {
    fun logActivityScreen(activity: Activity, screenName: String?, className: String?)

    fun logCreatePinSuccess(groupId: String?)

    fun logAction(category: AnalyticsCategory, cardName: String, groupID: String)

    fun logSelectContent(chipType: String)

    fun logDeviceEvent(category: AnalyticsCategory, itemName: AnalyticsAction, hasDetails: Boolean)

    fun logCreatePinLaunched(groupId: String?)

    fun logDeviceEvent(category: AnalyticsCategory, itemName: AnalyticsAction, count: Int)

    fun logLogin(method: ConsentType, success: Boolean)

    fun logRegistrationComplete(method: ConsentType)

    fun logDeviceAction(contentItem: AnalyticsAction, deviceType: String)

    fun logDeviceView(category: AnalyticsCategory, itemName: AnalyticsAction)

    fun logAddDealer()

    fun logCreatePin()

    fun logDeviceDetail(category: AnalyticsCategory, itemName: AnalyticsAction, detail: String?)

    fun logNotification(linkPath: String)

    fun logEventWithBundle(event: AnalyticsEvent, bundle: Bundle)

    /**
     * Looks up the type by serial; getDeviceTypeById looks it up by an int id.
     */
    fun getDeviceType(deviceTypeString: String): DeviceType

    fun logPurchase(property: ProductEvent, value: ProductResult)

    fun setUserProperty(property: String, value: String)

    fun logUserSavedNetwork(event: AnalyticsEvent, security: String, status: String?)

    fun logDuration(elapsedMs: Long, networkType: String)

    fun logPostLoginComplete(elapsedMs: Long, networkType: String)

    fun truncateParamValue(stringParameter: String): String

    fun logCategory(category: AnalyticsCategory, chipType: String)

    fun logDetailedEvent(category: AnalyticsCategory, itemName: AnalyticsAction, screenName: String?, detail: String?)

    fun setUserId(userId: String)

    fun logDeviceType(contentItem: AnalyticsAction)

    fun logEventParams(errorName: String, error: String, binaryData: String?)

    fun logEventWithExtras(category: AnalyticsCategory, itemName: AnalyticsAction, bundle: Bundle?)

    fun logVkpError(errorName: String, errorCode: String)

    fun logDeepLinkWithGroupId(deepLinkType: DeepLinkType, linkPath: String, groupId: String?)

    fun logOutcome(category: AnalyticsCategory, itemName: AnalyticsAction, groupID: String)

    fun getDeviceTypeById(typeId: Int): DeviceType

    /**
     * Records a move between two states; description and extra add free-text context.
     */
    fun logTransition(deviceType: DeviceType, currentState: DeviceState, desiredState: DeviceState, serialNumber: String, errorMessage: String?)

    fun logAppState(item: AnalyticsAction)

    fun <T : AnalyticsParameter> logItemWithValue(category: AnalyticsCategory, itemName: AnalyticsAction, parameter: T)

    fun logEventStart(category: AnalyticsCategory, itemName: AnalyticsAction)

    fun logBiometricError(category: AnalyticsCategory, itemName: AnalyticsAction)

    fun logFullEvent(category: AnalyticsCategory, itemName: AnalyticsAction, viewType: Int?, eventLabel: String?, extras: Bundle?, screenName: String?)

    fun logDeepLink(deepLinkType: DeepLinkType, linkPath: String)
}
