/*
 * Backs a details screen for one guest or co-owner, where the user changes which devices the guest
 * may use and over what access period, then saves the change, removes the guest, or resends a
 * pending invitation. Construction takes the guest's first access schedule as the baseline,
 * publishes the profile and derives the editing flags from it. Every device or period change
 * recomputes those flags through ChangeDetector, which compares the edits against that baseline.
 * Each user action sets isLoading, calls an account, profile, guest or invitation API, and on the
 * callback clears loading and posts a GuestEvent through actionResult, with analytics trackers fed
 * alongside.
 */
package com.veldetro.myq.features.multiuser.guest

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.SingleLiveEvent
import com.veldetro.utility.helpers.Logger
import myq.sdk.common.misc.MyQUtils
import myq.sdk.common.misc.ResponseCallback
import myq.sdk.common.misc.utils.identity
import myq.sdk.data.model.AccountRole
import myq.sdk.data.model.account.access_schedule.AccessScheduleItem
import myq.sdk.data.model.account.invitation.AccountInvitation
import myq.sdk.data.model.invitation.access_type.AccessWindow
import myq.sdk.external.api.AccountApi
import myq.sdk.external.api.GuestApi
import myq.sdk.external.api.InvitationApi
import myq.sdk.external.api.ProfileApi
import myq.sdk.external.api.guest.model.GuestApiError
import myq.sdk.external.api.model.ApiResult
import myq.sdk.internal.api.tracker.analytics.InvitationAnalyticsTracker
import myq.sdk.internal.api.tracker.other.AccessUpdateTracker
import myq.sdk.internal.api.tracker.other.GuestTracker
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The guest is fixed for the lifetime of the view model, so the baseline schedule, the original
 * device list and the change detector all describe this one guest.
 */
