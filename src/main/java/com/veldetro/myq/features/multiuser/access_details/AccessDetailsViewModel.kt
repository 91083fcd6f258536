/*
 * Turns the signed-in account's profile and its first access schedule into display strings for the
 * access details screen, and runs guest sync and removal with busy flags. Each result goes out
 * through a single-shot LiveData field behind a read-only getter. From creation until onCleared it
 * listens to both account event sources, and every change reruns refreshAccessDetails so profile,
 * time window and alert days stay current. Recurring schedules show clock times labelled with the
 * schedule's time zone name, while temporary ones show full dates in the device's default zone and
 * report that zone's id.
 */
package com.veldetro.myq.features.multiuser.access_details

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.veldetro.myq.common.SingleLiveEvent
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import myq.sdk.common.misc.MyQUtils
import myq.sdk.common.misc.features.alerts.WeekDay
import myq.sdk.common.misc.utils.identity
import myq.sdk.data.model.account.access_schedule.AccessScheduleItem
import myq.sdk.data.model.invitation.access_type.AccessWindow
import myq.sdk.external.api.AccountApi
import myq.sdk.external.api.GuestApi
import myq.sdk.external.api.account.AccountEvents

class AccessDetailsViewModel(
    private val guestApi: GuestApi,
    private val accountApi: AccountApi,
    private val accountChangesObservable: AccountEvents,
    private val profileChangesObservable: AccountEvents
) : ViewModel(), AccountEvents.AccountListener {
    private val profileLiveData = SingleLiveEvent<AccessProfile>()
    private val accessTimeLiveData = SingleLiveEvent<AccessTime>()
    private val alertsLiveData = SingleLiveEvent<Set<WeekDay>>()
    private val stateLiveData = SingleLiveEvent<AccessDetailsState>()
    private val loadingLiveData = SingleLiveEvent<Boolean>()
    private val dismissEventLiveData = SingleLiveEvent<Unit>()
    private val removingLiveData = SingleLiveEvent<Boolean>()

    /**
     * Both sources call back into onItemsChanged; the matching removals in onCleared stop calls
     * once the view model is cleared.
     */
    init {
        accountChangesObservable.addListener(this)
        profileChangesObservable.addListener(this)
    }

    sealed class AccessDetailsState {
        object SuccessState : AccessDetailsState()
        class ErrorState(val message: String, val returnCode: String) : AccessDetailsState()
    }

    /**
     * The profile is published on every call; the schedule part looks only at the first schedule
     * and does nothing when there is no current user or no schedule.
     */
    fun refreshAccessDetails() {
        accountApi.userProfile.let { profile ->
            val accountProfile = AccessProfile(
                name = profile.getFullName().trim(),
                email = profile.email,
                initials = MyQUtils.getUserInitials(profile)
            )
            profileLiveData.setValue(accountProfile)
        }

        accountApi.currentDevice.findCurrentUser()?.schedules?.firstOrNull()?.let { schedule ->
            when (schedule.scheduleType) {
                AccessScheduleItem.ScheduleType.Recurring -> {
                    applyRecurringSchedule(schedule)
                }

                AccessScheduleItem.ScheduleType.Temporary -> {
                    applyTemporarySchedule(schedule)
                }

                else -> {
                    // A schedule type other than Recurring or Temporary publishes a dismiss event
                    // instead of times.
                    dismissEventLiveData.call()
                }
            }
        }
    }

    private fun applyRecurringSchedule(schedule: AccessScheduleItem) {
        // A schedule that create cannot turn into a time window publishes nothing.
        val access = AccessWindow.TimeWindowAccess.create(schedule) ?: return
        val start: String
        val end: String
        // used as an expression so every access type must be handled
        when (access) {
            is AccessWindow.TimeWindowAccess.AllDayTimeWindow -> {
                // All-day windows show a fixed full-day span instead of reading times from the
                // schedule.
                start = "12:00 AM"
                end = "11:59 PM"
            }
            is AccessWindow.TimeWindowAccess.TimeRangeAccess -> {
                // timeFormat gives 12-hour US text, so 13:05 becomes "1:05 PM".
                start = timeFormat.format(access.start)
                end = timeFormat.format(access.end)
            }
        }.identity()
        accessTimeLiveData.setValue(AccessTime(start, end, schedule.timezone.displayName))
        // The alerts value is the window's own week days.
        alertsLiveData.setValue(access.weekDays)
    }

    private fun applyTemporarySchedule(schedule: AccessScheduleItem) {
        // Both dates are required; if either is missing nothing is published.
        val start = schedule.startDate ?: return
        val end = schedule.endDate ?: return

        accessTimeLiveData.setValue(AccessTime(
            startDate = dateFormat.format(start),
            endDate = dateFormat.format(end),
            timeZoneString = defaultTimeZone.id
        ))
        // Temporary access has no week days, so the alerts set is published empty.
        alertsLiveData.setValue(setOf())
    }

    fun loadGuest() {
        // loading turns true before the sync and back to false in the callback, before success or
        // error is published.
        loadingLiveData.setValue(true)
        guestApi.syncGuests { result ->
            loadingLiveData.setValue(false)
            result.onSuccess {
                stateLiveData.setValue(AccessDetailsState.SuccessState)
            }
            result.onError { error ->
                stateLiveData.setValue(AccessDetailsState.ErrorState(
                    message = error.message,
                    returnCode = error.code
                ))
            }
        }
    }

    fun removeGuest() {
        removingLiveData.setValue(true)
        // removing is set back to false in the callback whatever the result.
        guestApi.deleteGuest(accountApi.currentDevice.findCurrentUser()?.name ?: "") { _ ->
            removingLiveData.setValue(false)
        }
    }

    override fun onCleared() {
        super.onCleared()
        accountChangesObservable.removeListener(this)
        profileChangesObservable.removeListener(this)
    }

    override fun onItemsChanged(dataSet: Set<AccountApi.AccountUpdate>) {
        refreshAccessDetails()
    }

    data class AccessProfile(
        val name: String,
        val email: String,
        val initials: String
    ) {
        /**
         * The text labels the value "SharedAccountAccessProfile", not with the class name.
         */
        override fun toString() = "SharedAccountAccessProfile(name=$name, email=$email, initials=$initials)"
    }

    data class AccessTime(
        val startDate: String,
        val endDate: String,
        val timeZoneString: String
    ) {
        override fun toString() = "SharedAccountAccessTime(startDate=$startDate, endDate=$endDate, timeZoneString=$timeZoneString)"
    }

    val state: LiveData<AccessDetailsState> get() = stateLiveData
    val loading: LiveData<Boolean> get() = loadingLiveData
    val accountName: String get() = accountApi.currentDevice?.name?.trim() ?: ""
    val removing: LiveData<Boolean> get() = removingLiveData
    val profile: LiveData<AccessProfile> get() = profileLiveData
    val accessTime: LiveData<AccessTime> get() = accessTimeLiveData
    val dismissEvent: LiveData<Unit> get() = dismissEventLiveData
    val alerts: LiveData<Set<WeekDay>> get() = alertsLiveData

    companion object {
        /**
         * timeFormat is one shared instance with no zone set, so it formats in the default zone in
         * effect when it was created.
         */
        private val timeFormat = SimpleDateFormat("h:mm aa", Locale.US)

        private val dateFormat: SimpleDateFormat
            get() = SimpleDateFormat("MMM dd, yyyy h:mm aa", Locale.US).apply {
                timeZone = defaultTimeZone
            }

        private val defaultTimeZone: TimeZone
            get() = TimeZone.getDefault()
    }
}
