/*
 * Registers the device for push notifications. onHandleIntent fetches an FCM token and then,
 * depending on the feature flag, either sends phone metadata to the notification API or grants the
 * app's permission and registers with an Azure notification hub. On the hub path the calls run in
 * this order: grantPermission, a reload of the permission list, and registerChannels, which queues
 * the hub registration on a one-thread executor. fcmToken is the state shared across these steps:
 * it is written on the intent thread and read later on the executor thread by registerTemplate.
 */
package com.veldetro.myq.features.notifications.azure

import android.app.IntentService
import android.content.Intent
import com.veldetro.network.framework.model.v6.notification.CreatePhoneNotificationMetadataV6Dto
import com.veldetro.utility.helpers.Logger
import com.google.firebase.iid.FirebaseInstanceId
import com.microsoft.windowsazure.messaging.NotificationHub
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.MyQUtils
import myq.sdk.common.misc.ResponseCallback
import myq.sdk.common.misc.SdkSettings
import myq.sdk.common.misc.utils.feature.FeatureFlags
import myq.sdk.external.api.NotificationApi
import myq.sdk.external.api.UserPermissionApi
import myq.sdk.external.api.model.ApiError
import myq.sdk.external.api.model.ApiResult
import java.io.IOException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class RegisterNotificationService(
    private val crashlytics: ResponseCallback = MyQTools.crashlytics,
    private val smartDeviceApi: UserPermissionApi = ApiRegistry.smartDeviceApi,
    private val notificationApi: NotificationApi = ApiRegistry.notificationApi,
    private val features: FeatureFlags = MyQTools.features
) : IntentService(NAME) {

    companion object {
        private const val NAME = "RegisterNotificationService"
    }

    private var fcmToken: String? = null
    /**
     * Core size 0, at most one thread and an unbounded queue, so queued registrations run one at a
     * time in submit order. With keep-alive 0, the thread ends as soon as the queue is empty.
     */
    private val executor = ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, LinkedBlockingQueue<Runnable>())

    private fun loadSmartDevices() {
        smartDeviceApi.fetchPermissionList(MyQTools.preferenceHelper.getAppUuid(), ::loadDeviceTags)
    }

    /**
     * Hands forwardChannels to result.onSuccess, so the permission list reaches registerChannels
     * only through that callback.
     */
    private fun loadDeviceTags(result: ApiResult<ApiError, List<String>>) =
        result.onSuccess(::forwardChannels)

    private fun forwardChannels(list: List<String>) = registerChannels(list)

    /**
     * Runs for any grantPermission result, so the permission list is fetched again whether or not
     * the grant succeeded.
     */
    private fun reloadSmartDevices(result: ApiResult<*, *>) = loadSmartDevices()
    /**
     * The updateNotification result is dropped, and nothing follows that call.
     */
    private fun ignoreResult(result: ApiResult<*, *>) {}

    private fun registerSmartDevice(smartDeviceId: String, deviceToken: String) {
        Logger.debugTagged("AzureNotification", "register SmartDevices with smartDeviceId: $smartDeviceId and deviceToken: $deviceToken")
        Logger.debugTagged("AzureNotification", "isEnableMWPushNotification? " + features.isPushHubRegistrationEnabled())

        // When the flag is on, only the notification API learns the token and the Azure hub chain
        // is never started. When it is off, granting the permission leads through
        // reloadSmartDevices to the hub registration.
        if (features.isPushHubRegistrationEnabled()) {
            val payload = CreatePhoneNotificationMetadataV6Dto(deviceToken,
                MyQUtils.getAppIdentifier(),
                MyQUtils.getDeviceModel(),
                MyQUtils.getAndroidVersion(),
                "Android",
                SdkSettings.BUILD_MODE.versionName)

            notificationApi.updateNotification(smartDeviceId, payload, ::ignoreResult)
        } else {
            smartDeviceApi.grantPermission(smartDeviceId, deviceToken, ::reloadSmartDevices)
        }
    }

    private fun registerWithAzureHub(channels: List<String>, hubListenConnectionString: String) {
        val hubName = MyQTools.azureNotification.hubName
        Logger.infoObject(this, "Hub Name: $hubName")
        Logger.infoObject(this, "channels $channels")

        val hub = NotificationHub(hubName, hubListenConnectionString, this)

        // Body the hub fills for each notification. Each $(name) is a hub template expression
        // replaced by that property of the sent notification, and the backslashes stop Kotlin from
        // reading $ as string interpolation. The content-available key is filled from the
        // content_available property.
        val template =
            "{\"data\":{\"type\":\"\$(type)\",\"subType\":\"\$(subType)\",\"alert\":\"\$(alert)\",\"title\":\"\$(title)\",\"MyQDeviceId\":\"\$(MyQDeviceId)\",\"device_event\":\"\$(device_event)\",\"eventId\":\"\$(eventId)\",\"name\":\"\$(name)\",\"accountId\":\"\$(accountId)\",\"notificationType\":\"\$(notificationType)\",\"deviceType\":\"\$(deviceType)\",\"access_photo_url\":\"\$(access_photo_url)\",\"serial_number\":\"\$(serial_number)\",\"notificationURL\":\"\$(notificationURL)\",\"motion_recording_url\":\"\$(motion_recording_url)\",\"badge\":\"\$(badge)\",\"content-available\":\"\$(content_available)\",\"account_invitation_id\":\"\$(account_invitation_id)\",\"sound\":\"\$(sound)\" }}"
        // Each channel is passed as a tag. fcmToken is the value written by onHandleIntent, read
        // here on the executor thread.
        val registrationId = hub.registerTemplate(fcmToken, "MyQ_Android_Template", template, *channels.toTypedArray()).registrationId

        Logger.infoObject(this, "Registered Successfully - RegId : $registrationId")
    }

    private fun registerChannels(channels: List<String>) {
        // The endpoint is read on the calling thread before the task is queued, so the background
        // run uses the value current at queue time.
        val hubListenConnectionString = MyQTools.azureNotification.hubEndpoint
        executor.execute {
            registerInBackground(channels, hubListenConnectionString)
        }
    }

    private fun registerInBackground(channels: List<String>, hubListenConnectionString: String) {
        try {
            // On first run the flag is cleared and registration proceeds. On later runs
            // registration goes ahead only once the old-hub unregistration flag is set; otherwise
            // the condition is reported to crashlytics and the method returns.
            if (MyQTools.preferenceHelper.isFirstRun()) {
                MyQTools.preferenceHelper.setFirstRun(false)
            } else if (!MyQTools.preferenceHelper.isUnregisteredFromOldAzureHub) {
                val exception = Exception("Unregistering from old hub has not occurred, will not register to new Android hub")
                crashlytics.onException(exception)
                Logger.infoObject(this, exception.message.orEmpty())
                return
            }

            registerWithAzureHub(channels, hubListenConnectionString)
        } catch (e: Exception) {
            Logger.errorObject(this, e.toString())
        }
    }

    override fun onHandleIntent(intent: Intent?) {
        try {

            val instanceID = FirebaseInstanceId.getInstance()
            fcmToken = instanceID.getToken("YOUR_FCM_SENDER_ID", "FCM")
            MyQTools.azureNotification.setDeviceToken(fcmToken)

            // A null token skips registration entirely, though setDeviceToken above still receives
            // it.
            fcmToken?.let {
                registerSmartDevice(MyQTools.preferenceHelper.getAppUuid(), it)
            }

            Logger.infoObject(this, "FCM Registration Token: $fcmToken")
        } catch (e: IOException) {
            Logger.errorObject(this, "Failed to obtain FCM Token ${e.message}")
        }
    }
}
