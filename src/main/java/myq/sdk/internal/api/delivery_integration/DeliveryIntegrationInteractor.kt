/*
 * Works out which delivery-promotion state to show. It checks the device manager's garage-door
 * list, then the partner eligibility returned for the profile's postal code. Each network or
 * refresh callback is bridged into a suspend function with suspendCoroutine, which passes its
 * continuation to a callback class that resumes it with the outcome. getDeliveryOptions may
 * refresh devices first, then defineWalmartScreenType fetches the status and classifies the
 * walmart entries.
 */
package myq.sdk.internal.api.delivery_integration

import kotlin.coroutines.suspendCoroutine
import myq.sdk.common.misc.AccountManager
import myq.sdk.common.misc.DeviceManager
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.ApiCommunicator
import myq.sdk.common.misc.utils.identity
import myq.sdk.data.model.PromoEligibility
import myq.sdk.data.model.v6.DeliveryIntegrationV6
import myq.sdk.external.api.model.ApiError
import myq.sdk.internal.api.ApiResult

/**
 * deviceManager is internal rather than private because DeviceListCallback reads its garage-door
 * list when a refresh completes.
 */
internal class DeliveryIntegrationInteractor(
    private val networkClient: ApiCommunicator = MyQTools.networkClient,
    private val accountManager: AccountManager = MyQTools.accountManager,
    internal val deviceManager: DeviceManager = MyQTools.deviceManager,
) : DeliveryIntegrationApi {
    override suspend fun getDeliveryStatus(): ApiResult<ApiError, DeliveryIntegrationV6> {
        // Suspends until WalmartLinkCallback resumes the continuation with either the partner data
        // or an UnknownApiError.
        return suspendCoroutine { continuation ->
            (
                networkClient.deliveryIntegrationApi
                    // The partners eligible where the user lives (GET deliveries/partners?postalCode=).
                    .getEligibleDeliveryPartners(accountManager.getProfile().streetPostalCode, WalmartLinkCallback(continuation))
            ).identity()
        }
    }

    override suspend fun disableDelivery(): ApiResult<ApiError, Unit> {
        return suspendCoroutine { continuation ->
            (
                networkClient.deliveryIntegrationApi
                    .linkDeliveryPartner("walmart", WalmartScreenCallback(continuation))
            ).identity()
        }
    }

    override suspend fun getDeliveryOptions(): ApiResult<ApiError, PromoEligibility> {
        // When garage doors are already known, the refresh is skipped and the user is treated as
        // having a device.
        return if (deviceManager.gdoDevicesExcludeMonitorOnlyMode.isNotEmpty()) {
            defineWalmartScreenType(true)
        } else {
            // No garage door devices known yet: refresh the device list before deciding.
            suspendCoroutine { continuation ->
                deviceManager.refreshAndNotify(DeviceListCallback(continuation, this))
            }.let { defineWalmartScreenType(it) }
        }
    }

    suspend fun defineWalmartScreenType(hasDevice: Boolean): ApiResult<ApiError, PromoEligibility> {
        if (!hasDevice) return ApiResult.Success(PromoEligibility.NoDevice)
        return when (val result = getDeliveryStatus()) {
            is ApiResult.Success,
            -> {
                // A null body or missing partner list becomes empty, which falls through to
                // IneligibleZipCode.
                val status = result.data?.deliveryEligiblePartners.orEmpty()
                val notLinkedWalmart =
                    status.filter { it.deliveryPartner.contentEquals("walmart") && !it.isLinked }
                val linkedWalmart =
                    status.filter { it.deliveryPartner.contentEquals("walmart") && it.isLinked }

                // An unlinked walmart entry wins over a linked one, so partners [walmart linked,
                // walmart unlinked] yield Promo. Only linked entries yield Active, and no walmart
                // entry yields IneligibleZipCode.
                if (notLinkedWalmart.isNotEmpty()) {
                    ApiResult.Success(PromoEligibility.Promo)
                } else if (linkedWalmart.isNotEmpty()) {
                    ApiResult.Success(PromoEligibility.Active)
                } else {
                    ApiResult.Success(PromoEligibility.IneligibleZipCode)
                }
            }
            is ApiResult.Error,
            -> {
                // Errors from getDeliveryStatus pass through unchanged.
                result
            }
        }
    }
}
