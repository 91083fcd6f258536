/*
 * Registers the app with an Azure notification hub and unregisters it, but only when Google Play
 * Services are available. register keeps the activity, builds the hub for the current name and
 * endpoint, starts the given service while the app is in the foreground, and clears the retired
 * hub once. unregister clears the current hub and the Firebase instance id on an IO coroutine,
 * then makes one of two API calls chosen by a feature flag. unregister uses the hub that register
 * built and the token from setDeviceToken. So register and setDeviceToken must come first, or no
 * hub call is made.
 */
package myq.sdk.data.model.notifications.azure

import android.app.Activity
import android.app.Service
import android.content.Context
import android.content.Intent
import com.veldetro.utility.helpers.Logger
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.iid.FirebaseInstanceId
import com.microsoft.windowsazure.messaging.NotificationHub
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import myq.sdk.ApiRegistry
import myq.sdk.common.brand.BrandSettings
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.MyQUtils
import myq.sdk.common.misc.ResponseCallback
import myq.sdk.common.misc.SdkSettings
import myq.sdk.common.misc.UserPreferences
import myq.sdk.common.misc.logException
import myq.sdk.common.misc.communication.CloudEndpoints
import myq.sdk.common.misc.utils.feature.FeatureFlags
import myq.sdk.external.api.NotificationApi
import myq.sdk.external.api.UserPermissionApi
import myq.sdk.external.api.model.ApiResult
import myq.sdk.external.api.model.ApiError

/**
 * AzureNotification
 * This class is responsible for registering and un-registering with the Azure notification hubs
 */
