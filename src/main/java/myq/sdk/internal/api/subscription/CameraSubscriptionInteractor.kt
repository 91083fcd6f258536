/*
 * Answers camera subscription queries for the account through the network client's subscription
 * methods. The callback methods hand a listener adapter to the client and return at once. The
 * suspend methods await the all-cameras answer through awaitAllSubscriptions, then match the
 * statuses against the device manager's cameras by serial number. Nothing is stored between calls.
 */
package myq.sdk.internal.api.subscription

import com.veldetro.network.framework.model.subscriptionservice.SubscriptionStatus
import kotlin.coroutines.suspendCoroutine
import myq.sdk.common.misc.DeviceManager
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.ApiCommunicator
import myq.sdk.common.misc.utils.isActiveSubscription
import myq.sdk.common.misc.utils.matchesSubscriptionType
import myq.sdk.data.model.Device2
import myq.sdk.external.api.model.ApiError
import myq.sdk.internal.api.ApiResult

class CameraSubscriptionInteractor(
    private val deviceManager: DeviceManager = MyQTools.deviceManager,
    private val networkClient: ApiCommunicator = MyQTools.networkClient
) : SubscriptionApi {

    override fun fetchSubscription(
        serialNumber: String,
        callback: (ApiResult<ApiError, SubscriptionStatus?>) -> Unit
    ) {
        networkClient.subscriptionMethods.getCameraSubscription(serialNumber, CameraSubscriptionCallback(callback))
    }

    /**
     * Gives true when any known camera has an active subscription, and false when there are no
     * cameras. Example: cameras A and B, with A inactive and B active, gives true. Any fetch
     * failure becomes a fixed UnknownApiError.
     */
    override suspend fun hasActiveSubscription(): ApiResult<ApiError, Boolean> {
        val apiResult = awaitAllSubscriptions()
        return if (apiResult is ApiResult.Success) {
            val cameras = deviceManager.cameras
            val subscriptions = apiResult.data.toList()
            apiResult.success(cameras.any { camera ->
                val isSubscribed = isCameraSubscribed(camera, subscriptions)
                return@any isSubscribed
            })
        } else ApiResult.Error(ApiError.UnknownApiError("isAnyCameraInAccountHasSubscription error"))
    }

    override fun fetchSubscriptions(callback: (ApiResult<ApiError, Array<SubscriptionStatus>?>) -> Unit) {
        networkClient.subscriptionMethods.getAllCamerasSubscription(AllSubscriptionsCallback(callback))
    }

    /**
     * Returns the serial of the first camera, in device manager order, that has a status with an
     * equal non-null serial, a plan, an active state and a plan matching subscriptionType. If no
     * camera qualifies it returns null. Example: if cameras A then B both qualify, the result is
     * A.
     */
    override suspend fun fetchSubscriptionId(subscriptionType: String?): ApiResult<ApiError, String?> {
        val apiResult = awaitAllSubscriptions()

        if (apiResult is ApiResult.Success) {
            val cameras = deviceManager.cameras
            val subscriptionList = apiResult.data.toList()
            return apiResult.success(
                cameras.firstOrNull { cam ->
                    subscriptionList.firstOrNull { sub ->
                            (sub.serialNumber?.equals(cam.serialNumber) == true) &&
                                (sub.subscriptionPlan != null) &&
                                isActiveSubscription(sub) &&
                                matchesSubscriptionType(subscriptionType, sub.subscriptionPlan)
                        } != null
                }?.serialNumber
            )
        } else return ApiResult.Error(ApiError.UnknownApiError("getFirstCameraInAccountHasPaidSubscription error"))
    }

    override fun updateSubscription(serialNumber: String, subscriptionType: String?, callback: (ApiResult<ApiError, Boolean>) -> Unit) {
        networkClient.subscriptionMethods.activateCameraSubscription(
            serialNumber, subscriptionType, HasSubscriptionCallback(callback)
        )
    }

    override fun restoreSubscriptions(callback: (ApiResult<ApiError, Boolean>) -> Unit) {
        networkClient.subscriptionMethods.sendGetStartedEmail(SubscriptionCheckCallback(callback))
    }

    override fun cancelSubscription(serialNumber: String, callback: (ApiResult<ApiError, Boolean>) -> Unit) {
        networkClient.subscriptionMethods.sendGetStartedEmailForCameras(
            serialNumber, SubscriptionStatusCallback(callback)
        )
    }

    /**
     * suspendCoroutine holds the caller until SubscriptionArrayContinuation resumes it, so the
     * caller stays suspended if the client never calls the listener. A successful answer with a
     * null array arrives here as Error, while fetchSubscriptions passes it on as Success.
     */
    suspend fun awaitAllSubscriptions(): ApiResult<ApiError, Array<SubscriptionStatus>> {
        return suspendCoroutine { cont ->
            networkClient.subscriptionMethods.getAllCamerasSubscription(SubscriptionArrayContinuation(cont))
        }
    }

    private fun findSubscription(
        subscriptionList: List<SubscriptionStatus>,
        camera: Device2
    ): SubscriptionStatus? {
        return subscriptionList.firstOrNull { sub -> sub.serialNumber == camera.serialNumber }
    }

    /**
     * Only the first status whose serial equals the camera's is checked. A later duplicate entry
     * for the same serial is ignored, even if it is active.
     */
    fun isCameraSubscribed(
        cameraDevice: Device2,
        subscriptions: List<SubscriptionStatus>
    ): Boolean {
        val subscription = findSubscription(subscriptions, cameraDevice)
        return (subscription != null) && subscription.isHasActiveSubscription
    }
}
