/*
 * Drives the camera subscription screens: it reads cameras and subscription records through the
 * SDK APIs, decides which list, prompt or reminder to show, and reports each outcome through
 * one-shot events that callers reach via getters. Work usually begins at onScreenStarted, which
 * runs once per instance and tries pending survey or announcement flows before handleAccountLogin.
 * That method either checks co-owner accounts or calls loadAllSubscriptions, which groups cameras
 * by trial-reminder levels stored in UserPreferences. selectedDeviceId is shared state:
 * sortSubscriptions and notifyIfAllFetched set it, and selectDevice falls back to it. Most request
 * methods fire loadCompleteEvent before the request and loadingDismissEvent after the response.
 */
package com.veldetro.myq.features.subscription

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.SingleLiveEvent
import com.veldetro.network.framework.model.subscriptionservice.SubscriptionStatus
import java.util.ArrayList
import java.util.Locale
import kotlinx.coroutines.launch
import myq.sdk.MyQSdk
import myq.sdk.common.misc.BUILD_MODE
import myq.sdk.common.misc.UserPreferences
import myq.sdk.common.misc.features.firebase_remote_config.RemoteConfigManager
import myq.sdk.common.misc.helpers.DateUtils
import myq.sdk.common.misc.helpers.RemoteConfigEntryListener
import myq.sdk.common.misc.helpers.RemoteConfigTypeListener
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.utils.isActiveSubscription
import myq.sdk.common.misc.utils.isSevenDayStorageProduct
import myq.sdk.common.misc.utils.isStorageOrPaidSubscription
import myq.sdk.common.misc.utils.isThirtyDayStorageProduct
import myq.sdk.common.misc.utils.feature.FeatureFlags
import myq.sdk.data.model.AccountRole
import myq.sdk.data.model.Device2
import myq.sdk.data.model.devices.CameraDevice
import myq.sdk.data.model.devices.DeviceType3
import myq.sdk.data.model.firebase_remote_config.RemoteConfig
import myq.sdk.data.model.firebase_remote_config.SetupScreenConfig
import myq.sdk.external.api.AccountApi
import myq.sdk.external.api.AnalyticsApi
import myq.sdk.external.api.DeviceApi
import myq.sdk.external.api.SubscriptionApi
import myq.sdk.internal.api.tracker.other.CameraTracker

/**
 * Each dependency defaults to a shared SDK or tools instance, so the ViewModel can be built with
 * no arguments or with replacements passed in; preferenceHelper is public while the others stay
 * private.
 */
