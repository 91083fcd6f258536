/*
 * Turns account, profile, device and poll-error callbacks, together with feature flags, stored
 * preferences and remote-config calls, into LiveData state and SingleLiveEvent signals for the
 * home tabs screen. Listeners are attached in init and removed in onCleared. Account and profile
 * updates and poll errors all lead to refreshData, which reloads account status, role banner and
 * badge and re-runs the promo check. Suspend calls run in viewModelScope, and some jobs are kept
 * in fields so later coroutines can join them: chip filtering waits for the chips fetch, and the
 * promo check waits for the in-home prompt request. onStart starts these flows, and the screen
 * reads results through the getters at the end.
 */
package com.veldetro.myq.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.veldetro.myq.common.SingleLiveEvent
import com.veldetro.utility.helpers.Logger
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.ErrorListener
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.SdkSettings
import myq.sdk.common.misc.UserPreferences
import myq.sdk.common.misc.MyQUtils
import myq.sdk.common.misc.features.badge.manager.BadgeUpdateListener
import myq.sdk.common.misc.features.firebase_remote_config.RemoteConfigManager
import myq.sdk.common.misc.helpers.RemoteConfigValueListener
import myq.sdk.common.misc.tend.TendErrorResponse
import myq.sdk.common.misc.utils.feature.FeatureFlags
import myq.sdk.common.misc.utils.isJobActive
import myq.sdk.data.model.AccountRole
import myq.sdk.data.model.Device2
import myq.sdk.data.model.PromoEligibility
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.data.model.delivery.amazonkey.AmazonKeyCommand
import myq.sdk.data.model.devices.CommercialDoorOperatorDevice
import myq.sdk.data.model.device_data.DeviceRepository
import myq.sdk.data.model.devices.DeviceType3
import myq.sdk.data.model.firebase_remote_config.CarouselItem
import myq.sdk.data.model.firebase_remote_config.KeyExitModel
import myq.sdk.data.model.firebase_remote_config.KeyReminderModel
import myq.sdk.data.model.firebase_remote_config.RemoteConfigPopUp
import myq.sdk.external.api.AccountApi
import myq.sdk.external.api.AccountApi3
import myq.sdk.external.api.AccountStatusApi
import myq.sdk.external.api.AmazonKeyApi
import myq.sdk.external.api.AmazonKeyQueryApi
import myq.sdk.external.api.AnalyticsApi
import myq.sdk.external.api.DeviceApi
import myq.sdk.external.api.DeviceQueryApi
import myq.sdk.external.api.FirebaseConfigApi
import myq.sdk.external.api.RemoteConfigApi
import myq.sdk.external.api.account.AccountEvents
import myq.sdk.external.api.device.model.DeviceStatusResult
import myq.sdk.external.api.model.ApiResult

/**
 * Six parameters have no default (the two AccountEvents sources, accountApi, inAppBadgeManager,
 * trackerApi and diagnosticsApi); the rest fall back to shared instances from ApiRegistry and
 * MyQTools. Only fetchAmazonKeyPopupModels uses coroutineDispatcher, which defaults to
 * Dispatchers.IO.
 */
