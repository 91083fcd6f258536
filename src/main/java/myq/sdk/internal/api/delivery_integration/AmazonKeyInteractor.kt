/*
 * Works out a user's Amazon Key status through a chain of early exits: role and build checks, then
 * a garage-door device check, then a partner lookup followed by a delivery-locations request. The
 * callback-based device manager and network clients are wrapped with suspendCoroutine, so each
 * step waits for its callback before the next one starts. Only a failed locations request becomes
 * an error result, and every other outcome maps to a success status.
 */
package myq.sdk.internal.api.delivery_integration

import myq.sdk.common.misc.AccountManager
import myq.sdk.common.misc.DeviceManager
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.SdkSettings
import myq.sdk.common.misc.communication.ApiCommunicator
import myq.sdk.data.model.Device2
import myq.sdk.data.model.communication.Communication
import myq.sdk.data.model.communication.method.base.MethodResult
import myq.sdk.data.model.delivery.amazonkey.AmazonKeyStatus
import myq.sdk.internal.api.ApiResult
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Checks Amazon Key eligibility and current linked state.
 *
 * Determines status by combining:
 * - the account's full access role,
 * - SBD Craftsman builds (excluded),
 * - the presence of garage door devices,
 * - the Amazon Key partner identifier matched against delivery locations.
 */
internal class AmazonKeyInteractor(
    private val networkClient: ApiCommunicator = MyQTools.networkClient,
    private val deviceManager: DeviceManager = MyQTools.deviceManager,
    private val accountManager: AccountManager = MyQTools.accountManager,
) : AmazonKeyApi {

    // Eligibility result for public status mapping.
    sealed interface EligibilityResult {
        object Eligible : EligibilityResult
        object Linked : EligibilityResult
        data class Error(val message: String) : EligibilityResult
    }

    override suspend fun getAmazonKey(): ApiResult<String, AmazonKeyStatus> {
        // These checks run before any device or network work, so an ineligible account or build
        // never triggers a request.
        if (!accountManager.isFullAccessRole() || SdkSettings.environment.isSBDCraftsman) {
            return ApiResult.Success(AmazonKeyStatus.NotEligible)
        }
        // NoDevices is returned before the partner and locations requests, so those requests are
        // skipped.
        if (!hasVisibleDevices()) {
            return ApiResult.Success(AmazonKeyStatus.NoDevices)
        }
        return when (val eligibility = checkDeliveryLocations()) {
            is EligibilityResult.Linked -> ApiResult.Success(AmazonKeyStatus.Linked)
            is EligibilityResult.Eligible -> ApiResult.Success(AmazonKeyStatus.Eligible)
            is EligibilityResult.Error -> ApiResult.Error(eligibility.message)
        }
    }

    private suspend fun hasVisibleDevices(): Boolean {
        // An already loaded list is read as it stands, without a refresh.
        if (deviceManager.isListLoaded()) {
            return deviceManager.gdoDevicesExcludeMonitorOnlyMode.isNotEmpty()
        }
        return suspendCoroutine { cont ->
            deviceManager.refreshAndNotify(object :
                DeviceManager.DeviceListCallback {
                // The callback's result and devices are ignored, and the manager's filtered list
                // is read after the refresh instead.
                override fun onDevicesLoaded(result: Communication.ApiResult, devices: List<Device2>?) {
                    cont.resume(deviceManager.gdoDevicesExcludeMonitorOnlyMode.isNotEmpty())
                }
            })
        }
    }

    /**
     * The Amazon Key partner's id from the partner list, or null when the list has no Amazon Key
     * partner (a failed request delivers an empty list).
     */
    private suspend fun fetchPartnerId(): Int? {
        // If several partners are flagged as Amazon Key, the first one in the list is used.
        return suspendCoroutine { cont ->
            networkClient.alertsLegacyApi.fetchPartnerDetails { _, _, partners ->
                cont.resume(partners.firstOrNull { it.isAmazonKey }?.partnerId)
            }
        }
    }

    private suspend fun checkDeliveryLocations(): EligibilityResult {
        // This call must finish first because its id is needed to match the locations below.
        val partnerId = fetchPartnerId()
        return suspendCoroutine { cont ->
            networkClient.deliveryApi.getHubs { response ->
                val result = when (response) {
                    is MethodResult.Result.Success -> {
                        val locations = response.value
                        // If partnerId is 7 and the locations carry partner IDs 3 and 7, the
                        // result is Linked. If partnerId is null, the result is Eligible whatever
                        // the locations hold.
                        val isLinked = partnerId != null && locations.any { it.partnerID == partnerId }
                        if (isLinked) EligibilityResult.Linked else EligibilityResult.Eligible
                    }
                    is MethodResult.Result.Error -> {
                        // getAmazonKey passes this message through unchanged as ApiResult.Error.
                        EligibilityResult.Error(response.error.errorMessage)
                    }
                }
                cont.resume(result)
            }
        }
    }
}