class GuestDetailsViewModel(
  private val guest: GuestUser,
  private val accountApi: AccountApi,
  private val profileApi: ProfileApi,
  private val invitationApi: InvitationApi,
  private val guestApi: GuestApi,
  private val guestsTracker: AccessUpdateTracker,
  private val invitationTracker: GuestTracker,
  private val crashlytics: ResponseCallback,
  private val invitationMCDPTracker: InvitationAnalyticsTracker
) : ViewModel() {

  private val _guestProfile = MutableLiveData<GuestProfile>()
  /**
   * _isLoading, _actionResult, _successEvent and _canSubmit are SingleLiveEvent fields, while the
   * remaining fields are plain MutableLiveData holding the latest value.
   */
  private val _isLoading = SingleLiveEvent<Boolean>()
  private val _actionResult = SingleLiveEvent<GuestEvent>()
  private val _expired = MutableLiveData<Boolean>()
  private val _canEdit = MutableLiveData<Boolean>()
  private val _canSave = MutableLiveData<Boolean>()
  private val _showError = MutableLiveData<Boolean>()
  private val _periodLabel = MutableLiveData<Int>()
  private val _successEvent = SingleLiveEvent<Unit>()
  private val _canSubmit = SingleLiveEvent<Boolean>()

  /**
   * Property initializers run in declaration order, and getAccessScheduleItem may write
   * _showError, so _showError must stay declared above this line or that write would hit an
   * uninitialized field.
   */
  private val accessSchedule = getAccessScheduleItem()
  private val originalDevices by lazy { accessSchedule?.allowedDevicesSNList?.toList() ?: emptyList() }
  private var selectedDevices = originalDevices
  /**
   * Stays null when the guest has no schedule, and saveAccess then refuses to run.
   */
  private var accessPeriod = accessSchedule?.let { GuestAccessMapper.toAccessType(it) }
  /**
   * Holds a snapshot of the baseline schedule and devices; the current period and selection are
   * passed in on each check.
   */
  private val changeDetector = ChangeDetector(accessSchedule, originalDevices, guest)

  val showError: LiveData<Boolean> get() = _showError
  val guestProfile: LiveData<GuestProfile> get() = _guestProfile
  val actionResult: LiveData<GuestEvent> get() = _actionResult
  val expired: LiveData<Boolean> get() = _expired
  val canEdit: LiveData<Boolean> get() = _canEdit
  val canSave: LiveData<Boolean> get() = _canSave
  val periodLabel: LiveData<Int> get() = _periodLabel
  val canSubmit: LiveData<Boolean> get() = _canSubmit
  val isLoading: LiveData<Boolean> get() = _isLoading
  val successEvent: LiveData<Unit> get() = _successEvent
  val currentAccessPeriod: AccessWindow? get() = accessPeriod
  val currentDeviceSelection: List<String> get() = selectedDevices

  /**
   * Profile, then flags, then access state. For non-co-owners, the current selection and period
   * are re-applied so that _periodLabel is posted whenever a baseline period exists.
   */
  init {
    publishProfile()
    refreshFlags()
    refreshAccessState()
    if (!guest.isEnabled) {
      setSelectedDevices(selectedDevices)
      setAccessPeriod(accessPeriod)
    }
  }

  /**
   * Empty when there is no current device.
   */
  val accountName: String
    get() = accountApi.currentDevice?.name?.trim() ?: ""

  /**
   * An enabled guest whose email matches the signed-in profile gives CO_OWNER_SELF_DETAILS, any
   * other enabled guest gives CO_OWNER_INVITATION, and a disabled one gives GUEST.
   */
  val currentGuestType: GuestKind
    get() = when {
      guest.isEnabled && isSelfAccount() -> GuestKind.CO_OWNER_SELF_DETAILS
      guest.isEnabled -> GuestKind.CO_OWNER_INVITATION
      else -> GuestKind.GUEST
    }

  /**
   * Both co-owner kinds share one string resource.
   */
  val removeButtonText: Int get() = when (currentGuestType) {
    GuestKind.CO_OWNER_SELF_DETAILS -> R.string.guests_remove_co_owner
    GuestKind.GUEST -> R.string.guest_details_remove_guest_btn
    GuestKind.CO_OWNER_INVITATION -> R.string.guests_remove_co_owner
  }

  /**
   * Reflects the account API's GDPR-name check on the signed-in profile.
   */
  val canUpdateAccount: Boolean
    get() = accountApi.isGdprNameMissing(accountApi.userProfile)


  /**
   * A null period leaves the last label in place, but canSave and canEdit are still recomputed.
   */
  fun setAccessPeriod(accessPeriod: AccessWindow?) {
    this.accessPeriod = accessPeriod
    if (accessPeriod != null) _periodLabel.value = accessPeriod.typeId
    refreshAccessState()
  }

  /**
   * Both refreshes are needed because canSubmit, posted by refreshFlags, depends on the device
   * selection.
   */
  fun setSelectedDevices(newSelection: List<String>) {
    selectedDevices = newSelection
    refreshAccessState()
    refreshFlags()
  }

  /**
   * Only the first schedule item feeds the analytics. The when below is used as an expression, so
   * the compiler requires every GuestUser subtype to be handled. Each branch clears loading in its
   * callback.
   */
  fun removeGuest() {
    _isLoading.value = true
    val schedule = guest.accessSchedule.firstOrNull()
    trackRemoval(schedule)
    (
      when (guest) {
        is GuestUser.ActiveGuest -> {
          guestsTracker.trackRevokeUserAccess(
            getOwnershipType(),
            schedule?.scheduleType,
            guest.id,
            schedule?.allowedDevicesSNList)
          guestApi.deleteGuest(guest.id) { result ->
            _isLoading.value = false
            result.onSuccess { _actionResult.value = GuestEvent.Removed }
            result.onError { _actionResult.value = GuestEvent.Failure(it.message, it.code) }
          }
        }

        is GuestUser.PendingInvite -> {
          invitationTracker.trackSendInvitation(
            getOwnershipType(),
            schedule?.scheduleType,
            guest.id,
            schedule?.allowedDevicesSNList)
          invitationApi.declineInvitation(
            AccountInvitation.Delete(guest.accountId, guest.id)
          ) { result ->
            _isLoading.value = false
            result.fold(
              { _actionResult.value = GuestEvent.Removed },
              { _actionResult.value = GuestEvent.Failure(it.message, it.code) }
            )
          }
        }
      }
    ).identity()
  }


  /**
   * Callers set loading beforehand. This callback clears it and posts Extended or Failure.
   */
  private fun extendInvitation(invite: GuestUser.PendingInvite) {
    invitationApi.revokeInvitation(
      AccountInvitation.Extend(
        invite.accountId,
        invite.id
      )
    ) { result ->
      _isLoading.value = false
      result.fold(
        { _actionResult.value = GuestEvent.Extended },
        { _actionResult.value = GuestEvent.Failure(it.message, it.code) }
      )
    }
  }

  /**
   * The resend request is started before the tracker call runs.
   */
  fun trackResend() {
    _isLoading.value = true
    resendInvitation()
    val schedule = guest.accessSchedule.firstOrNull()
    invitationTracker.trackRevokeInvitation(
      getOwnershipType(),
      schedule?.scheduleType,
      guest.id,
      schedule?.allowedDevicesSNList)
  }

  /**
   * The profile name is updated first. successEvent fires and the resend starts only on success; a
   * failure is posted inside updateProfileName.
   */
  fun updateInviterName(firstName: String, lastName: String) {
    _isLoading.value = true
    updateProfileName(firstName, lastName) { _successEvent.call(); resendInvitation() }
  }

  /**
   * Loading and the outcome are handled entirely in the listener passed to saveAccess.
   */
  fun extendGuestAccess() {
    _isLoading.value = true
    saveAccess { result ->
      _isLoading.value = false
      result.onSuccess { _actionResult.value = GuestEvent.Updated }
      result.onError { _actionResult.value = GuestEvent.Failure(it.message, it.code) }
    }
  }

  /**
   * Both a baseline schedule and a chosen period are required. A missing one makes check throw
   * IllegalStateException, which is caught below and reported through the same listener as a
   * Failure with an empty code. Because accessSchedule is a private val, it is smart-cast to
   * non-null after the check.
   */
  fun saveAccess(responseListener: (result: ApiResult<GuestApiError, Unit>) -> Unit) {
    try {
      check(accessSchedule != null) { AccessScheduleItemMissingError }
      val period = checkNotNull(accessPeriod) { AccessPeriodMissingError }

      // The new schedule is built from the current selection, not from the baseline.
      val newSchedule = buildAccessScheduleType(selectedDevices, period)
      when (guest) {
        is GuestUser.ActiveGuest -> {
          guestsTracker.trackUpdateUser(
            getOwnershipType(),
            accessSchedule.scheduleType,
            newSchedule.scheduleType,
            guest.id,
            newSchedule.allowedDevicesSNList)
          trackAccessPeriod(newSchedule)
          guestApi.updateGuest(
            accountApi.accountId,
            guest.id,
            accessSchedule.id,
            newSchedule
          ) { responseListener.invoke(it) }
        }

        is GuestUser.PendingInvite -> {
          invitationTracker.trackUpdateInvitation(
            getOwnershipType(),
            accessSchedule.scheduleType,
            newSchedule.scheduleType,
            guest.id,
            newSchedule.allowedDevicesSNList)
          trackAccessPeriod(newSchedule)
          guestApi.createGuest(
            accountApi.accountId,
            guest.id,
            accessSchedule.id,
            newSchedule
          ) { responseListener.invoke(it) }
        }
      }
    } catch (ex: IllegalStateException) {
      crashlytics.onException(ex)
      responseListener.invoke(
        ApiResult.Failure(
          GuestApiError.GenericGuestApiError("", ex.message ?: "")
        )
      )
    } catch (t: Exception) {
      crashlytics.onException(t)
      Logger.errorMessage(t.localizedMessage.orEmpty())
      responseListener.invoke(
        ApiResult.Failure(
          GuestApiError.GenericGuestApiError("", t.message ?: "")
        )
      )
    }
  }

  /**
   * When _showError is set, the guest had no schedule at construction, so saveAccess would fail
   * its precondition; the invitation is then extended directly. Otherwise access is saved first
   * and extended only if the save succeeds. Guests that are not pending invites just have loading
   * cleared.
   */
  private fun resendInvitation() {
    if (guest is GuestUser.PendingInvite) {
      if (_showError.value == true) {
        extendInvitation(guest)
      } else {
        saveAccess { result ->
          result.onSuccess { extendInvitation(guest as GuestUser.PendingInvite) }
          result.onError {
            _isLoading.value = false
            _actionResult.value = GuestEvent.Failure(it.message, it.code)
          }
        }
      }
    } else {
      _isLoading.value = false
    }
  }

  /**
   * The current period and selection are compared with the construction-time baseline.
   */
  fun hasChanges(): Boolean {
    return changeDetector.hasChanges(accessPeriod, selectedDevices)
  }

  /**
   * Active guests use their full name, with initials taken from the first and last names. Pending
   * invites use the invite title for both.
   */
  private fun publishProfile() {
    _guestProfile.value = when (guest) {
      is GuestUser.ActiveGuest -> GuestProfile(
        name = guest.fullName,
        initials = MyQUtils.getInitialsFromNames(guest.firstName, guest.lastName),
        email = guest.email,
        status = guest.status
      )

      is GuestUser.PendingInvite -> GuestProfile(
        name = guest.inviteTitle,
        initials = MyQUtils.getInitials(guest.inviteTitle),
        email = guest.email,
        status = guest.status
      )
    }
  }

  private fun refreshFlags() {
    _expired.value = isExpired()
    // canSubmit depends only on the device selection, not on whether anything changed.
    _canSubmit.value = changeDetector.canSubmit(selectedDevices)
  }


  /**
   * canSave inherits canSubmit. For example, a non-co-owner with baseline devices [A] who
   * deselects everything gets canSubmit false and therefore canSave false.
   */
  private fun refreshAccessState() {
    _canSave.value = hasChanges()
    // Editing is offered only for guests that are neither expired nor co-owners.
    _canEdit.value = !isExpired() && !guest.isEnabled
  }

  /**
   * Emails are compared case-insensitively against the signed-in profile.
   */
  private fun isSelfAccount(): Boolean {
    return getAccount().email.equals(guest.email, ignoreCase = true)
  }

  private fun isExpired(): Boolean {
    return guest.status == GuestStatus.EXPIRED
  }

  /**
   * The schedule type may be null when the guest has no schedule.
   */
  private fun trackRemoval(accessScheduleItem: AccessScheduleItem?) {
    invitationMCDPTracker.trackGuestInvitationRevoked(
      InvitationAnalyticsTracker.GuestInvitationAnalyticsDto(
        accessScheduleItem?.scheduleType,
        getOwnershipType(),
        null,
        guest.email
      )
    )
  }

  /**
   * Reports the type of the newly built schedule, not of the baseline.
   */
  private fun trackAccessPeriod(accessScheduleType: AccessScheduleItem.Schedule) {
    invitationMCDPTracker.trackGuestInvitationUpdated(
      InvitationAnalyticsTracker.GuestInvitationAnalyticsDto(
        accessScheduleType.scheduleType,
        getOwnershipType(),
        null,
        guest.email
      )
    )
  }

  /**
   * isEnabled is the only input: true maps to CoOwner, false to Guest.
   */
  private fun getOwnershipType(): AccountRole.RoleType {
    with(guest) {
      return if (isEnabled) {
        AccountRole.RoleType.CoOwner
      } else {
        AccountRole.RoleType.Guest
      }
    }
  }

  private fun getAccount() = accountApi.userProfile

  /**
   * On success only the callback runs and loading is left on, so the callback must clear it
   * eventually, as resendInvitation does through its own paths.
   */
  private fun updateProfileName(firstName: String, lastName: String, function: () -> Unit) {
    val updatedAccount = getAccount().copy(firstName = firstName, lastName = lastName)
    profileApi.updateProfile(updatedAccount) { result ->
      (
        when (result) {
          is ApiResult.Failure -> {
            _isLoading.value = false
            _actionResult.value = GuestEvent.Failure(
              result.errorType.message,
              result.errorType.code
            )
          }

          is ApiResult.Success -> {
            function()
          }
        }
      ).identity()
    }
  }


  /**
   * Runs during property initialization. A missing schedule is reported to crashlytics and raises
   * _showError instead of throwing.
   */
  private fun getAccessScheduleItem(): AccessScheduleItem? {
    val accessScheduleItem = guest.accessSchedule.firstOrNull()
    if (accessScheduleItem == null) {
      crashlytics.onException(IllegalStateException(AccessScheduleItemMissingError))
      _showError.value = true
    }
    return accessScheduleItem
  }

  /**
   * Both recurring variants are weekly. The all-day one omits start and end times, which is
   * exactly what ChangeDetector treats as all-day.
   */
  private fun buildAccessScheduleType(
    allowedDevices: List<String>,
    accessPeriod: AccessWindow
  ): AccessScheduleItem.Schedule = when (accessPeriod) {
    is AccessWindow.AlwaysAccess -> {
      AccessScheduleItem.Schedule.Always(allowedDevices)
    }

    is AccessWindow.DateRangeAccess -> {
      AccessScheduleItem.Schedule.Temporary(
        accessPeriod.startDate,
        accessPeriod.endDate,
        accessPeriod.timeZone,
        allowedDevices
      )
    }

    is AccessWindow.TimeWindowAccess.AllDayTimeWindow -> {
      AccessScheduleItem.Schedule.Recurring(
        timezone = accessPeriod.timeZone,
        recurringType = AccessScheduleItem.RecurringType.Weekly,
        recurringValue = accessPeriod.toRecurringValue(),
        allowedDevicesSNList = allowedDevices
      )
    }

    is AccessWindow.TimeWindowAccess.TimeRangeAccess -> {
      AccessScheduleItem.Schedule.Recurring(
        timezone = accessPeriod.timeZone,
        recurringType = AccessScheduleItem.RecurringType.Weekly,
        recurringValue = accessPeriod.toRecurringValue(),
        recurringStartTime = accessPeriod.startTimeText,
        recurringEndTime = accessPeriod.endTimeText,
        allowedDevicesSNList = allowedDevices
      )
    }
  }

  /**
   * Failure keeps its message private, so only returnCode can be read from outside.
   */
  sealed class GuestEvent {
    object Updated : GuestEvent()
    object Removed : GuestEvent()
    object Extended : GuestEvent()
    class Failure(private val message: String, val returnCode: String) : GuestEvent()
  }

  /**
   * Answers whether edits differ from the baseline and whether they may be submitted at all.
   */
  class ChangeDetector(
    private val accessSchedule: AccessScheduleItem?,
    private val originalDevices: List<String>,
    private val guest: GuestUser
  ) {
    /**
     * A change counts only if the selection is also submittable. Example: baseline [A,B] and
     * selection [B,A] with the same schedule gives false.
     */
    fun hasChanges(accessWindow: AccessWindow?, newDevices: List<String>): Boolean {
      return canSubmit(newDevices) && (
        devicesChanged(originalDevices, newDevices) ||
          scheduleChanged(accessSchedule, accessWindow)
        )
    }

    /**
     * Co-owners can always submit. Other guests need a baseline schedule and at least one selected
     * device.
     */
    fun canSubmit(newDevices: List<String>): Boolean {
      return guest.isEnabled || (accessSchedule != null && hasDevices(newDevices))
    }

    private fun hasDevices(devices: List<String>): Boolean {
      return devices.isNotEmpty()
    }

    /**
     * Returns false when either side is null; otherwise it negates a "same schedule" test chosen
     * by the window's kind.
     */
    private fun scheduleChanged(item: AccessScheduleItem?, window: AccessWindow?): Boolean =
      when {
        item == null || window == null -> false
        else -> !when (window) {
          is AccessWindow.AlwaysAccess -> {
            item.scheduleType == AccessScheduleItem.ScheduleType.Always
          }

          is AccessWindow.DateRangeAccess -> {
            // Dates are compared through a minute-precision format. For example, 10:30:15 and
            // 10:30:59 on the same day count as unchanged.
            item.scheduleType == AccessScheduleItem.ScheduleType.Temporary &&
              (item.startDate != null && item.endDate != null) &&
              dateFormat.format(item.startDate)
                .equals(dateFormat.format(window.startDate)) &&
              dateFormat.format(item.endDate).equals(dateFormat.format(window.endDate))
          }

          is AccessWindow.TimeWindowAccess -> {
            // A missing recurring value yields no days.
            val itemDays = item.recurringValue?.items?.map {
              AccessWindow.TimeWindowAccess.toWeekDay(it)
            } ?: emptyList()
            // An item without recurring start and end time grants access for the whole day
            val isAllDay = item.recurringStartTime.isNullOrEmpty() &&
              item.recurringEndTime.isNullOrEmpty()
            // Mutual containsAll treats the day lists as sets, ignoring order and duplicates.
            val isSameDaySelection = itemDays.containsAll(window.weekDays) &&
              window.weekDays.containsAll(itemDays)
            // A timed item against TimeRangeAccess compares type, parsed times and days. An
            // all-day item against AllDayTimeWindow compares days only. Any other pairing counts
            // as different.
            when {
              !isAllDay && window is AccessWindow.TimeWindowAccess.TimeRangeAccess -> {
                item.scheduleType == AccessScheduleItem.ScheduleType.Recurring &&
                  parseDate(item.recurringStartTime) == parseDate(window.startTimeText) &&
                  parseDate(item.recurringEndTime) == parseDate(window.endTimeText) &&
                  isSameDaySelection
              }

              isAllDay && window is AccessWindow.TimeWindowAccess.AllDayTimeWindow -> {
                isSameDaySelection
              }

              else -> {
                false
              }
            }
          }
        }
      }

    /**
     * Like the day check, this compares as sets: [A,A] against [A] is unchanged.
     */
    private fun devicesChanged(originalDevices: List<String>, newDevices: List<String>): Boolean =
      !originalDevices.containsAll(newDevices) || !newDevices.containsAll(originalDevices)

    // Unparseable times are treated as missing
    private fun parseDate(time: String?): Date? =
      time?.let {
        // Two times that both fail to parse become null and so compare as equal.
        try {
          AccessWindow.TimeWindowAccess.formatter().parse(it)
        } catch (e: Exception) {
          null
        }
      }

    companion object {
      /**
       * Locale.US keeps day and month names fixed whatever the device locale; the formatted text
       * is used only for comparison.
       */
      private val dateFormat = SimpleDateFormat("EE, MMM dd, yyyy h:mm a", Locale.US)
    }
  }

  /**
   * Display data published once from the guest at construction.
   */
  data class GuestProfile(
    val name: String,
    val initials: String,
    val email: String,
    val status: GuestStatus
  )

  /**
   * Chosen by currentGuestType and used to select the remove-button text.
   */
  enum class GuestKind { GUEST, CO_OWNER_INVITATION, CO_OWNER_SELF_DETAILS }

  companion object {
    /**
     * Used both as check messages in saveAccess and in the crash report from
     * getAccessScheduleItem.
     */
    const val AccessScheduleItemMissingError = "Invalid state. AccessScheduleItem is null"
    const val AccessPeriodMissingError = "Invalid state. AccessPeriod is null"
  }
}