class HomeTabsViewModel(
    private val accountChangesObservable: AccountEvents,
    private val profileChangesObservable: AccountEvents,
    private val accountApi: AccountApi,
    private val inAppBadgeManager: BadgeUpdateListener,
    private val trackerApi: AnalyticsApi,
    private val chipsApi: RemoteConfigApi = ApiRegistry.homeV2Api,
    private val diagnosticsApi: AccountApi3,
    private val amazonKeyAdsApi: AmazonKeyApi = ApiRegistry.homeApi,
    private val whatsNewApi: FirebaseConfigApi = ApiRegistry.whatsNewApi,
    private val deliveryIntegrationApi: AccountStatusApi = ApiRegistry.deliveryIntegrationApi,
    private val features: FeatureFlags = MyQTools.features,
    private val preferenceHelper: UserPreferences = MyQTools.preferenceHelper,
    private val deviceApi: DeviceApi = ApiRegistry.getDeviceApi(),
    private val remoteConfigManager: RemoteConfigManager = MyQTools.remoteConfigManager,
    private val amazonKeyApi: AmazonKeyQueryApi = ApiRegistry.deliveryIntegrationAltApi,
    private val coroutineDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val setupDeviceApi: DeviceQueryApi = ApiRegistry.getDeviceInfoApi()
) : ViewModel() {

    private val bannerState = MutableLiveData<NavigationItems>()
    private val accountStatus = MutableLiveData<ActiveAccountInfo>()
    /**
     * Fired through call() after each account or profile update, only after refreshData has run
     * for that update.
     */
    private val accountChangedEvent = SingleLiveEvent<Void>()
    private val chipsLiveData = MutableLiveData<List<CarouselItem>>()
    private val chipsEnabled = MutableLiveData<Boolean>()
    /**
     * Set only when the filtered serial list is non-empty, so an empty result keeps the previous
     * value.
     */
    private val healthReportIds = MutableLiveData<List<String>>()
    private val firmwareBannerText = SingleLiveEvent<String>()
    private val firmwareWarningText = SingleLiveEvent<String>()
    private val firmwareErrorText = SingleLiveEvent<String>()
    private val alertDevices = SingleLiveEvent<List<Device2>>()
    private val remoteConfigEvent = SingleLiveEvent<RemoteConfigPopUp>()
    private val walmartPromoVisible = MutableLiveData<Boolean>()
    private val resumeVkpNavigation = SingleLiveEvent<Unit>()
    private val navigationEvent = SingleLiveEvent<Unit>()
    private val deviceNeedingUpdate = SingleLiveEvent<Device2>()
    private val dealerLearnMoreVisible = SingleLiveEvent<Boolean>()
    private val vkpPairingEvent = SingleLiveEvent<VkpWakeUpCompleteData>()
    private val wakeUpErrorMessage = SingleLiveEvent<String>()
    /**
     * Starts false and stays false while isVkpAlpha2Enabled is off, because
     * checkResumeVkpProvisioningBanner returns before it writes.
     */
    private val vkpBannerVisible = MutableLiveData(false)
    private val vkpSerialNumber = SingleLiveEvent<String>()
    private val vkpSetupEvent = SingleLiveEvent<Unit>()
    private val vkpErrorMessage = SingleLiveEvent<String>()
    /**
     * True only while navigateToResumeVkpProvisioningIfNeeded waits for fetchDeviceInfo.
     */
    private val vkpLoading = MutableLiveData(false)
    private val wakeUpSuccess = SingleLiveEvent<KeyExitModel>()
    private val remoteConfigFlags = SingleLiveEvent<KeyReminderModel>()
    private val amazonKeyPromo = SingleLiveEvent<AmazonKeyCommand>()
    private val amazonKeyBannerModel = SingleLiveEvent<RemoteConfigPopUp>()

    /**
     * Makes registerCommunicationListener register its callback at most once per ViewModel
     * instance.
     */
    private var homeListenerAttached = false
    private var viewInHomePromptShown = false
    /**
     * Held so checkAmazonKeyPromo can skip starting a second check while one is still running.
     */
    private var amazonKeyPromoJob: Job? = null
    /**
     * Once true, checkAmazonKeyPromo returns immediately for the rest of this instance's life; the
     * flag exists only in memory.
     */
    private var amazonKeyPromoDismissed = false
    private var viewInHomePromptJob: Job? = null
    /**
     * Checked after the key model is fetched, so a suppress call made during the fetch still stops
     * the promo from being posted.
     */
    private var amazonKeyPromoSuppressed = false
    /**
     * Makes checkNoErrorsHealthReports do its work once, unless
     * setHealthReportsCheckStartedExtension(false) resets it.
     */
    private var healthReportsCheckStarted = false
    private var suppressSetupPrompt = false
    /**
     * The chips fetch; every chip-filtering coroutine joins it first so it never filters a list
     * that is about to be replaced.
     */
    private var chipsDataSourceJob: Job? = null
    /**
     * Sorted chip list that the walmart show and hide paths read from. Hiding filters this copy
     * rather than the live list, so a later show can restore the chip. hideKeyChip also updates
     * it, so the amazon_key chip stays removed when the walmart chip is shown again.
     */
    private var currentChips: List<CarouselItem> = emptyList()

    /**
     * One listener is shared by both account and profile sources. Only ProfileUpdate entries go to
     * the profile tracker. The refresh and the event happen for every callback, even one with an
     * empty update set.
     */
    private val accountChangesListener = object : AccountEvents.AccountListener {
        override fun onItemsChanged(type: Set<AccountApi.AccountUpdate>) {
            for (accountApiAccountUpdate in type) {
                if (accountApiAccountUpdate is AccountApi.AccountUpdate.ProfileUpdate) {
                    trackerApi.userProfileTracker.onAccountChanged(accountApiAccountUpdate.profile)
                    trackerApi.userProfileTracker.onDeviceFound(accountApi.config)
                }
            }
            refreshData()
            accountChangedEvent.call()
        }
    }

    /**
     * Attached through updateDeviceData in init. On each device change it refreshes firmware
     * alerts (only when the firmware-update flow flag is on) and re-checks the resume banner.
     */
    private val deviceListener = object : DeviceRepository.DeviceListener {
        override fun onDevicesChanged() {
            if (features.isBigfootFirmwareUpdateFlowEnabled()) {
                refreshAlertDevices()
            }
            checkResumeVkpProvisioningBanner()
        }
    }

    /**
     * Ignores the message text; any reported error just reloads account data through refreshData.
     */
    private val messageListener = object : ErrorListener {
        override fun onError(message: String) {
            refreshData()
        }
    }

    /**
     * Both account sources get the same listener object, and the device listeners registered here
     * are the ones removed in onCleared.
     */
    init {
        accountChangesObservable.addListener(accountChangesListener)
        profileChangesObservable.addListener(accountChangesListener)
        deviceApi.setPollListener(messageListener)
        deviceApi.updateDeviceData(deviceListener)
    }

    /**
     * Routes remote device callbacks to onDevicesChanged, which stores the tour flag and
     * re-evaluates chip visibility. Both callback arguments are ignored.
     */
    fun registerDeviceListener() {
        deviceApi.setRemoteCallback(
            { _, _ ->
                onDevicesChanged()
            }
        )
    }


    /**
     * fetchPermissions gets an empty callback and is not awaited, so updateAccountStatus later in
     * the same refreshData still reads the accounts loaded so far.
     */
    private fun refreshAccountIfEmpty() {
        val accounts = accountApi.accounts
        if (accounts.isNullOrEmpty()) {
            accountApi.fetchPermissions { }
        }
    }

    /**
     * A null currentDevice leaves the previous ActiveAccountInfo in place instead of clearing it.
     */
    fun updateAccountStatus() {
        val accountInfo = accountApi.currentDevice
        if (accountInfo != null) {
            accountStatus.value = ActiveAccountInfo(accountInfo)
        }
    }

    /**
     * A role event is logged on every call, and refreshData calls this on each account change. A
     * null config leaves both the analytics and the banner untouched.
     */
    fun updateBannerState() {
        val currentRole = accountApi.config
        if (currentRole != null) {
            trackRoleAnalytics(currentRole)
            bannerState.value = NavigationItems(currentRole, features.isAmazonKeyCoOwnerEnabled())
        }
    }

    /**
     * Owner, CoOwner and Guest each map to their own USER_ROLE result; any other role type logs
     * nothing.
     */
    private fun trackRoleAnalytics(role: AccountRole) {
        when (role.type) {
            AccountRole.RoleType.Owner ->
                trackerApi.logProductEvent(
                    AnalyticsEvents.ProductEvent.USER_ROLE,
                    AnalyticsEvents.ProductResult.OWNER
                )
            AccountRole.RoleType.CoOwner ->
                trackerApi.logProductEvent(
                    AnalyticsEvents.ProductEvent.USER_ROLE,
                    AnalyticsEvents.ProductResult.CO_OWNER
                )
            AccountRole.RoleType.Guest ->
                trackerApi.logProductEvent(
                    AnalyticsEvents.ProductEvent.USER_ROLE,
                    AnalyticsEvents.ProductResult.GUEST
                )
            else -> {
            }
        }
    }


    /**
     * Registers once for device list updates, which decide whether the in-home prompt is checked.
     */
    private fun registerCommunicationListener() {
        // The flag is set before registering, so a repeated onStart does not register again.
        if (!homeListenerAttached) {
            homeListenerAttached = true
            deviceApi.setRemoteCallback { _, _ ->
                onDevicesLoaded()
            }
        }
    }

    /**
     * Needs at least one GDO device outside monitor-only mode, and the prompt is skipped entirely
     * when the environment is isSBDCraftsman.
     */
    private fun onDevicesLoaded() {
        if (deviceApi.gdoDevicesExcludeMonitorOnlyMode.isNotEmpty() &&
            !viewInHomePromptShown
        ) {
            if (!SdkSettings.environment.isSBDCraftsman) {
                viewInHomePrompt()
            }
        }
    }

    /**
     * Shows the prompt when it has never been shown (stored time 0), or when it has been shown
     * fewer than 2 times and at least three days (3 × 86,400,000 ms) have passed. For example,
     * with a stored time T and count 1 it is skipped at T + 2 days and allowed at T + 3 days; with
     * a count of 2 only a zero stored time allows it.
     */
    private fun viewInHomePrompt() {
        val accountId = accountApi.accountId
        val lastShownTime = preferenceHelper.getInHomePromptState(accountId)
        val promptCount = preferenceHelper.getInHomePromptShownCount()
        if (lastShownTime == 0L || (
                lastShownTime != 0L &&
                    (promptCount < 2) && (System.currentTimeMillis() >= lastShownTime + (3 * 86400000L))
                )
        ) {
            // Stored so checkAmazonKeyPromo can join it before deciding about the key promo.
            viewInHomePromptJob = viewModelScope.launch {
                val status = deliveryIntegrationApi.getStatus()
                if (status is ApiResult.Success) {
                    // Keeps only eligible partners whose deliveryPartner is exactly "walmart"
                    // (case-sensitive) and not yet linked. Null data gives a null list and no
                    // promo.
                    val walmartPartners =
                        status.data?.deliveryEligiblePartners?.filter { v6DeliveryPartner ->
                            v6DeliveryPartner.deliveryPartner.contentEquals("walmart") && !v6DeliveryPartner.isLinked
                        }

                    if (!walmartPartners.isNullOrEmpty()) {
                        // Only ever set to true here; a non-Success status or no matching partner
                        // leaves the current value as it is.
                        walmartPromoVisible.value = true
                    }
                }
            }
        }
    }

    private fun onDevicesChanged() {
        // The tour flag records whether any device exists; navigateToSetupIfNeeded reads it back.
        preferenceHelper.setTourFlag(deviceApi.allDevices.isNotEmpty())
        updateChipsVisibility()
    }

    /**
     * The dismissed flag is checked first, so a dismissed promo never starts a fetch. The job
     * check prevents overlapping fetches.
     */
    fun checkAmazonKeyPromo() {
        if (amazonKeyPromoDismissed) return
        if (amazonKeyPromoJob.isJobActive) return
        amazonKeyPromoJob = viewModelScope.launch {
            // Waits for the in-home prompt request, if one was started; a null or finished job
            // lets the check continue at once.
            this@HomeTabsViewModel.viewInHomePromptJob?.join()
            if (this@HomeTabsViewModel.amazonKeyApi.isKeySupported()) {
                val amaRemoteModel = amazonKeyAdsApi.getKey()

                if (amaRemoteModel != null && !amazonKeyPromoSuppressed) {
                    updateAmazonKeyPromo(amaRemoteModel)
                }
            }
        }
    }

    /**
     * The promo model is posted for every command. Only ResurfaceAction also loads the banner
     * popup. suspendCoroutine resumes once, when fetchMessages reports back; until then the
     * calling job, amazonKeyPromoJob, stays active and blocks new checks.
     */
    private suspend fun updateAmazonKeyPromo(model: AmazonKeyCommand) {
        amazonKeyPromo.postValue(model)
        if (model !is AmazonKeyCommand.ResurfaceAction) return

        val amazonKeyPopup: RemoteConfigPopUp? = suspendCoroutine { continuation ->
            remoteConfigManager.fetchMessages(object : RemoteConfigValueListener {
                override fun onResult(popUp: RemoteConfigPopUp?) {
                    continuation.resume(popUp)
                }
            })
        }

        // A null popup is only logged; amazonKeyBannerModel keeps its previous value.
        if (amazonKeyPopup == null) {
            Logger.errorMessage("Amazon Key banner RC model is null")
        } else {
            amazonKeyBannerModel.postValue(amazonKeyPopup)
        }
    }

    /**
     * Returns while a fetch is still running, so repeated visibility updates share one request.
     */
    private fun updateChipsDataSource() {
        if (chipsDataSourceJob.isJobActive) {
            return
        }
        chipsDataSourceJob = viewModelScope.launch {
            val remoteConfigChips: List<CarouselItem> = chipsApi.fetchRemoteConfig()
            // Sorts ascending by position, and sortedWith is stable, so chips with equal positions
            // keep their fetched order. Example: positions 3, 1, 2 become 1, 2, 3.
            chipsLiveData.value =
                remoteConfigChips.sortedWith(compareBy { it.position })
            this@HomeTabsViewModel.currentChips = chipsLiveData.value ?: listOf()
        }
    }

    fun markChipSelected(chip: CarouselItem) {
        chipsApi.setConfigKey(chip.type)
    }

    /**
     * chipsEnabled is set right away, and the list is fetched only when remote config exists. The
     * walmart chip is re-evaluated in both branches.
     */
    fun updateChipsVisibility() {
        if (chipsApi.hasRemoteConfig()) {
            chipsEnabled.value = true
            updateChipsDataSource()
        } else {
            chipsEnabled.value = false
        }

        updateWalmartChipVisibility()
    }

    /**
     * The amazon_key type is replaced by the analytics action value; any other chip type is sent
     * unchanged as the user property.
     */
    private fun trackChipTap(carouselItem: CarouselItem) {
        val action =
            when {
                carouselItem.type
                    .contentEquals("amazon_key") ->
                    AnalyticsEvents.AnalyticsAction.HOME_CHIP_KEY_BY_AMAZON.value
                else -> carouselItem.type
            }
        trackerApi.setUserProperty(action)
    }

    private fun hideWalmartChipVisibility() {
        viewModelScope.launch {
            chipsDataSourceJob?.join()
            // Filters the stored snapshot, so repeated hides give the same list and the next show
            // can restore the chip.
            chipsLiveData.value = currentChips.filter {
                !it.type.contentEquals("walmart_legchip")
            }
        }
    }

    private fun showWalmartChipVisibility() {
        viewModelScope.launch {
            chipsDataSourceJob?.join()
            // Restores the last fetched list, minus any chip that hideKeyChip removed.
            chipsLiveData.value = currentChips
        }
    }

    fun hideKeyChip() {
        viewModelScope.launch {
            chipsDataSourceJob?.join()
            // Does nothing while chips are disabled or before the first state is known, since null
            // is not true.
            if (chipsEnabled.value == true) {
                chipsLiveData.value = (chipsLiveData.value ?: emptyList()).filter {
                    !it.type.contentEquals("amazon_key")
                }
                currentChips = chipsLiveData.value ?: emptyList()
            }
        }
    }

    fun trackUntouchedChipsImpressions() {
        viewModelScope.launch {
            chipsDataSourceJob?.join()
            if (chipsEnabled.value == true) {
                val chips = chipsLiveData.value ?: emptyList()
                // The filter also has a side effect: each walmart_legchip logs a view-item event
                // with a fresh group id. The filter keeps chips whose type isFeatureEnabled
                // reports false, and each kept chip is passed to trackChipTap.
                chips.filter { chip ->
                    if (chip.type.contentEquals("walmart_legchip")) {
                        trackerApi.logViewItemEvent(
                            AnalyticsEvents.AnalyticsCategory.HOME_SCREEN_CHIP,
                            AnalyticsEvents.AnalyticsAction.HOME_CHIP_KEY_BY_WALMART,
                            fetchGroupId().toString(),
                            null
                        )
                    }
                    !chipsApi.isFeatureEnabled(chip.type)
                }.forEach {
                    trackChipTap(it)
                }
            }
        }
    }

    fun updateWalmartChipVisibility() {
        // With in-home setup off, the walmart chip is hidden without a network call.
        if (!features.isInHomeSetupEnabled()) {
            hideWalmartChipVisibility()
            return
        }

        viewModelScope.launch {
            when (val status = deliveryIntegrationApi.getStatusSummary()) {
                is ApiResult.Success -> {
                    // Data that is not a PromoEligibility becomes null and hides the chip, just as
                    // a failed status does.
                    val promo = status.data as? PromoEligibility
                    if (promo == PromoEligibility.Promo) {
                        showWalmartChipVisibility()
                    } else {
                        hideWalmartChipVisibility()
                    }
                }

                else -> hideWalmartChipVisibility()
            }
        }
    }

    fun markAmazonKeyPromoSeen(promo: AmazonKeyCommand) {
        amazonKeyAdsApi.updateKey(promo)
    }

    /**
     * Removes the key chip from the carousel and blocks further promo checks for this instance
     * before handing the promo to storeKey.
     */
    fun dismissAmazonKeyPromo(promo: AmazonKeyCommand) {
        hideKeyChip()
        amazonKeyPromoDismissed = true
        amazonKeyAdsApi.storeKey(promo)
    }

    fun clearInAppBadge() {
        inAppBadgeManager.update()
    }

    fun dismissBadges() {
        whatsNewApi.refreshRemoteConfig()
        inAppBadgeManager.update()
    }

    /**
     * Returns the Job so a caller can wait for it. The once-only flag is read and set inside the
     * coroutine.
     */
    fun checkNoErrorsHealthReports(): Job {
        return viewModelScope.launch {
            if (healthReportsCheckStarted) return@launch
            healthReportsCheckStarted = true
            // Only devices the user can control and that are not commercial door operators count;
            // without one, the diagnostics call is skipped.
            val hasNonComDevice = deviceApi.allDevices.any {
                deviceApi.canControl(it) && it !is CommercialDoorOperatorDevice
            }
            if (!hasNonComDevice) return@launch
            val response = diagnosticsApi.getAccountInfo()
            if (response is ApiResult.Success) {
                val healthDevices = response.data?.healthReportDevices ?: listOf()
                // Drops reported serials that match no local device or that match a commercial
                // operator, so the result is always a subset of the known devices.
                val filteredSerials = healthDevices.filter {
                    val dev = deviceApi.findDeviceBySerial(it.deviceId)
                    dev != null && dev !is CommercialDoorOperatorDevice
                }.map {
                    it.deviceId
                }
                if (filteredSerials.isNotEmpty()) {
                    healthReportIds.value = filteredSerials
                }
            }
        }
    }

    /**
     * A null list does nothing. Serials are handled in order, one request at a time. A failed
     * request is skipped, and removal is tracked only for successes whose serial still matches a
     * local device.
     */
    fun stopSharingHealthReports(stopSharingHealthReports: List<String>?): Job {
        return viewModelScope.launch {
            if (stopSharingHealthReports == null) return@launch
            for (serial in stopSharingHealthReports) {
                val response = diagnosticsApi.resetPassword(serial)
                if (response is ApiResult.Success) {
                    deviceApi.findDeviceBySerial(serial)?.let { device: Device2 ->
                        trackerApi.dealerTracker.trackDeviceRemoved(
                            device
                        )
                    }
                }
            }
        }
    }

    /**
     * Keeps chub devices that have a pending or timed-out update, a requested update or a needed
     * firmware update. An empty list is still posted, which clears earlier alerts.
     */
    fun refreshAlertDevices() {
        val devices = deviceApi.allDevices
        val alertDevicesList = mutableListOf<Device2>()
        for (device in devices) {
            if (MyQUtils.isChubDevice(device.serialNumber)) {
                if (device.isUpdatePendingOrTimedOut || device.isUpdateRequested || device.needsFirmwareUpdate) {
                    alertDevicesList.add(device)
                }
            }
        }
        alertDevices.value = alertDevicesList
    }

    fun hasGatewayVkp(): Boolean {
        // Matches each gateway's deviceType string against GATEWAY_VKP's mwString.
        val vkpDevices = deviceApi.gatewayDevices.filter { it.deviceType == DeviceType3.GATEWAY_VKP.mwString }
        return vkpDevices.isNotEmpty()
    }

    /**
     * The banner shows only for a success result whose online value is true; every other result
     * hides it.
     */
    fun checkResumeVkpProvisioningBanner() {
        if (!features.isVkpAlpha2Enabled()) return
        viewModelScope.launch {
            val result = setupDeviceApi.fetchDeviceInfo()
            if (result is DeviceStatusResult.DeviceStatusSuccess) {
                vkpBannerVisible.value = result.online
            } else {
                vkpBannerVisible.value = false
            }
        }
    }

    /**
     * Navigates only when unpaired Hawkeye cameras exist, the tour flag saved by onDevicesChanged
     * is false, the welcome tour has not been shown and the prompt is not suppressed.
     */
    fun navigateToSetupIfNeeded() {
        val shouldNavigate = deviceApi.unpairedHawkeyeCameras.isNotEmpty() &&
            preferenceHelper.getTourFlag() == false &&
            !preferenceHelper.getShowedWelcomeTour() && !suppressSetupPrompt
        if (shouldNavigate) {
            navigationEvent.postValue(Unit)
        }
    }

    /**
     * Loading is set before launching and cleared as soon as the fetch returns, for any result. An
     * online device posts its serial, an offline one fires the setup event, an error posts its
     * code and an empty result posts nothing.
     */
    fun navigateToResumeVkpProvisioningIfNeeded() {
        if (!features.isVkpAlpha2Enabled()) return
        vkpLoading.value = true
        viewModelScope.launch {
            val result = setupDeviceApi.fetchDeviceInfo()
            vkpLoading.value = false
            when (result) {
                is DeviceStatusResult.DeviceStatusSuccess -> {
                    if ((result.online)) {
                        vkpSerialNumber.value = result.serialNumber
                    } else {
                        vkpSetupEvent.call()
                    }
                }
                is DeviceStatusResult.DeviceStatusError -> {
                    vkpErrorMessage.value = result.messageErrorCode
                }
                DeviceStatusResult.DeviceStatusEmpty -> Unit
            }
        }
    }

    fun suppressAmazonKeyPromo() {
        amazonKeyPromoSuppressed = true
    }

    /**
     * Visible is true for a success with non-null details and false for a success with null
     * details; a failed call leaves the value unchanged.
     */
    fun navigateToDealerLearnMore(): Job {
        return viewModelScope.launch {
            when (val response = diagnosticsApi.getAccountDetails()) {
                is ApiResult.Success -> {
                    val accountDetails = response.data
                    dealerLearnMoreVisible.value = accountDetails != null
                }
                else -> {
                }
            }
        }
    }

    fun getDealerLearnMoreVisible(): LiveData<Boolean> {
        return dealerLearnMoreVisible
    }

    /**
     * vkpState is not read here; it is passed back unchanged with the serial in the pairing event
     * when the fetch succeeds.
     */
    fun wakeUpVKP(serialNumber: String, vkpState: Int) {
        viewModelScope.launch {
            val result = deviceApi.fetchPropertiesAsync(serialNumber)
            result.onSuccess { _ ->
                vkpPairingEvent.postValue(
                    VkpWakeUpCompleteData(
                        serialNumber,
                        vkpState
                    )
                )
            }
            result.onError { error: TendErrorResponse ->
                wakeUpErrorMessage.postValue(
                    error.resolveErrorCode()
                )
            }
        }
    }

    /**
     * Posts the first device for which isSchedulingAllowed is true.
     */
    fun selectDeviceNeedingUpdate() {
        val firstDeviceNeedingUpdate = deviceApi.allDevices.firstOrNull { device ->
            device.isSchedulingAllowed
        }
        // When no device qualifies, nothing is posted and observers keep their last value.
        firstDeviceNeedingUpdate?.let {
            deviceNeedingUpdate.value = it
        }
    }

    /**
     * The analytics event is logged before anything else. Only one text is set, checked in order:
     * pending or timed out, then requested, then needs update. A device matching none of these
     * only produces the event.
     */
    fun showFirmwareBanner(device: Device2) {
        trackerApi.logSimpleEvent(
            AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP,
            AnalyticsEvents.AnalyticsAction.FIRMWARE_UPDATE_BANNER
        )
        val serialNumber = device.serialNumber
        when {
            device.isUpdatePendingOrTimedOut -> firmwareErrorText.setValue(
                serialNumber,
            )

            device.isUpdateRequested -> firmwareWarningText.setValue(
                serialNumber
            )

            device.needsFirmwareUpdate -> firmwareBannerText.setValue(
                serialNumber
            )
        }
    }

    /**
     * Resets the linking tracker before reading its group id, and the !! requires that id to be
     * non-null after the reset.
     */
    private fun fetchGroupId(): UUID {
        val crashTrackerApi = trackerApi.inHomeLinkingTracker
        crashTrackerApi.reset()
        return crashTrackerApi.getGroupId()!!
    }

    fun fetchAmazonKeyPopupModels(): Job {
        // Runs on coroutineDispatcher (IO by default), so both results are delivered with
        // postValue rather than value.
        return viewModelScope.launch(coroutineDispatcher) {
            wakeUpSuccess.postValue(remoteConfigManager.getMainConfig())
            remoteConfigFlags.postValue(remoteConfigManager.getTertiaryConfig())
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Events that need cleanup
        accountChangesObservable.removeListener(accountChangesListener)
        profileChangesObservable.removeListener(accountChangesListener)
        deviceApi.setStatusListener(messageListener)
        // Removes the device listener added through updateDeviceData in init.
        deviceApi.removeDeviceData(deviceListener)
    }

    /**
     * After this, walmart show and hide have nothing to restore until updateChipsDataSource
     * fetches again.
     */
    fun clearChips() {
        chipsLiveData.value = emptyList()
        currentChips = emptyList()
    }

    /**
     * refreshData already runs checkAmazonKeyPromo, so the second call here returns early while
     * the first job is active. The callback re-evaluates chips once the primary device has loaded.
     */
    fun onStart() {
        refreshData()
        updateChipsVisibility()
        checkAmazonKeyPromo()
        if (features.isInHomeSetupEnabled()) {
            registerCommunicationListener()
        }
        // The home's users arrive after the chips were first chosen (the co-owner chip reads them).
        accountApi.fetchPrimaryDevice { updateChipsVisibility() }
    }

    /**
     * The steps run synchronously except for the promo check, which launches its own coroutine.
     */
    private fun refreshData() {
        refreshAccountIfEmpty()
        updateAccountStatus()
        updateBannerState()
        clearInAppBadge()
        checkAmazonKeyPromo()
    }

    fun setSuppressSetupPromptExtension(suppress: Boolean) {
        suppressSetupPrompt = suppress
    }

    /**
     * Passing false lets checkNoErrorsHealthReports call the diagnostics API again.
     */
    fun setHealthReportsCheckStartedExtension(started: Boolean) {
        healthReportsCheckStarted = started
    }

    /**
     * Null until updateBannerState has found a role.
     */
    fun getCurrentNavigationItems(): NavigationItems? = bannerState.value

    /**
     * Read-only views of the private fields. chipsEnabledLiveData and getChipsEnabled return the
     * same object.
     */
    val chips: LiveData<List<CarouselItem>>
        get() = chipsLiveData
    val accountStatusLiveData: LiveData<ActiveAccountInfo>
        get() = accountStatus
    val bannerStateLiveData: LiveData<NavigationItems>
        get() = bannerState
    val accountChangedEventLiveData: LiveData<Void>
        get() = accountChangedEvent
    val healthReportIdsLiveData: LiveData<List<String>>
        get() = healthReportIds
    val firmwareBannerLiveData: LiveData<String>
        get() = firmwareBannerText
    val firmwareWarningLiveData: LiveData<String>
        get() = firmwareWarningText
    val firmwareErrorLiveData: LiveData<String>
        get() = firmwareErrorText
    val walmartPromoLiveData: LiveData<Boolean>
        get() = walmartPromoVisible
    val chipsEnabledLiveData: LiveData<Boolean>
        get() = chipsEnabled
    val alertDevicesLiveData: LiveData<List<Device2>>
        get() = alertDevices
    val resumeVkpNavigationLiveData: LiveData<Unit>
        get() = resumeVkpNavigation
    val amazonKeyPromoLiveData: LiveData<AmazonKeyCommand>
        get() = amazonKeyPromo
    val amazonKeyBannerModelLiveData: LiveData<RemoteConfigPopUp>
        get() = amazonKeyBannerModel
    fun getDeviceNeedingUpdate(): LiveData<Device2> = deviceNeedingUpdate
    fun getVkpPairingEvent(): LiveData<VkpWakeUpCompleteData> = vkpPairingEvent
    fun getWakeUpErrorMessage(): LiveData<String> = wakeUpErrorMessage
    fun getResumeVkpVisible(): LiveData<Boolean> = vkpBannerVisible
    fun getResumeVkpSerial(): LiveData<String> = vkpSerialNumber
    fun getVkpSetupEvent(): LiveData<Unit> = vkpSetupEvent
    fun getVkpErrorMessage(): LiveData<String> = vkpErrorMessage
    fun getVkpLoading(): LiveData<Boolean> = vkpLoading
    fun getWakeUpSuccess(): LiveData<KeyExitModel> = wakeUpSuccess
    fun getRemoteConfigEvents(): LiveData<KeyReminderModel> = remoteConfigFlags
    fun isHealthReportsCheckStarted(): Boolean = healthReportsCheckStarted
    fun getNavigationEvent(): LiveData<Unit> = navigationEvent
    fun getChipsEnabled(): LiveData<Boolean> = chipsEnabled
}
