/*
 * Drives the guests screen by loading guest users and invitations through GuestApi, sorting them
 * and splitting them into co-owners and guests. It exposes the results, along with loading, empty,
 * alert and prompt flags, as LiveData. A load started by reloadGuests either posts the lists and
 * moves on to an alert-device check, or marks the empty state and may raise a one-time prompt.
 * Per-account preferences record whether that prompt and the notification banner were already
 * handled.
 */
package com.veldetro.myq.features.multiuser.guest

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.veldetro.myq.common.SingleLiveEvent
import com.veldetro.myq.features.alerts.toAlertDevice
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.UserPreferences
import myq.sdk.common.misc.helpers.DateUtils
import myq.sdk.common.misc.utils.feature.FeatureFlags
import myq.sdk.data.model.AccountRole
import myq.sdk.data.model.DeviceInfo2 as DeviceAlert
import myq.sdk.external.api.AccountApi
import myq.sdk.external.api.DeviceApi
import myq.sdk.external.api.DeviceListApi
import myq.sdk.external.api.GuestApi
import myq.sdk.external.api.GuestApi.GuestChange
import myq.sdk.external.api.guest.model.GuestApiError
import myq.sdk.external.api.model.ApiError
import myq.sdk.external.api.model.ApiResult

class GuestsViewModel(
    private val accountApi: AccountApi = ApiRegistry.accountApi,
    private val guestApi: GuestApi,
    private val preferenceHelper: UserPreferences,
    private val features: FeatureFlags,
    private val alertApi: DeviceListApi = ApiRegistry.alertApi,
    private val deviceApi: DeviceApi = ApiRegistry.deviceApi
) : ViewModel() {

    private val guestsData = SingleLiveEvent<UsersData>()
    private val checking = SingleLiveEvent<Boolean>()
    private val loading = SingleLiveEvent<Boolean>()
    private val emptyState = SingleLiveEvent<Boolean>()
    private val alertState = SingleLiveEvent<AlertState>()
    private val noAlerts = SingleLiveEvent<Boolean>()

    private val showAlertPrompt = SingleLiveEvent<Boolean>()

    /**
     * Set by the screen before a reload. Only an empty result while this is true can show the
     * alert prompt, and every load result clears it.
     */
    private var needsRefresh: Boolean = false

    val getAccountName: String
        get() = accountApi.currentDevice.name

    data class UsersData(
        val coOwners: List<GuestUser>,
        val guests: List<GuestUser>,
        val primaryOwner: PrimaryOwner
    ) {
        override fun toString(): String {
            return "UsersDataSource(coOwners=$coOwners, guests=$guests, primaryOwner=$primaryOwner)"
        }
    }

    data class PrimaryOwner(val firstName: String, val lastName: String) {
        val fullName: String
            get() = "$firstName $lastName"

        companion object {
            fun empty(): PrimaryOwner = PrimaryOwner("", "")
        }
    }

    sealed class AlertState {
        object NoAlert : AlertState()
        class AlertFound(val alert: DeviceAlert) : AlertState()
    }

    fun getNoAlerts(): LiveData<Boolean> {
        return noAlerts
    }

    fun getEmptyState(): LiveData<Boolean> {
        return emptyState
    }

    fun getFeatures(): FeatureFlags {
        return features
    }

    fun getChecking(): LiveData<Boolean> {
        return checking
    }

    fun getAlertState(): LiveData<AlertState> {
        return alertState
    }

    fun getLoading(): LiveData<Boolean> {
        return loading
    }

    fun getShowAlertPrompt(): LiveData<Boolean> {
        return showAlertPrompt
    }

    fun getGuestsData(): LiveData<UsersData> {
        return guestsData
    }

    /**
     * Marks the banner as handled for this account. checkAlerts reads the same preference and then
     * skips the device fetch, posting noAlerts as false.
     */
    fun hideAlertPrompt() {
        preferenceHelper.setNotificationBanner(accountApi.accountId, true)
    }

    fun reloadGuests() {
        // Clearing the empty state and the lists first makes observers drop the previous results
        // while the new load is in flight.
        emptyState.value = false
        guestsData.value = UsersData(emptyList(), emptyList(), PrimaryOwner.empty())
        fetchGuests()
    }

    fun setNeedsRefresh(needsRefresh: Boolean) {
        this.needsRefresh = needsRefresh
    }

    fun hasUnsupportedDevice(): Boolean {
        return !deviceApi.hasDevices()
    }

    fun checkAlertAvailability(shouldShowAlertCallback: (Boolean) -> Unit) {
        checking.value = true
        guestApi.enableGuestAccess(false) {
            onAlertCheckResult(shouldShowAlertCallback, it)
        }
    }

    private fun onAlertCheckResult(
        shouldShowAlertCallback: (Boolean) -> Unit,
        result: ApiResult<GuestApiError, Boolean>
    ) {
        // checking is cleared before either outcome is handled. On success the callback gets the
        // inverse of the result, so a successful false becomes true. On any error the callback
        // gets true.
        checking.value = false
        result.onSuccess {
            shouldShowAlertCallback(!it)
        }

        result.onError {
            shouldShowAlertCallback(true)
        }
    }

    private fun fetchGuests() {
        loading.value = true
        guestApi.loadGuests(true, ::onGuestsFetched)
    }

    private fun onGuestsFetched(result: ApiResult<GuestApiError, List<GuestChange>>) {
        loading.value = false
        result.onSuccess {
            // An empty list and an error both post emptyState true and noAlerts false, but only
            // the empty success path may raise the alert prompt.
            if (it.isEmpty()) {
                emptyState.value = true
                noAlerts.value = false
                updateAlertPrompt()
            } else {
                emptyState.value = false
                val usersData = toUsersData(it)
                guestsData.value = usersData
                showAlertPrompt.value = false
                checkAlerts()
            }
        }

        result.onError {
            emptyState.value = true
            noAlerts.value = false
        }

        // Cleared after every outcome, so a refresh request applies only to the next load result.
        needsRefresh = false
    }

    // Shows the prompt once per account, only when a refresh was requested
    private fun updateAlertPrompt() {
        // All three must hold: the splash preference is unset, devices exist, and a refresh was
        // requested. For example, a second empty load after the prompt was shown gives false
        // because the preference is now set.
        val newValue = !preferenceHelper.isGuestsSplashScreenShown(accountApi.accountId)
                && deviceApi.hasDevices()
                && needsRefresh
        needsRefresh = false
        showAlertPrompt.value = newValue
        if (newValue) {
            preferenceHelper.setGuestsSplashScreen(accountApi.accountId, true)
        }
    }

    private fun checkAlerts() {
        // The device list is fetched only while the banner preference is unset and at least one
        // device exists. Otherwise noAlerts is posted as false directly.
        if (!preferenceHelper.isNotificationBanner(accountApi.accountId) &&
            deviceApi.getAllDevices().isNotEmpty()
        ) {
            alertApi.fetchAllDevices(::onDeviceListLoaded)
        } else {
            noAlerts.value = false
        }
    }

    private fun onDeviceListLoaded(result: ApiResult<ApiError, List<DeviceAlert>>) {
        // noAlerts becomes true only when the fetched list is empty. On error nothing is posted,
        // so observers keep the previous value.
        result.onSuccess { devices ->
            noAlerts.value = devices.isEmpty()
        }
    }

    fun loadAlertState() {
        val devices = deviceApi.getAllDevices()

        // Two or more devices give NoAlert, and otherwise the one device is converted. At least
        // one device must exist, since first() throws on an empty list.
        if (devices.size > 1) {
            alertState.value = AlertState.NoAlert
        } else {
            val alert = devices.first().toAlertDevice()
            alertState.value = AlertState.AlertFound(alert)
        }
    }

    private fun toUsersData(users: List<GuestChange>): UsersData {
        // Users are ordered owners first, then by user.name descending with null names last. id,
        // email and the name fields come from the user's name, type, status and statusDescription,
        // with null mapped to an empty string.
        val activeGuests = users
            .filterIsInstance<GuestChange.UserAdded>()
            .sortedWith(TieBreakComparator(OwnerFirstComparator()))
            .map {
                GuestUser.ActiveGuest(
                    id = it.user.name ?: "",
                    email = it.user.type ?: "",
                    firstName = it.user.status ?: "",
                    lastName = it.user.statusDescription ?: "",
                    accessSchedule = it.user.schedules,
                    isEnabled = it.user.firstItem?.isCoOwner ?: false,
                    maskedPin = if (getFeatures().isVkpAlpha2Enabled()) "12345" else ""
                )

            }

        // Invitations are ordered by expiration time descending, with null dates last. A past
        // expiration is marked EXPIRED, otherwise PENDING. The last argument is true only for the
        // CoOwner role.
        val invitations = users
            .filterIsInstance<GuestChange.InvitationAdded>()
            .sortedWith(NewestFirstComparator())
            .map { invite ->
                GuestUser.PendingInvite(
                    invite.invitation.id,
                    invite.invitation.email,
                    invite.invitation.accountId,
                    invite.invitation.name,
                    if (DateUtils.isPast(invite.invitation.expirationDate)) GuestStatus.EXPIRED else GuestStatus.PENDING,
                    invite.invitation.expirationDate,
                    invite.invitation.accessSchedule,
                    invite.invitation.role == AccountRole.RoleType.CoOwner
                )
            }

        // Active guests precede invitations, and partition keeps that order: entries with
        // isEnabled true become coOwners, the rest become guests.
        return buildUsersData(activeGuests + invitations)
    }

    private fun buildUsersData(users: List<GuestUser>): UsersData {
        val (coOwners, guests) = users.partition { it.isEnabled }
        return UsersData(coOwners, guests, findPrimaryOwner())
    }

    class OwnerFirstComparator : Comparator<GuestChange.UserAdded> {
        override fun compare(
            user1: GuestChange.UserAdded?,
            user2: GuestChange.UserAdded?
        ): Int {
            // The arguments are reversed so that an owner compares as smaller and sorts first. Two
            // owners, or two non-owners, compare as 0.
            return compareValues(
                user2?.user?.firstItem?.type == AccountRole.RoleType.Owner,
                user1?.user?.firstItem?.type == AccountRole.RoleType.Owner
            )
        }
    }

    class NewestFirstComparator : Comparator<GuestChange.InvitationAdded> {
        override fun compare(
            invitation1: GuestChange.InvitationAdded?,
            invitation2: GuestChange.InvitationAdded?
        ): Int {
            return compareValues(
                invitation2?.invitation?.expirationDate?.time,
                invitation1?.invitation?.expirationDate?.time
            )
        }
    }

    class TieBreakComparator(
        private val comparator: Comparator<GuestChange.UserAdded>)
        : Comparator<GuestChange.UserAdded> {
        override fun compare(user1: GuestChange.UserAdded?, user2: GuestChange.UserAdded?): Int {
            return comparator.compare(user1, user2).let { result ->
                if (result == 0) {
                    // Ties fall back to name with the arguments reversed, giving descending order:
                    // for names b and a, compareValues(b, a) > 0, so a sorts after b.
                    compareValues(user2?.user?.name, user1?.user?.name)
                } else {
                    result
                }
            }
        }
    }

    /**
     * Finds the account user with the owner role, or an empty owner if there is none.
     */
    private fun findPrimaryOwner(): PrimaryOwner {
        // Takes the first account user whose role item reports isOwner. A null accountUsers list
        // also leads to the empty owner.
        val primaryOwner = accountApi.currentDevice.accountUsers?.firstOrNull {
            it.firstItem?.isOwner == true
        }

        return if (primaryOwner != null) {
            PrimaryOwner(primaryOwner.status ?: "", primaryOwner.statusDescription ?: "")
        } else {
            PrimaryOwner.empty()
        }
    }
}