class CameraSubscriptionViewModel(
    private val app: Application = MyQTools.application,
    private val subscriptionApi: SubscriptionApi = MyQSdk.subscriptionApi,
    private val accountApi: AccountApi = MyQSdk.accountApi,
    val preferenceHelper: UserPreferences = MyQTools.preferenceHelper,
    private val remoteConfigManager: RemoteConfigManager = MyQTools.remoteConfigManager,
    private val trackerApi: AnalyticsApi = MyQSdk.trackerApi,
    private val features: FeatureFlags = MyQTools.features,
    private val deviceApi: DeviceApi = MyQSdk.deviceApi()
) : AndroidViewModel(app) {
    /**
     * Read once at construction, so the follow-up, popup and survey preferences below are keyed by
     * the account that was active when this ViewModel was created.
     */
    private val accountId = accountApi.accountId

    /**
     * Serial number of the camera to act on when selectDevice gets no id; empty means none has
     * been chosen. sortSubscriptions and notifyIfAllFetched set it, and selectDevice reads it.
     */
    private var selectedDeviceId = ""
    /**
     * Makes onScreenStarted act only on its first call for this instance.
     */
    private var subscriptionChecked = false
    /**
     * Ensures fetchCoOwnerStatus fires subscriptionLoadedEvent at most once, even when several
     * co-owner accounts report cameras.
     */
    private var initialFetchDone = false

    /**
     * Fired by fetchSubscriptionForSource when the device already has an active subscription.
     */
    private val subscriptionStatusEvent = SingleLiveEvent<Void>()

    /**
     * Fired just before most requests start; loadingDismissEvent is its counterpart once the
     * response arrives.
     */
    private val loadCompleteEvent = SingleLiveEvent<Void>()

    /**
     * Fired from buildSubscriptionData for each list row whose camera has an active storage or
     * paid plan.
     */
    private val activeSubscriptionEvent = SingleLiveEvent<Void>()

    private val freeTrialFailureEvent = SingleLiveEvent<Void>()

    private val purchaseSuccessEvent = SingleLiveEvent<Void>()

    private val purchaseFailureEvent = SingleLiveEvent<Void>()

    /**
     * Carries (device serial, plan tag): "free_trial" after a trial starts, or "paid_subscription"
     * when the device's trial was already used.
     */
    private val subscriptionCreatedLive = SingleLiveEvent<Pair<String, String>>()

    /**
     * Receives the comma-joined serial numbers of cameras whose trial enrollment succeeded in
     * handleSubscriptionsResponse.
     */
    private val cameraNamesLive = SingleLiveEvent<String>()

    /**
     * Full subscription website address built by buildSubscriptionUrl.
     */
    private val redirectUrlLive = SingleLiveEvent<String>()

    private val activeStatusLive = SingleLiveEvent<Boolean>()

    /**
     * (plan, label) for an active device subscription; the plan may be null, and the label is
     * empty for plans that none of the checks recognize.
     */
    private val activeSubscriptionLive = SingleLiveEvent<Pair<String?, String>>()

    /**
     * (plan to offer, not-active label): "paid_subscription" if a free trial was already
     * activated, otherwise "free_trial".
     */
    private val inactiveSubscriptionLive = SingleLiveEvent<Pair<String, String>>()

    private val subscriptionErrorEvent = SingleLiveEvent<Void>()

    /**
     * Day count from fetchSubscriptionDuration: 30, 7, or 1 for inactive or failed lookups.
     */
    private val daysRemainingLive = SingleLiveEvent<Int>()

    private val loadingDismissEvent = SingleLiveEvent<Void>()

    private val anySubscriptionLive = SingleLiveEvent<String>()

    private val freeTrialLive = SingleLiveEvent<String>()

    private val accountSubscriptionsLive =
        SingleLiveEvent<List<CameraSubscriptionFragment.CameraSubscriptionData>>()

    /**
     * (joined names of cameras whose free trial expired, serial of the first of them), posted by
     * loadAllSubscriptions.
     */
    private val subscriptionDetailsLive = SingleLiveEvent<Pair<String, String>>()

    /**
     * Serial of the first camera in the seven-day reminder group.
     */
    private val selectedDeviceIdLive = SingleLiveEvent<String>()

    /**
     * Receives selectedDeviceId when notifyIfAllFetched decides a renewal reminder is due.
     */
    private val defaultDeviceIdLive = SingleLiveEvent<String>()

    /**
     * Serial of the first camera in the three-day reminder group, posted only when the trial
     * reminder remote flag is on.
     */
    private val subscribedCameraLive = SingleLiveEvent<String>()

    /**
     * Fired by handleAccountLogin on a first login that has co-owners and cameras, and by
     * fetchCoOwnerStatus when a co-owned account has a camera.
     */
    private val subscriptionLoadedEvent = SingleLiveEvent<Void>()

    private val remoteConfigLive = SingleLiveEvent<SetupScreenConfig>()

    private val firebaseRemoteConfigLive = SingleLiveEvent<RemoteConfig>()

    /**
     * Filter name of the pending survey chosen by showPendingFlows.
     */
    private val surveyFilterLive = SingleLiveEvent<String>()

    fun getCameraNamesLive(): SingleLiveEvent<String> {
        return cameraNamesLive
    }

    fun getLoadCompleteEvent(): SingleLiveEvent<Void> {
        return loadCompleteEvent
    }

    fun getActiveSubscriptionEvent(): SingleLiveEvent<Void> {
        return activeSubscriptionEvent
    }

    fun getSelectedDeviceIdLive(): SingleLiveEvent<String> {
        return selectedDeviceIdLive
    }

    fun getDefaultDeviceIdLive(): SingleLiveEvent<String> {
        return defaultDeviceIdLive
    }

    fun getSubscriptionDetailsLive(): SingleLiveEvent<Pair<String, String>> {
        return subscriptionDetailsLive
    }

    fun getFreeTrialFailureEvent(): SingleLiveEvent<Void> {
        return freeTrialFailureEvent
    }

    fun getSurveyFilterLive(): SingleLiveEvent<String> {
        return surveyFilterLive
    }

    fun getFreeTrialLive(): SingleLiveEvent<String> {
        return freeTrialLive
    }

    fun getAnySubscriptionLive(): SingleLiveEvent<String> {
        return anySubscriptionLive
    }

    fun getAccountSubscriptionsLive(): SingleLiveEvent<List<CameraSubscriptionFragment.CameraSubscriptionData>> {
        return accountSubscriptionsLive
    }

    fun getActiveSubscriptionLive(): SingleLiveEvent<Pair<String?, String>> {
        return activeSubscriptionLive
    }

    fun getInactiveSubscriptionLive(): SingleLiveEvent<Pair<String, String>> {
        return inactiveSubscriptionLive
    }

    fun getActiveStatusLive(): SingleLiveEvent<Boolean> {
        return activeStatusLive
    }

    fun getSubscriptionErrorEvent(): SingleLiveEvent<Void> {
        return subscriptionErrorEvent
    }

    fun getRedirectUrlLive(): SingleLiveEvent<String> {
        return redirectUrlLive
    }

    fun getDaysRemainingLive(): SingleLiveEvent<Int> {
        return daysRemainingLive
    }

    fun getSubscriptionCreatedLive(): SingleLiveEvent<Pair<String, String>> {
        return subscriptionCreatedLive
    }

    fun getFirebaseRemoteConfigLive(): SingleLiveEvent<RemoteConfig> {
        return firebaseRemoteConfigLive
    }

    fun getRemoteConfigLive(): SingleLiveEvent<SetupScreenConfig> {
        return remoteConfigLive
    }

    fun getSubscribedCameraLive(): SingleLiveEvent<String> {
        return subscribedCameraLive
    }

    fun getSubscriptionLoadedEvent(): SingleLiveEvent<Void> {
        return subscriptionLoadedEvent
    }

    fun getPurchaseSuccessEvent(): SingleLiveEvent<Void> {
        return purchaseSuccessEvent
    }

    fun getPurchaseFailureEvent(): SingleLiveEvent<Void> {
        return purchaseFailureEvent
    }

    /**
     * Starts a free trial for every device at once, then calls listener a single time, after the
     * last callback, with the devices split by outcome. Example: three devices answering true,
     * false, true give onSplit([first, third], [second]), with each list in the order the
     * callbacks arrived. With an empty list no request runs and the listener is never called. The
     * completed counter and both lists are shared by all callbacks.
     */
    private fun subscribeFreeTrialDevices(
        devices: List<Device2>,
        listener: CameraSplitListener?
    ) {
        var completed = 0
        val camerasSuccess = ArrayList<Device2>()
        val camerasFail = ArrayList<Device2>()
        for (device in devices) {
            subscribeDevice(device.serialNumber, "free_trial", object : BooleanResultListener {
                override fun onResult(success: Boolean) {
                    completed++
                    (if (success) camerasSuccess else camerasFail).add(device)
                    if (completed == devices.size) {
                        listener?.onSplit(camerasSuccess, camerasFail)
                    }
                }
            })
        }
    }

    /**
     * True when sub belongs to device, has the "free_trial" plan, and
     * DateUtils.isDateAfter(sub.endDate, latestDate) holds; notifyIfAllFetched uses it to move
     * latestDate forward one trial at a time.
     */
    private fun isFreeTrialFor(
        device: Device2,
        sub: SubscriptionStatus?,
        latestDate: String?
    ): Boolean {
        // The serial comparison comes first and only matches a non-null sub, which allows the
        // plain sub. accesses that follow.
        return sub?.serialNumber == device.serialNumber && sub.subscriptionPlan != null && sub.subscriptionPlan == "free_trial" && isSameString(
            sub.endDate,
            latestDate
        )
    }

    /**
     * Unlike hasActiveSubscription, this also requires the record's active flag, so an ended
     * storage or paid plan does not stop the reminder search in notifyIfAllFetched.
     */
    private fun isActivePaidFor(device: Device2, sub: SubscriptionStatus?): Boolean {
        return sub?.serialNumber == device.serialNumber && sub.subscriptionPlan != null && isStorageOrPaidSubscription(sub.subscriptionPlan) && sub.isHasActiveSubscription
    }

    /**
     * Asks deviceApi for the given account's devices; if one is a camera, marks that account's
     * shareable popup as shown and fires subscriptionLoadedEvent once. Nothing is recorded when no
     * camera is found, so checkFreeTrialCameras queries that account again on a later call. The
     * parameter shadows the accountId field.
     */
    private fun fetchCoOwnerStatus(accountId: String) {
        deviceApi.sendCommand(accountId) { _, devicesList ->
            val found = devicesList?.firstOrNull { device -> device.isCamera }

            if (found != null) {
                preferenceHelper.addCameraShareablePopup(accountId)
                if (!initialFetchDone) {
                    subscriptionLoadedEvent.call()
                    initialFetchDone = true
                }
            }
        }
    }

    /**
     * Passes the arguments to DateUtils.isDateAfter in the same order, so the result is that date
     * comparison rather than string equality.
     */
    private fun isSameString(s1: String?, s2: String?): Boolean {
        return DateUtils.isDateAfter(s1, s2)
    }

    /**
     * Co-owner accounts take precedence: each co-owner account whose popup has not been shown gets
     * a fetchCoOwnerStatus query. loadAllSubscriptions runs only when no such account exists and
     * this account has cameras. Example: one pending co-owner account means no reminder check this
     * time, even if cameras exist.
     */
    private fun checkFreeTrialCameras() {
        var hasPossibly = false
        for (account in accountApi.deviceSummaries) {
            if (account.accountRole.isCoOwner && !preferenceHelper.isCameraShareablePopupShown(account.accountId)) {
                fetchCoOwnerStatus(account.accountId)
                hasPossibly = true
            }
        }

        if (!hasPossibly && deviceApi.cameras.isNotEmpty()) {
            loadAllSubscriptions()
        }
    }

    /**
     * Picks a follow-up level from the days since date, records it for the account, and returns
     * true if a reminder should show. Level 2, at 90 or more days, is recorded and returned on
     * every call; levels 1 (30 or more days) and 0 (14 or more days) are recorded only once each.
     * Example: at 45 days with level 1 already stored, the 14-day branch runs, records level 0 if
     * it is absent, and otherwise the method returns false.
     */
    private fun showRenewalReminder(date: String?): Boolean {
        val interval = DateUtils.daysSince(date)
        return when {
            interval >= 90 -> {
                preferenceHelper.appendFollowupDisplayed(2, accountId)
                true
            }

            interval >= 30 && !preferenceHelper.containsFollowup(1, accountId) -> {
                preferenceHelper.appendFollowupDisplayed(1, accountId)
                true
            }

            interval >= 14 && !preferenceHelper.containsFollowup(0, accountId) -> {
                preferenceHelper.appendFollowupDisplayed(0, accountId)
                true
            }

            else -> false
        }
    }

    /**
     * True when any record for deviceId has a storage or paid plan; the record's active flag is
     * not checked, so an ended paid plan still counts. loadAllSubscriptions uses this to skip
     * free-trial reminders for cameras that also have such a plan.
     */
    fun hasActiveSubscription(
        deviceId: String,
        subscriptions: Array<out SubscriptionStatus?>
    ): Boolean {
        for (sub in subscriptions) {
            if (sub?.serialNumber == deviceId && sub.subscriptionPlan != null && isStorageOrPaidSubscription(sub.subscriptionPlan)) {
                return true
            }
        }
        return false
    }

    /**
     * An empty argument falls back to selectedDeviceId. With the website feature on, this always
     * opens the website, whose URL depends on whether the id is empty. Otherwise a known id buys
     * for that device, and no id at all goes to purchaseAccountSubscription.
     */
    fun selectDevice(specificDeviceId: String = "") {
        var deviceId = specificDeviceId

        if (deviceId.isEmpty()) {
            deviceId = selectedDeviceId
        }

        if (features.isCameraSubscriptionWebsiteEnabled()) {
            openSubscriptionWebsite(deviceId)
        } else if (deviceId.isNotEmpty()) {
            fetchDeviceSubscription(deviceId)
        } else {
            purchaseAccountSubscription()
        }
    }

    /**
     * On the first call for an account, marks the shareable popup as shown before any other check,
     * so later calls take the else branch. Owners with cameras and either a co-owner user or a
     * pending co-owner invitation get subscriptionLoadedEvent. Owners without cameras, or without
     * any co-owner, go through checkFreeTrialCameras instead. Co-owners with cameras get
     * subscriptionLoadedEvent; other roles, and co-owners without cameras, get nothing. On later
     * calls, only owners with cameras reach loadAllSubscriptions.
     */
    fun handleAccountLogin() {
        if (!preferenceHelper.isCameraShareablePopupShown(accountId)) {
            preferenceHelper.addCameraShareablePopup(accountId)

            if (accountApi.config.isOwner) {
                val account = accountApi.currentDevice

                val devices = account.accountUsers ?: emptyList()
                // A user counts only when firstItem is non-null and reports a co-owner.
                var deviceFound = devices.any { it.firstItem?.isCoOwner == true }

                // A pending invitation with the co-owner role also counts, through coOwnerFound.
                var coOwnerDevice = accountApi.currentDevice.accountInvitations?.firstOrNull {
                    it.role == AccountRole.RoleType.CoOwner
                }

                var coOwnerFound = coOwnerDevice != null

                if (deviceApi.cameras.isEmpty() || (!deviceFound && !coOwnerFound)) {
                    checkFreeTrialCameras()
                    return
                }
            } else if (!accountApi.config.isCoOwner) {
                return
            } else if (deviceApi.cameras.isEmpty()) {
                return
            }

            subscriptionLoadedEvent.call()
        } else if (deviceApi.cameras.isNotEmpty() && accountApi.config.isOwner) {
            loadAllSubscriptions()
        }
    }

    /**
     * Runs once per ViewModel instance: if showPendingFlows starts a survey or announcement, it
     * replaces the login handling for this instance.
     */
    fun onScreenStarted() {
        if (!subscriptionChecked) {
            subscriptionChecked = true

            if (!showPendingFlows()) {
                handleAccountLogin()
            }
        }
    }

    /**
     * Only posts the URL; opening it is left to whatever observes redirectUrlLive.
     */
    fun openSubscriptionWebsite(deviceId: String) {
        redirectUrlLive.value = buildSubscriptionUrl(deviceId)
    }

    /**
     * Builds one row per camera for the subscription list and hands the rows to sortSubscriptions.
     * Nothing happens without cameras, and a successful but null response neither dismisses
     * loading nor posts anything.
     */
    fun fetchSubscriptionsForDevices() {
        if (deviceApi.cameras.isNotEmpty()) {
            loadCompleteEvent.call()

            subscriptionApi.fetchSubscriptions { result ->
                result.onSuccess { subscriptions ->
                    if (subscriptions != null) {
                        val list = ArrayList<CameraSubscriptionFragment.CameraSubscriptionData>()
                        val filtered = ArrayList<SubscriptionStatus?>()
                        for (sub in subscriptions) {
                            // Drops "beta_trial" records. A null record has a null plan, which
                            // does not equal that tag, so null records are kept.
                            if (!sub?.subscriptionPlan.equals("beta_trial")) {
                                filtered.add(sub)
                            }
                        }
                        for (device in deviceApi.cameras) {
                            var added = false
                            // Only the first active record for a camera is used; a camera with
                            // none gets a row built from null, which shows as no subscription.
                            for (sub in filtered) {
                                if (sub?.serialNumber.equals(device.serialNumber) && isActiveSubscription(sub)) {
                                    list.add(buildSubscriptionData(device, sub))
                                    added = true
                                    break
                                }
                            }
                            if (!added) {
                                list.add(buildSubscriptionData(device, null))
                            }
                        }
                        loadingDismissEvent.call()
                        sortSubscriptions(list)
                    }
                }
                result.onError {
                    loadingDismissEvent.call()
                    subscriptionErrorEvent.call()
                }
            }
        }
    }

    /**
     * Sends the purchase request for one device. Loading is dismissed before purchaseSuccessEvent
     * or purchaseFailureEvent fires, so observers see both in that order.
     */
    fun fetchDeviceSubscription(deviceId: String) {
        loadCompleteEvent.call()

        subscriptionApi.purchaseSubscription(deviceId) { result ->
            loadingDismissEvent.call()
            result.onSuccess {
                purchaseSuccessEvent.call()
            }
            result.onError {
                purchaseFailureEvent.call()
            }
        }
    }

    /**
     * Used by selectDevice when no device is chosen; follows the same loading and success/failure
     * event sequence as fetchDeviceSubscription, but through restoreSubscriptions.
     */
    private fun purchaseAccountSubscription() {
        loadCompleteEvent.call()

        subscriptionApi.restoreSubscriptions { result ->
            loadingDismissEvent.call()
            result.onSuccess {
                purchaseSuccessEvent.call()
            }
            result.onError {
                purchaseFailureEvent.call()
            }
        }
    }

    /**
     * Builds the path under BUILD_MODE.myQServicesUrl with fixed tracking parameters. An empty
     * deviceId gives the subscription/details/myqvideo path with no camera parameter. A non-empty
     * id such as X1 gives subscription/management and appends &camera=X1 at the end.
     */
    fun buildSubscriptionUrl(deviceId: String): String {
        val serviceUrl = BUILD_MODE.myQServicesUrl
        val constructedUrl =
            "subscription/${if (deviceId.isEmpty()) "details/myqvideo" else "management"}?utm_source=myq-app&utm_medium=app&utm_campaign=subscription-confirmation&utm_content=video${if (deviceId.isEmpty()) "" else "&camera=$deviceId"}"
        return "$serviceUrl/$constructedUrl"
    }

    /**
     * Groups cameras by their stored trial slots, then fetches subscriptions and shows at most one
     * reminder. bList holds cameras with no level-0 record; cList and dList are the subsets also
     * missing levels 1 and 2; listFour holds cameras already at level 0. The order of priority is
     * expired, then three-day (behind a remote flag, falling back to seven-day), then seven-day,
     * then free-trial enrollment through handleSubscriptionsResponse.
     */
    fun loadAllSubscriptions() {
        val devices = deviceApi.cameras
        val bList = ArrayList<Device2>()
        val cList = ArrayList<Device2>()
        val dList = ArrayList<Device2>()
        val listFour = ArrayList<Device2>()

        // Reminder levels: 0 = trial expired, 1 = seven days left, 2 = three days left
        for (device in devices) {
            if (!preferenceHelper.containsTrialCamera(device.serialNumber, 0)) {
                bList.add(device)

                if (!preferenceHelper.containsTrialCamera(
                        device.serialNumber,
                        1
                    )
                ) {
                    cList.add(device)
                }

                if (!preferenceHelper.containsTrialCamera(
                        device.serialNumber,
                        2
                    )
                ) {
                    dList.add(device)
                }
            } else {
                listFour.add(device)
            }
        }

        // When bList is empty, every camera is in listFour, so the renewal path below runs only
        // once all cameras have a level-0 record.
        if (bList.isNotEmpty()) {
            subscriptionApi.fetchSubscriptions { result ->
                result.onSuccess { subscriptions ->
                    if (subscriptions != null) {
                        val expiredCameras = ArrayList<Device2>()
                        val sevenDayCameras = ArrayList<Device2>()
                        val threeDayCameras = ArrayList<Device2>()
                        for (sub in subscriptions) {
                            // Only free-trial records for cameras without a storage or paid plan
                            // can trigger a trial reminder.
                            if (sub?.subscriptionPlan == "free_trial" && !hasActiveSubscription(
                                    sub.serialNumber as String,
                                    subscriptions
                                )
                            ) {
                                val expiredCamera = bList.firstOrNull { it.serialNumber == sub.serialNumber as String }
                                val sevenDayCamera = cList.firstOrNull { it.serialNumber == sub.serialNumber as String }
                                val threeDayCamera = dList.firstOrNull { it.serialNumber == sub.serialNumber as String }
                                // An expired camera goes only to the expired group. A camera that
                                // has not expired can land in both the seven-day and three-day
                                // lists, and the priority below picks one.
                                if (expiredCamera != null && DateUtils.isExpired(sub.endDate)) {
                                    expiredCameras.add(expiredCamera)
                                    continue
                                }
                                if (sevenDayCamera != null && DateUtils.isExpiringWithinFormat(
                                        7,
                                        sub.endDate,
                                        "yyyy-MM-dd'T'HH:mm:ss"
                                    )
                                ) {
                                    sevenDayCameras.add(sevenDayCamera)
                                }
                                if (threeDayCamera != null && DateUtils.isExpiringWithinFormat(
                                        3,
                                        sub.endDate,
                                        "yyyy-MM-dd'T'HH:mm:ss"
                                    )
                                ) {
                                    threeDayCameras.add(threeDayCamera)
                                }
                            }
                        }
                        // Each branch records its level through addCameraTrialSlot, passing the
                        // group's serials joined by commas.
                        if (expiredCameras.isNotEmpty()) {
                            subscriptionDetailsLive.value =
                                Pair(joinCameraNames(expiredCameras), expiredCameras[0].serialNumber)
                            preferenceHelper.addCameraTrialSlot(joinCameraIds(expiredCameras), 0)
                        } else if (threeDayCameras.isNotEmpty()) {
                            // The three-day result waits on the remote flag. When the flag is off,
                            // the seven-day group is used instead; when that group is also empty,
                            // nothing is shown.
                            remoteConfigManager.fetchTrialReminderEnabled { enabled ->
                                if (enabled) {
                                    subscribedCameraLive.value = threeDayCameras[0].serialNumber
                                    preferenceHelper.addCameraTrialSlot(joinCameraIds(threeDayCameras), 2)
                                } else if (sevenDayCameras.isNotEmpty()) {
                                    onCamerasAdded(sevenDayCameras)
                                }
                            }
                        } else if (sevenDayCameras.isNotEmpty()) {
                            onCamerasAdded(sevenDayCameras)
                        } else {
                            handleSubscriptionsResponse(subscriptions)
                        }
                    }
                }
                result.onError {
                    subscriptionErrorEvent.call()
                }
            }
        } else if (listFour.isNotEmpty() && !preferenceHelper.containsFollowup(2, accountId)) {
            // All cameras are in listFour here, and this renewal flow stops once the level-2
            // follow-up has been recorded for the account.
            notifyIfAllFetched(devices, listFour)
        }
    }

    /**
     * Proceeds only when fetched covers all devices, which always holds when called from
     * loadAllSubscriptions. isActivePaidFor and isFreeTrialFor drive the scan, and
     * selectedDeviceId takes the first free-trial camera found. showRenewalReminder then decides
     * from latestDate whether defaultDeviceIdLive receives that selection.
     */
    private fun notifyIfAllFetched(
        devices: List<Device2>,
        fetched: ArrayList<Device2>
    ) {
        if (fetched.size == devices.size) {
            subscriptionApi.fetchSubscriptions { result ->
                result.onSuccess { subscriptions ->
                    if (subscriptions != null) {
                        // Stops at the first paid subscription, otherwise tracks the latest free trial date
                        var latestDate: String? = null
                        var hasActivePaid = false
                        loop@ for (device in devices) {
                            for (sub in subscriptions) {
                                if (isActivePaidFor(device, sub)) {
                                    hasActivePaid = true
                                    break@loop
                                }
                                if (isFreeTrialFor(device, sub, latestDate)) {
                                    // Filled only when empty, and kept even if a paid plan later
                                    // stops the loop.
                                    if (selectedDeviceId.isEmpty()) {
                                        selectedDeviceId = device.serialNumber
                                    }
                                    latestDate = sub?.endDate
                                }
                            }
                        }
                        if (!hasActivePaid && showRenewalReminder(latestDate)) {
                            defaultDeviceIdLive.value = selectedDeviceId
                        }
                    }
                }
            }
        }
    }

    /**
     * Orders rows as no subscription, then free trial, then storage plan, with each group sorted
     * by lowercased camera name and null names first. Groups are matched by localized label text:
     * an exact match for no subscription and a substring match for the other two. A row that
     * matches none is dropped, and a row that matches several appears more than once.
     */
    private fun sortSubscriptions(list: List<CameraSubscriptionFragment.CameraSubscriptionData>) {
        val noSubscription = list.filter {
            it.subscriptionStatus.equals(getApplication<Application>().getString(R.string.no_subscription))
        }
        val freeTrial = list.filter {
            it.subscriptionStatus?.contains(getApplication<Application>().getString(R.string.free_trial)) == true
        }
        val storagePlan = list.filter {
            it.subscriptionStatus?.contains(getApplication<Application>().getString(R.string.storage_plan)) == true
        }
        val sortedList = ArrayList<CameraSubscriptionFragment.CameraSubscriptionData>()
        sortedList.addAll(
            noSubscription.sortedBy { it.cameraName?.lowercase(Locale.getDefault()) } +
                freeTrial.sortedBy { it.cameraName?.lowercase(Locale.getDefault()) } +
                storagePlan.sortedBy { it.cameraName?.lowercase(Locale.getDefault()) }
        )
        // Preselect the first camera unless it already has a storage plan
        if (sortedList[0].subscriptionStatus?.contains(getApplication<Application>().getString(R.string.storage_plan)) == false) {
            // Reached only when the first row's status is non-null and lacks the storage label; a
            // null status yields null from contains, which is not false, so it skips this step.
            val deviceId = sortedList[0].deviceId
            if (deviceId != null) {
                selectedDeviceId = deviceId
            }
        }
        accountSubscriptionsLive.value = sortedList
    }

    /**
     * Starts free trials for the cameras that findFreeTrialDevices picks. Once all results are in,
     * it bumps each camera's enroll-tried counter, tracks the outcome under the LOGIN event with
     * the slot that counter returns, and posts the successful serials to cameraNamesLive.
     */
    private fun handleSubscriptionsResponse(subscriptions: Array<out SubscriptionStatus?>) {
        val devices = findFreeTrialDevices(subscriptions)
        if (devices.isNotEmpty()) {
            subscribeFreeTrialDevices(devices, object : CameraSplitListener {
                override fun onSplit(
                    camerasSuccess: ArrayList<Device2>,
                    camerasFail: ArrayList<Device2>
                ) {
                    for (device in camerasSuccess) {
                        // The true argument marks a successful attempt; failures use the
                        // single-argument form.
                        val slot = preferenceHelper.incrementCameraEnrollTried(device.serialNumber, true)
                        trackerApi.appTracker
                            .trackCameraDiscoveryResult(
                                CameraTracker.ResultState.SUCCESS.value,
                                CameraTracker.CameraEvent.LOGIN.value,
                                slot,
                                device.serialNumber,
                                CameraDevice.getTypeNameFromCode(device.typeId)
                            )
                    }
                    for (device in camerasFail) {
                        val slot = preferenceHelper.incrementCameraEnrollTried(device.serialNumber)
                        trackerApi.appTracker
                            .trackCameraDiscoveryResult(
                                CameraTracker.ResultState.FAILURE.value,
                                CameraTracker.CameraEvent.LOGIN.value,
                                slot,
                                device.serialNumber,
                                CameraDevice.getTypeNameFromCode(device.typeId)
                            )
                    }
                    if (camerasSuccess.isNotEmpty()) {
                        cameraNamesLive.value = joinCameraIds(camerasSuccess)
                    }
                }
            })
        }
    }

    /**
     * Seven-day reminder: posts the first camera's serial and records level 1 for the whole group,
     * so the group must not be empty.
     */
    private fun onCamerasAdded(cameras: ArrayList<Device2>) {
        selectedDeviceIdLive.value = cameras[0].serialNumber
        preferenceHelper.addCameraTrialSlot(joinCameraIds(cameras), 1)
    }

    /**
     * Chooses the row's status label. An active free trial shows daysUntil(endDate) + 1 days, so 0
     * days left shows 1, and -1 falls through to no subscription. An active storage or paid plan
     * shows the 30-day label for thirty-day products and the 7-day label for all others. Anything
     * else, including null, is no subscription.
     */
    private fun buildSubscriptionData(
        device: Device2,
        subscription: SubscriptionStatus?
    ): CameraSubscriptionFragment.CameraSubscriptionData {
        val status = if (subscription?.isHasActiveSubscription == true && subscription.subscriptionPlan == "free_trial") {
            val days = DateUtils.daysUntil(subscription.endDate) + 1
            if (days > 0) {
                getApplication<Application>().resources
                    .getQuantityString(R.plurals.subscription_account_level_free_trial, days, days)
            } else {
                getApplication<Application>().getString(R.string.no_subscription)
            }
        } else if (subscription?.isHasActiveSubscription == true && isStorageOrPaidSubscription(subscription.subscriptionPlan)) {
            // Fires for each such row, so a list with two paid cameras fires it twice.
            activeSubscriptionEvent.call()
            getApplication<Application>().getString(
                if (isThirtyDayStorageProduct(subscription.subscriptionPlan)) {
                    R.string.subscription_active_30days_label
                } else {
                    R.string.subscription_active_7days_label
                }
            )
        } else {
            getApplication<Application>().getString(R.string.no_subscription)
        }
        return CameraSubscriptionFragment.CameraSubscriptionData(
            device.name,
            status,
            device.deviceType2,
            device.serialNumber
        )
    }

    /**
     * Sends the plan request for deviceId through subscriptionApi and, after dismissing loading,
     * reduces the result to true or false for listener. Each call fires its own loading pair, so a
     * batch from subscribeFreeTrialDevices fires one pair per device.
     */
    fun subscribeDevice(
        deviceId: String,
        subscriptionPlan: String,
        listener: BooleanResultListener?
    ) {
        loadCompleteEvent.call()
        subscriptionApi.cancelSubscription(deviceId, subscriptionPlan) { result ->
            loadingDismissEvent.call()
            result.onSuccess {
                listener?.onResult(true)
            }
            result.onError {
                listener?.onResult(false)
            }
        }
    }

    /**
     * Starts a trial and tracks the outcome with the given source screen, no slot, and the type
     * name derived from deviceType. Success posts (deviceId, "free_trial") to
     * subscriptionCreatedLive; failure fires freeTrialFailureEvent.
     */
    fun startFreeTrial(
        deviceId: String,
        sourceScreen: String,
        deviceType: DeviceType3
    ) {
        subscribeDevice(deviceId, "free_trial", object : BooleanResultListener {
            override fun onResult(success: Boolean) {
                if (success) {
                    trackerApi.appTracker
                        .trackCameraDiscoveryResult(
                            CameraTracker.ResultState.SUCCESS.value,
                            sourceScreen,
                            null,
                            deviceId,
                            CameraDevice.getTypeNameFromType(deviceType)
                        )
                    subscriptionCreatedLive.value = Pair(deviceId, "free_trial")
                } else {
                    trackerApi.appTracker
                        .trackCameraDiscoveryResult(
                            CameraTracker.ResultState.FAILURE.value,
                            sourceScreen,
                            null,
                            deviceId,
                            CameraDevice.getTypeNameFromType(deviceType)
                        )
                    freeTrialFailureEvent.call()
                }
            }
        })
    }

    fun getSubscriptionStatusEvent(): SingleLiveEvent<Void> {
        return subscriptionStatusEvent
    }

    /**
     * Looks up one device and acts on the result: an active subscription fires
     * subscriptionStatusEvent, an already used free trial posts (deviceId, "paid_subscription"),
     * and anything else, including a null record, starts a free trial. integer is the device type
     * code; when it is null, the tracking call omits device details.
     */
    fun fetchSubscriptionForSource(
        deviceId: String,
        sourceScreen: String,
        integer: Int? = null
    ) {
        loadCompleteEvent.call()
        subscriptionApi.fetchSubscription(deviceId) { result ->
            result.onSuccess { subscription ->
                if (subscription?.isHasActiveSubscription == true) {
                    loadingDismissEvent.call()
                    subscriptionStatusEvent.call()
                } else if (subscription?.isActivatedFreeTrial == true) {
                    loadingDismissEvent.call()
                    subscriptionCreatedLive.value = Pair(deviceId, "paid_subscription")
                } else {
                    // subscribeDevice fires its own loading pair on top of the one started above,
                    // and the listener then dismisses loading once more.
                    subscribeDevice(
                        deviceId,
                        "free_trial",
                        object : BooleanResultListener {
                            override fun onResult(success: Boolean) {
                                loadingDismissEvent.call()
                                val result = if (success)
                                    CameraTracker.ResultState.SUCCESS.value
                                else
                                    CameraTracker.ResultState.FAILURE.value

                                if (integer == null) {
                                    trackerApi.appTracker.trackCameraDiscoveryResultSimple(
                                        result,
                                        sourceScreen,
                                        null
                                    )
                                } else {
                                    trackerApi.appTracker.trackCameraDiscoveryResult(
                                        result,
                                        sourceScreen,
                                        null,
                                        deviceId,
                                        CameraDevice.getTypeNameFromCode(integer)
                                    )
                                }
                                if (success) {
                                    subscriptionCreatedLive.value = Pair(deviceId, "free_trial")
                                } else {
                                    freeTrialFailureEvent.call()
                                }
                            }
                        })
                }
            }
            // A failed lookup is reported as a trial failure, using the same event as a failed
            // enrollment.
            result.onError {
                loadingDismissEvent.call()
                freeTrialFailureEvent.call()
            }
        }
    }

    fun getLoadingDismissEvent(): SingleLiveEvent<Void> {
        return loadingDismissEvent
    }

    /**
     * Joins names with ", ", skipping null names after the first; ["Porch", null, "Garage"] gives
     * "Porch, Garage". The list must not be empty.
     */
    fun joinCameraNames(camerasList: ArrayList<Device2>): String {
        var names = camerasList[0].name ?: ""
        if (camerasList.size > 1) {
            for (camera in camerasList.subList(1, camerasList.size)) {
                val name = camera.name ?: continue
                names = "$names, $name"
            }
        }
        return names
    }

    /**
     * Joins serial numbers with a bare comma, for example A1,B2,C3; the list must not be empty.
     * The result is the key passed to addCameraTrialSlot and the value sent to cameraNamesLive.
     */
    fun joinCameraIds(camerasList: ArrayList<Device2>): String {
        var id = camerasList[0].serialNumber
        if (camerasList.size > 1) {
            for (camera in camerasList.subList(1, camerasList.size)) {
                id = "$id,${camera.serialNumber}"
            }
        }
        return id
    }

    /**
     * Posts the active status plus a (plan, label) pair for one device. Active labels are checked
     * in order: 30-day, 7-day, then free trial with daysUntil + 1 days (falling back to the
     * generic active label at zero or less), else empty. Inactive records offer
     * "paid_subscription" if a trial was already activated, else "free_trial". A null record emits
     * nothing.
     */
    fun checkDeviceSubscription(deviceId: String) {
        loadCompleteEvent.call()
        subscriptionApi.fetchSubscription(deviceId) { result ->
            result.onSuccess { subscription ->
                if (subscription?.isHasActiveSubscription != null) {
                    if (subscription.isHasActiveSubscription) {
                        loadingDismissEvent.call()
                        val label = if (isThirtyDayStorageProduct(subscription.subscriptionPlan)) {
                            getApplication<Application>().getString(R.string.subscription_active_30days_label)
                        } else if (isSevenDayStorageProduct(subscription.subscriptionPlan)) {
                            getApplication<Application>().getString(R.string.subscription_active_7days_label)
                        } else if (subscription.subscriptionPlan == "free_trial") {
                            val days = DateUtils.daysUntil(subscription.endDate) + 1
                            if (days > 0) {
                                getApplication<Application>().resources
                                    .getQuantityString(R.plurals.subscription_active_label_free_trial, days, days)
                            } else {
                                getApplication<Application>().getString(R.string.subscription_active_label)
                            }
                        } else {
                            ""
                        }
                        // activeStatusLive is set before the pair, so observers of both receive
                        // the status first.
                        activeStatusLive.value = subscription.isHasActiveSubscription
                        activeSubscriptionLive.value = Pair(subscription.subscriptionPlan, label)
                    } else {
                        val label = getApplication<Application>().getString(R.string.subscription_not_active_label)
                        loadingDismissEvent.call()
                        val plan = if (subscription.isActivatedFreeTrial) "paid_subscription" else "free_trial"
                        activeStatusLive.value = subscription.isHasActiveSubscription
                        inactiveSubscriptionLive.value = Pair(plan, label)
                    }
                }
            }
            result.onError {
                loadingDismissEvent.call()
                subscriptionErrorEvent.call()
            }
        }
    }

    /**
     * Maps the device's plan to retention days: inactive or failed lookups give 1, thirty-day
     * products give 30, and seven-day products and free trials give 7. An active plan that is none
     * of these posts nothing.
     */
    fun fetchSubscriptionDuration(deviceId: String) {
        loadCompleteEvent.call()
        subscriptionApi.fetchSubscription(deviceId) { result ->
            loadingDismissEvent.call()
            result.onSuccess { subscription ->
                if (!isActiveSubscription(subscription)) {
                    daysRemainingLive.value = 1
                } else if (isThirtyDayStorageProduct(subscription?.subscriptionPlan)) {
                    daysRemainingLive.value = 30
                } else if (isSevenDayStorageProduct(subscription?.subscriptionPlan) || subscription?.subscriptionPlan == "free_trial") {
                    daysRemainingLive.value = 7
                }
            }
            result.onError {
                daysRemainingLive.value = 1
            }
        }
    }

    /**
     * Forwards the fetched remote config unchanged to firebaseRemoteConfigLive.
     */
    fun loadRemoteConfig() {
        remoteConfigManager.fetchRemoteConfig(object : RemoteConfigEntryListener {
            override fun onResult(remoteConfig: RemoteConfig) {
                firebaseRemoteConfigLive.value = remoteConfig
            }
        })
    }

    /**
     * Forwards the fetched setup screen config unchanged to remoteConfigLive.
     */
    fun loadSetupScreenConfig() {
        remoteConfigManager.fetchSetupScreenConfig(object : RemoteConfigTypeListener {
            override fun onResult(config: SetupScreenConfig) {
                remoteConfigLive.value = config
            }
        })
    }

    /**
     * Returns the day threshold of the highest follow-up level recorded for the account, matching
     * showRenewalReminder: level 2 gives 90, level 1 gives 30, level 0 gives 14, and none gives
     * -1.
     */
    fun getReminderThreshold(): Int {
        if (preferenceHelper.containsFollowup(2, accountId)) return 90
        if (preferenceHelper.containsFollowup(1, accountId)) return 30
        if (preferenceHelper.containsFollowup(
                0,
                accountId
            )
        ) return 14
        return -1
    }

    /**
     * Returns cameras that preferences still allow a login trial for and that have no "free_trial"
     * record at all, whether active or ended, among the given subscriptions.
     */
    private fun findFreeTrialDevices(subscriptions: Array<out SubscriptionStatus?>): List<Device2> {
        val devices = deviceApi.cameras

        val result = ArrayList<Device2>()
        for (device in devices) {
            if (preferenceHelper.shouldShowFreeTrialLogin(device.serialNumber)) {
                var found = false
                for (sub in subscriptions) {
                    if (sub?.serialNumber == device.serialNumber && sub.subscriptionPlan == "free_trial") {
                        found = true
                        break
                    }
                }
                if (!found) {
                    result.add(device)
                }
            }
        }
        return result
    }

    /**
     * Starts at most one pending flow, in a fixed order: survey A, survey B, fleeting
     * announcement, people detection announcement. Each flow starts only if its feature is on and
     * the account has not seen it, and the method returns true when one starts. Without cameras
     * nothing starts. The seen flags are only read here, not written.
     */
    private fun showPendingFlows(): Boolean {
        if (deviceApi.cameras.isEmpty()) {
            return false
        } else if (features.isFleetingSurveyAEnabled() && !preferenceHelper.isFleetingSurveyDisplayed(
                accountId,
                "filter_fleeting_survey_a"
            )
        ) {
            surveyFilterLive.value = "filter_fleeting_survey_a"
            return true
        } else if (features.isFleetingSurveyBEnabled() && !preferenceHelper.isFleetingSurveyDisplayed(
                accountId,
                "filter_fleeting_survey_b"
            )
        ) {
            surveyFilterLive.value = "filter_fleeting_survey_b"
            return true
        } else if (features.isFleetingAnnouncementEnabled() && !preferenceHelper.isFleetingAnnouncementDisplayed(accountId)) {
            getFirstCameraWithActiveFreeTrialSubscription()
            return true
        } else if (features.isPeopleDetectionAnnouncementEnabled() && !preferenceHelper.isPersonDetectionAnnouncementDisplayed(accountId)) {
            getFirstCameraWithActiveSubscription()
            return true
        }
        return false
    }

    /**
     * Runs in viewModelScope, so the lookup is dropped if the ViewModel is cleared first; the
     * token for "free_trial" goes to freeTrialLive.
     */
    private fun getFirstCameraWithActiveFreeTrialSubscription() {
        viewModelScope.launch {
            val subscriptionStatus =
                subscriptionApi.fetchSubscriptionToken("free_trial")
            freeTrialLive.value = subscriptionStatus
        }
    }

    /**
     * Same pattern as the free-trial lookup, but requests the "any_subscription" token and posts
     * it to anySubscriptionLive.
     */
    private fun getFirstCameraWithActiveSubscription() {
        viewModelScope.launch {
            val subscriptionStatus = subscriptionApi.fetchSubscriptionToken("any_subscription")
            anySubscriptionLive.value = subscriptionStatus
        }
    }

    companion object

    /**
     * Callback for subscribeDevice: true on a successful request, false on an error.
     */
    fun interface BooleanResultListener {
        fun onResult(success: Boolean)
    }

    /**
     * Receives one list of devices whose trial request succeeded and one whose request failed,
     * once per batch.
     */
    fun interface CameraSplitListener {
        fun onSplit(
            success: ArrayList<Device2>,
            fail: ArrayList<Device2>
        )
    }
}
