/*
 * Builds the home carousel by fetching chip configs from remote config and keeping each one whose
 * type passes its eligibility check. The fetch suspends until the listener delivers a list. The
 * configs are then checked one after another, and the subscription, dealer and Amazon Key checks
 * suspend on their queries. The checks combine the selected profile account, device lists, account
 * roles, a feature flag and stored preferences. Shown chips are recorded per active location by
 * applyKey and read back by isKeyValid.
 */
package myq.sdk.internal.api.home

import java.util.Date
import kotlin.coroutines.suspendCoroutine
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.DeviceManager
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.SdkSettings
import myq.sdk.common.misc.UserPreferences
import myq.sdk.common.misc.features.firebase_remote_config.RemoteConfigManager
import myq.sdk.common.misc.utils.feature.FeatureFlags
import myq.sdk.data.model.AccountRole
import myq.sdk.data.model.firebase_remote_config.CarouselItem
import myq.sdk.external.api.AmazonKeyQueryApi
import myq.sdk.external.api.DeviceLocationApi
import myq.sdk.external.api.SubscriptionApi
import myq.sdk.external.api.model.ApiResult
import myq.sdk.internal.api.account.data.AccountDataImpl
import myq.sdk.internal.api.account.data.AccountDataStore
import myq.sdk.internal.api.profile.ProfileApi
import myq.sdk.internal.api.profile.ProfileInteractor