class AzureNotification(
    private val context: Context,
    private val features: FeatureFlags = MyQTools.features
) {

    /**
     * The registry is not touched until unregister first reads api or deviceApi.
     */
    private val apiLazy = lazy { ApiRegistry.notificationApi }
    private val deviceApiLazy = lazy { ApiRegistry.smartDeviceApi }

    private val api: NotificationApi
        get() = apiLazy.value

    private val deviceApi: UserPermissionApi
        get() = deviceApiLazy.value

    private var notificationHub: NotificationHub? = null
    /**
     * Read once when the object is built; hubEndpoint, by contrast, is worked out again on each
     * access.
     */
    val hubName: String = BrandSettings.appKey
    private val retiredHubName: String = BrandSettings.appPackageName
    val hubEndpoint: String
        get() {
            // The current environment picks the endpoint at each read. A later environment change
            // therefore affects the next register.
            return if (SdkSettings.environment.baseUrl in CloudEndpoints.serverHosts)
                BrandSettings.appSecret
            else
                BrandSettings.appScheme
        }

    /**
     * Picked by the same baseUrl test as hubEndpoint, between a different pair of brand values.
     */
    private val retiredHubEndpoint: String
        get() {
            return if (SdkSettings.environment.baseUrl in CloudEndpoints.serverHosts)
                BrandSettings.appIconName
            else
                BrandSettings.appLogoName
        }

    /**
     * Read inside the IO coroutine when it runs, not when it is launched.
     */
    private var deviceToken: String? = null
    /**
     * Used only to show the Play Services error dialog. Before register it is null, so a check
     * made then shows no dialog.
     */
    private var activity: Activity? = null

    fun setDeviceToken(token: String?) {
        deviceToken = token
    }

    fun register(activity: Activity, notificationServiceClazz: Class<out Service>) {
        Logger.debugTagged(TAG, "start registration with hub name $hubName")
        this.activity = activity
        // Replaces any hub from an earlier call. It is assigned even when the Play Services check
        // below fails.
        notificationHub = NotificationHub(hubName, hubEndpoint, context)
        if (checkPlayServices()) {
            // Start the given notification service.
            if (MyQUtils.isAppInForeground(context)) {
                val notificationService = Intent(context, notificationServiceClazz)
                context.startService(notificationService)
                // Unregister from the retired hub unless that was already done
                if (MyQTools.preferenceHelper.isUnregisteredFromOldAzureHub.not()) {
                    unRegisterFromRetiredHub()
                }
            }

        }
    }

    fun unregister() {
        Logger.debugTagged(TAG, "unregister from notification hub $hubName")
        if (checkPlayServices()) {
            unRegisterAll()
            // The local unregister was only launched above. This remote call does not wait for it
            // to finish.
            if (features.isPushHubRegistrationEnabled()) {
                api.checkNotifications(MyQTools.preferenceHelper.getAppUuid()) { onHubUnregisterSuccess(it) }
            } else {
                deviceApi.revokePermission(MyQTools.preferenceHelper.getAppUuid()) { onHubUnregisterFailure(it) }
            }
        }
    }

    /**
     * Returns true only on SUCCESS. A user-resolvable error shows a dialog when an activity is set
     * and still returns false. An exception from the dialog is logged and also returns false.
     */
    private fun checkPlayServices(): Boolean = with(GoogleApiAvailability.getInstance()) {
        val resultCode = isGooglePlayServicesAvailable(context)
        if (resultCode != ConnectionResult.SUCCESS) {
            if (isUserResolvableError(resultCode)) {
                try {
                    activity?.let { getErrorDialog(it, resultCode, 9000)?.show() }
                } catch (ex: Exception) {
                    logException(ex)
                    return false
                }

            } else {
                Logger.errorTagged(TAG, "This device is not supported by Google Play Services.")
            }
            return false
        }
        return true
    }

    private fun unRegisterAll() {
        // Runs off the main thread
        GlobalScope.launch(Dispatchers.IO) {
            // Passing true also deletes the Firebase instance id, so this path drops the device's
            // push identity entirely.
            unregisterFromHub(notificationHub, deviceToken, MyQTools.crashlytics, MyQTools.preferenceHelper, true)
        }
    }

    private fun unRegisterFromRetiredHub() {
        // A separate hub is built so that notificationHub is left alone. Passing false keeps the
        // Firebase instance id.
        val oldNotificationHub: NotificationHub? = NotificationHub(retiredHubName, retiredHubEndpoint, context)
        GlobalScope.launch(Dispatchers.IO) {
            unregisterFromHub(oldNotificationHub, deviceToken, MyQTools.crashlytics, MyQTools.preferenceHelper, false)
        }
    }

    /**
     * Works in a fixed order: the hub unregister, then the optional instance id delete, then the
     * flag update. A null hub skips the hub call, and its path compares false, so the flag stays
     * as it was.
     */
    private fun unregisterFromHub(azureNotificationHub: NotificationHub?, deviceToken: String?, crashlytics: ResponseCallback, sdkPreference: UserPreferences, unregisterInstance: Boolean) {
        try {
            azureNotificationHub?.unregisterAll(deviceToken)
            if (unregisterInstance) {
                FirebaseInstanceId.getInstance().deleteInstanceId()
            }
            // A path equal to appPackageName marks the retired hub, since retiredHubName holds
            // that same value.
            if (azureNotificationHub?.notificationHubPath.equals(BrandSettings.appPackageName)) {
                sdkPreference.setUnregisteredFromOldAzureHub(true)
            }
            Logger.debugTagged(TAG, "UnRegister from ${azureNotificationHub?.notificationHubPath} Hub success ")
        } catch (e: Exception) {
            // Also reached when deleteInstanceId throws after the hub call succeeded. Resetting
            // the flag makes the next foreground register retry the retired hub.
            if (azureNotificationHub?.notificationHubPath.equals(BrandSettings.appPackageName)) {
                sdkPreference.setUnregisteredFromOldAzureHub(false)
            }
            crashlytics.onException(e)
            Logger.errorTagged(TAG, "UnRegister from ${azureNotificationHub?.notificationHubPath} Exception: ${e.message}")
        }
    }

    private fun onHubUnregisterFailure(apiResult: ApiResult<ApiError, Boolean>) {
//        Not implemented yet
    }

    private fun onHubUnregisterSuccess(apiResult: ApiResult<ApiError, Boolean>) {
//        Not implemented yet
    }

    companion object {
        private const val TAG: String = "AzureNotification"
    }
}