class HomeChipsInteractor(
    private val profileInteractor: ProfileApi = ProfileInteractor(),
    private val deviceManager: DeviceManager = MyQTools.deviceManager,
    private val preferences: UserPreferences = MyQTools.preferenceHelper,
    private val subscriptionApi: SubscriptionApi = ApiRegistry.subscriptionApi,
    private val remoteConfigManager: RemoteConfigManager = MyQTools.remoteConfigManager,
    private val dealerApi: DeviceLocationApi = ApiRegistry.dealerApi,
    private val accountDataInteractor: AccountDataStore = AccountDataImpl(),
    private val amazonKeyApi: AmazonKeyQueryApi = ApiRegistry.deliveryIntegrationAltApi,
    private val features: FeatureFlags = MyQTools.features
) : HomeRemoteConfigApi {
    
    /**
     * Returns the chips from remote config that should be shown.
     */
    override suspend fun loadRemoteConfigs(): List<CarouselItem> {
        val configs = fetchRemoteChipConfigs()
        val validConfigs = mutableListOf<CarouselItem>()
        // Unknown types fall back to plain account eligibility, and the kept configs stay in the
        // remote order.
        configs.forEach { config ->
            val shouldShow = when (config.type) {
                "add_camera" -> shouldAddCameraChip()
                "add_subscription" -> shouldAddSubscriptionChip()
                "add_dealer" -> shouldAddDealerChip()
                "add_lock" -> shouldAddLockChip()
                "amazon_key" -> shouldAddAmazonKeyChip()
                "add_co_owner" -> shouldAddCoOwnerChip()
                "take_tour" -> shouldShowTakeTour()
                "walmart_legchip" -> shouldAddWalmartChip()
                else -> isAccountEligible()
            }
            if (shouldShow) {
                validConfigs.add(config)
            }
        }
        return validConfigs
    }

    /**
     * Marks the chip as shown.
     *
     * @param chipType - Type of the chip.
     */
    override fun applyKey(chipType: String) {
        // Keyed by the active location, so marking a chip as shown on one home leaves it unmarked
        // on the others.
        preferences.setHomeChipShown(chipAccountId(), chipType)
    }

    /**
     * Checks whether the chip has already been shown.
     *
     * @param chipType - Type of the chip.
     */
    override fun isKeyValid(chipType: String): Boolean = preferences.isHomeChipShown(chipAccountId(), chipType)

    /** Chips are remembered per home: the active location's account id ("" with none). */
    private fun chipAccountId(): String = accountDataInteractor.getActiveLocation()?.id.orEmpty()

    /**
     * Requires a USA account and is always off for the isSBDCraftsman environment.
     */
    override fun isFeatureEnabled(): Boolean = profileInteractor.isUsa() && !SdkSettings.environment.isSBDCraftsman()

    private suspend fun fetchRemoteChipConfigs(): List<CarouselItem> {
        // The coroutine stays suspended until HomeChipsCallback resumes it with the listener's
        // list.
        return suspendCoroutine { continuation ->
            remoteConfigManager.fetchWhatsNewList(HomeChipsCallback(continuation))
        }
    }

    private fun hasMyQCameras() = deviceManager.myQCameras.isNotEmpty()

    private fun hasLockDevices() = deviceManager.lockDevices.isNotEmpty()

    private fun isAccountEligible() =
        accountDataInteractor.isProfileAccountSelected()

    private fun shouldAddCameraChip(): Boolean = !hasMyQCameras() && isAccountEligible()

    /**
     * Shown only for an eligible account that has myQ cameras and whose subscription check
     * succeeds with false. A failed check hides the chip.
     */
    private suspend fun shouldAddSubscriptionChip(): Boolean {
        var shouldShow = true
        if (!isAccountEligible()) {
            shouldShow = false
        } else if (!hasMyQCameras()) {
            shouldShow = false
        } else {
            when(val result = subscriptionApi.checkSubscriptionActive()) {
                is ApiResult.Success -> if (result.data) shouldShow = false
                is ApiResult.Failure -> shouldShow = false
            }
        }
       return  shouldShow
    }
    
    /**
     * Shown only for an eligible account owner whose current-device query succeeds with null data.
     * Failures and non-owners hide the chip.
     */
    private suspend fun shouldAddDealerChip(): Boolean {
        var shouldShow  = true
        if (!isAccountEligible()) {
            return false
        } else if (isAccountEligible() && accountDataInteractor.isAccountOwner()) {
            when(val result = dealerApi.getCurrentDevice()) {
                is ApiResult.Success -> {
                    shouldShow = result.data == null
                }

                is ApiResult.Failure -> shouldShow = false
            }
        } else {
            shouldShow = false
        }
        return shouldShow
    }

    private fun shouldAddLockChip(): Boolean = !hasLockDevices() && isAccountEligible()

    private suspend fun shouldAddAmazonKeyChip(): Boolean {
        var shouldShow = true
        // Unsupported key hides the chip. Otherwise it is hidden only when not eligible and either
        // the user is not a co-owner or the flag is off.
        if (!amazonKeyApi.isKeySupported()) {
            shouldShow = false
        } else if (!isAccountEligible() && (!accountDataInteractor.isCoOwner() || !features.isAmazonKeyCoOwnerEnabled())) {
            shouldShow = false
        }
        return shouldShow
    }

    private fun shouldAddCoOwnerChip(): Boolean {
        // The elvis operator applies to the none() result. So with no active location, or with
        // null accountUsers, the chip shows whenever an opener exists and the account is eligible.
        // Any user whose firstItem has the CoOwner type hides it.
        return deviceManager.hasActiveAccountOpener() && isAccountEligible() && accountDataInteractor.getActiveLocation()?.accountUsers?.none {
            it.firstItem?.type == AccountRole.RoleType.CoOwner
        } ?: true
    }

    /**
     * All four conditions must hold: the tour was shown, it was not completed, now is before the
     * stored expiry date, and the account is eligible. For example, a completed tour hides the
     * chip whatever the date.
     */
    private fun shouldShowTakeTour() = preferences.getShowedWelcomeTour() &&
            !preferences.getWelcomeTourCompleted() &&
            Date() < preferences.getExpirationDateTakeTourChip() &&
            isAccountEligible()
    
    /**
     * Depends only on account eligibility, the same rule used for unknown chip types.
     */
    private fun shouldAddWalmartChip(): Boolean = isAccountEligible()
}
