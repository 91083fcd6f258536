/*
 * Drives a multi-step invite wizard for adding a guest, family member or co-owner to the current
 * account, from contact entry through device selection, access period and sending. The screen sets
 * `step` and the form properties, and each setter calls refreshState to recompute `canContinue`
 * and the Next button. submitStep then validates or sends for the current step and reports back
 * through single-event LiveData fields: dialogs, errors, loading, send status and device lists.
 * The device list is mutable: DeviceItem.isSelected changes in place, and the list is re-posted so
 * observers see the change. Sending may first update the owner's profile, then creates the
 * invitation and checks that every granted device appears in the alert device list.
 */
package com.veldetro.myq.features.multiuser.invitation.guest_details

import android.app.Application
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.util.PatternsCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.SingleLiveEvent
import com.veldetro.myq.features.multiuser.invitation.abstraction.BaseHeaderSequenceViewModel
import com.veldetro.utility.helpers.Logger
import com.veldetro.utils.ContactPicker
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.utils.exhaustive
import myq.sdk.data.model.AccountRole
import myq.sdk.data.model.DeviceInfo as AccountUser
import myq.sdk.data.model.DeviceInfo2 as AlertDevice
import myq.sdk.data.model.Device2 as Device
import myq.sdk.data.model.PinInfo
import myq.sdk.data.model.TimeZoneInfo
import myq.sdk.data.model.account.access_schedule.AccessScheduleItem
import myq.sdk.data.model.account.invitation.AccountInvitation
import myq.sdk.data.model.devices.property.isCdo
import myq.sdk.data.model.devices.property.isGdo
import myq.sdk.data.model.devices.property.isGate
import myq.sdk.data.model.devices.property.isLamp
import myq.sdk.data.model.devices.property.isLock
import myq.sdk.data.model.devices.property.isVgdo
import myq.sdk.data.model.devices.property.isWgdo
import myq.sdk.data.model.invitation.access_type.AccessWindow
import myq.sdk.data.model.invitation.guest_details.GuestDetails
import myq.sdk.external.api.AccountApi
import myq.sdk.external.api.DeviceApi
import myq.sdk.external.api.DeviceListApi
import myq.sdk.external.api.GuestApi
import myq.sdk.external.api.InvitationApi
import myq.sdk.external.api.ProfileApi
import myq.sdk.external.api.model.ApiResult
import myq.sdk.internal.api.tracker.analytics.InvitationAnalyticsTracker
import myq.sdk.internal.api.tracker.other.GuestTracker
import java.util.concurrent.TimeUnit

class GuestDetailsViewModel(
    private val contactPicker: ContactPicker,
    private val accountApi: AccountApi,
    private val profileApi: ProfileApi,
    private val invitationApi: InvitationApi,
    private val guestApi: GuestApi,
    private val invitationTracker: GuestTracker,
    private val invitationMcdpTracker: InvitationAnalyticsTracker,
    private val alertApi: DeviceListApi = ApiRegistry.alertApi,
    application: Application = MyQTools.application,
    private val deviceApi: DeviceApi = ApiRegistry.getDeviceApi()
) : BaseHeaderSequenceViewModel(application) {


    /**
     * Every value must be handled in refreshState, getSubtitleResId and getTitleResId, because
     * those `when` expressions list all steps with no else branch. submitStep handles only some
     * steps and ignores the rest.
     */
    enum class Step {
        NONE,
        GUEST_DETAILS,
        GUEST_DETAILS_UNDER_13,

        INVITER_DETAILS,
        RELATIONSHIP,

        SEND_INVITE,

        ACCESS_PERIOD,
        DEVICE_SELECTION,
        EDIT_GUEST_DEVICE_SELECTION,
        EDIT_GUEST_ACCESS_PERIOD,

        EDIT_GUEST,

        CHOOSE_ACCESS,
        CHOOSE_PASS,
        CHOOSE_GUEST_NAME,
        UPGRADE_TO_CO_OWNER,
        CO_OWNER_DETAILS,
        CO_OWNER_ACTIVE_ACCOUNT_DETAILS,
        CREATE_ONE_TIME_PASS
    }

    /**
     * Only stored in accessPeriodType here; the schedule that is sent is built from accessType.
     */
    enum class AccessPeriod {
        ONE_TIME, TEMPORARY, RECURRING
    }

    /**
     * validateForm returns these in order of priority. validateGuestDetails never reads `message`
     * for SUCCESS or REQUIRED_FIELD_EMPTY, so the value SUCCESS carries is never shown.
     */
    enum class EmailValidation(@StringRes val message: Int) {
        SUCCESS(-1),
        REQUIRED_FIELD_EMPTY(R.string.missed_email_message),
        DIFFERENT_EMAILS(R.string.guest_details_error_different_emails),
        SELF_INVITE(R.string.guest_details_error_self_invitation),
        ALREADY_INVITED(R.string.guest_details_error_already_invited),
        INVALID_EMAIL(R.string.guest_details_error_invalid_email)
    }

    /**
     * Produced by resolveResultType from accessType and mapped to dialogs in
     * showAccessPeriodError. The two TEMPORARY_ACCESS values are errors; the rest let the flow
     * continue.
     */
    enum class AccessResult {
        ALWAYS_SUCCESS,
        TEMPORARY_SUCCESS,
        TEMPORARY_ACCESS_TIME_LESS_THAN_15_MINUTES,
        TEMPORARY_ACCESS_TIME_IN_THE_PAST,
        RECURRING_SUCCESS
    }

    /**
     * SuccessDialog tells the screen to go on to the next step. Dialog2 describes a message with
     * optional buttons whose lambdas run in this view model.
     */
    sealed class DialogState {
        class SuccessDialog : DialogState()

        class Dialog2(
            @StringRes val title: Int,
            @StringRes val messageRes: Int,
            val positiveAction: DialogAction? = null,
            val negativeAction: DialogAction? = null
        ) : DialogState() {
            class DialogAction(@StringRes val labelRes: Int, val onAction: () -> Unit)
        }
    }

    /**
     * supportedModelPrefixes is matched with a case-sensitive startsWith in
     * filterSupportedDevices. For example, serial "CG08XYZ" passes because it starts with "CG08".
     */
    companion object {
        // Device serial prefixes that can be shared with guests
        private val supportedModelPrefixes = listOf("CG06", "CG08", "CG0A", "LTRON", "GW", "CG28", "CG091")

    }

    private val dialogState = SingleLiveEvent<DialogState>()

    /**
     * A plain MutableLiveData, so the screen receives its current value again when it reattaches.
     * refreshState writes it only when the value changes, except during device selection.
     */
    private val canContinue = MutableLiveData<Boolean>()

    private val navigateBack = SingleLiveEvent<Unit>()

    private val nameError = SingleLiveEvent<Int>()
    private val emailError = SingleLiveEvent<Int>()

    private val emailErrorEvent = SingleLiveEvent<Int>()

    private val loading = SingleLiveEvent<Boolean>()

    private val showProgress = SingleLiveEvent<Boolean>()

    private val sendState = SingleLiveEvent<SendStatus>()


    /**
     * Holds the DeviceItem objects whose isSelected flag is changed in place. Selection,
     * validation and the invite's serial list all read `devices.value`, so its contents are the
     * selection state.
     */
    private val devices = SingleLiveEvent<List<DeviceItem>>()


    private val noDevices = SingleLiveEvent<Boolean>()

    private val navigateToCoOwner = SingleLiveEvent<Unit>()

    private val showPleaseSelect = SingleLiveEvent<Boolean>()

    private val showNextButton = MutableLiveData<Boolean>()

    private val guestLimitReached = SingleLiveEvent<Boolean>()

    private val coOwnerLimitReached = SingleLiveEvent<Boolean>()

    private val subtitleState = SingleLiveEvent<InviteUpdateState>()

    /**
     * Lower-case matching is done at comparison time, so entries are kept exactly as the server
     * returns them.
     */
    private val existingGuestEmails: MutableSet<String> = mutableSetOf()

    val accountInfo = AccountInfo(accountApi)

    init {
        // The set is cleared before the result is checked, so a failed load leaves it empty.
        // isDuplicateEmail then finds no matches until a later successful load.
        guestApi.loadGuests(false) { result ->
            existingGuestEmails.clear()
            result.onSuccess { guests ->
                existingGuestEmails.addAll(guests.mapNotNull {
                    when (it) {
                        is GuestApi.GuestChange.UserAdded -> it.user.type
                        is GuestApi.GuestChange.InvitationAdded -> it.invitation.email
                    }.exhaustive
                })
            }
        }
    }

    /**
     * Setting the step recomputes `canContinue` and the Next button at once, so the screen should
     * set `step` before it observes those values for the new page.
     */
    var step = Step.NONE
        set(value) {
            field = value
            refreshState()
        }

    /**
     * firstName, email and confirmEmail each trigger refreshState, so assigning all three (as
     * onContactPicked does) runs the validation three times.
     */
    var firstName: String = ""
        set(value) {
            field = value
            refreshState()
        }

    var email: String = ""
        set(value) {
            field = value
            refreshState()
        }

    var confirmEmail: String = ""
        set(value) {
            field = value
            refreshState()
        }

    /**
     * Starts from the profile names that AccountInfo captured at construction. These are the
     * values updateProfile writes back before an invite is sent.
     */
    var ownerFirstName: String = accountInfo.ownerFirstName
        set(value) {
            field = value
            refreshState()
        }

    var ownerLastName: String = accountInfo.ownerLastName
        set(value) {
            field = value
            refreshState()
        }

    /**
     * Only the initial Empty value is assigned in the code here. With Empty, isRelationshipEmpty
     * is false, so the RELATIONSHIP step can continue.
     */
    var guestDetails: GuestDetails = GuestDetails.Empty()
        private set

    private val noDetails = GuestDetails.Named()

    /**
     * Read both by buildAccessSchedule and by the access-period check in resolveResultType. The
     * default AlwaysAccess always passes that check.
     */
    var accessType: AccessWindow = AccessWindow.AlwaysAccess(accountInfo.timeZone)

    var userRole: AccountRole.RoleType = AccountRole.RoleType.Guest

    var fullName: String = ""
        set(value) {
            field = value
        }

    var accessPeriodType: AccessPeriod = AccessPeriod.ONE_TIME

    private var isEditing = false

    var isReadOnly = false

    val guestNameAndEmail
        get() = "$firstName\n$email"

    val canUpgrade get() = accountInfo.canUpgrade()


    /**
     * Returns an empty list before loadDevices has published a list. Otherwise names follow the
     * sorted order of `devices`.
     */
    val selectedDeviceNames: List<String>
        get() {

            val currentDevices = devices.value ?: return emptyList()
            return currentDevices
                .filter { it.isSelected }
                .map { it.deviceName }
        }

    /**
     * Becomes the allowed-device list of the invitation's schedule in sendInvite. Empty until
     * devices are loaded.
     */
    private val selectedDeviceSerials: List<String>
        get() {
            val currentDevices = devices.value ?: return emptyList()
            return currentDevices
                .filter { it.isSelected }
                .map { it.serialNumber }
        }

    fun getCoOwnerLimitReached(): LiveData<Boolean> {
        return coOwnerLimitReached
    }

    fun getGuestLimitReached(): LiveData<Boolean> {
        return guestLimitReached
    }

    fun getNavigateBack(): LiveData<Unit> {
        return navigateBack
    }

    fun getDialogState(): LiveData<DialogState> {
        return dialogState
    }

    fun getDevices(): LiveData<List<DeviceItem>> {
        return devices
    }

    fun getNoDevices(): LiveData<Boolean> {
        return noDevices
    }

    fun getNameError(): LiveData<Int> = nameError

    fun getEmailError(): LiveData<Int> = emailError

    fun getEmailErrorEvent(): LiveData<Int> = emailErrorEvent

    fun getNavigateToCoOwner(): LiveData<Unit> = navigateToCoOwner

    fun getShowPleaseSelect(): LiveData<Boolean> = showPleaseSelect


    /**
     * Any blank field makes the form incomplete. A value of only spaces counts as blank.
     */
    private fun isFormIncomplete() =
        firstName.isBlank() || email.isBlank() || confirmEmail.isBlank()

    /**
     * Uses the platform's general email pattern, so only the syntax is checked.
     */
    private fun isInvalidEmail() = !PatternsCompat.EMAIL_ADDRESS.matcher(email).matches()

    private fun isEmailMismatch() = !email.equals(confirmEmail, ignoreCase = true)

    private fun isSelfInvite(): Boolean {
        val user = accountApi.userProfile
        val account = accountApi.currentDevice
        // A self-invite needs both conditions: the signed-in user created the current account, and
        // the typed email matches the profile email ignoring case.
        return user.userId == account?.createdBy
                && user.email.equals(email, ignoreCase = true)
    }

    private fun isDuplicateEmail(): Boolean =
        existingGuestEmails.any { it.equals(email, ignoreCase = true) }

    private fun isOwnerDetailsEmpty(): Boolean = ownerFirstName.isBlank() || ownerLastName.isBlank()

    private fun isFirstNameEmpty(): Boolean = firstName.isBlank()

    private fun noDevicesSelected(): Boolean {

        val currentDevices = devices.value
        // True for a list that is not loaded, is empty, or has nothing selected.
        return currentDevices.isNullOrEmpty() || currentDevices.none { it.isSelected }
    }

    private fun isRelationshipEmpty(): Boolean {
        val details = guestDetails
        // Only a Named detail with a blank label counts as empty. Any other kind of GuestDetails
        // passes.
        return details is GuestDetails.Named && details.label.isBlank()

    }

    private fun isTemporaryAccessTooShort(access: AccessWindow.DateRangeAccess): Boolean {
        // Both spans must be at least 15 minutes. Example: a window from 10:00 to 10:30 checked at
        // 10:20 has a 30-minute duration but only 10 minutes left, so it is too short.
        val durationMs = access.endDate.time - access.startDate.time
        val fromNowMs = access.endDate.time - System.currentTimeMillis()
        val minMs = TimeUnit.MINUTES.toMillis(15)
        return durationMs < minMs || fromNowMs < minMs
    }

    /**
     * The first failing check wins. Example: a blank confirm field returns REQUIRED_FIELD_EMPTY
     * even if the email is also malformed. The self-invite and duplicate checks run only on a
     * well-formed, matching address.
     */
    private fun validateForm(): EmailValidation = when {
        isFormIncomplete() -> EmailValidation.REQUIRED_FIELD_EMPTY
        isInvalidEmail() -> EmailValidation.INVALID_EMAIL
        isEmailMismatch() -> EmailValidation.DIFFERENT_EMAILS
        isSelfInvite() -> EmailValidation.SELF_INVITE
        isDuplicateEmail() -> EmailValidation.ALREADY_INVITED
        else -> EmailValidation.SUCCESS
    }

    private fun resolveResultType(): AccessResult = when (val access = accessType) {
        is AccessWindow.AlwaysAccess -> AccessResult.ALWAYS_SUCCESS
        is AccessWindow.DateRangeAccess -> resolveTemporaryResult(access)
        is AccessWindow.TimeWindowAccess -> AccessResult.RECURRING_SUCCESS
    }

    private fun resolveTemporaryResult(access: AccessWindow.DateRangeAccess): AccessResult = when {
        // Checked before the length rule. An end time in the past also gives a negative fromNowMs,
        // so without this order it would be reported as "less than 15 minutes".
        access.endDate.time < System.currentTimeMillis() -> AccessResult.TEMPORARY_ACCESS_TIME_IN_THE_PAST
        isTemporaryAccessTooShort(access) -> AccessResult.TEMPORARY_ACCESS_TIME_LESS_THAN_15_MINUTES
        else -> AccessResult.TEMPORARY_SUCCESS
    }

    /**
     * All four shapes carry the same selected serials. Both recurring kinds are weekly: all-day
     * windows pass null start and end times, and time ranges pass their text times.
     */
    private fun buildAccessSchedule(selected: List<String>): AccessScheduleItem.Schedule = when (val access = accessType) {
        is AccessWindow.AlwaysAccess -> AccessScheduleItem.Schedule.Always(selected)
        is AccessWindow.DateRangeAccess -> AccessScheduleItem.Schedule.Temporary(access.startDate,
            access.endDate,
            access.timeZone,
            selected)
        is AccessWindow.TimeWindowAccess.AllDayTimeWindow -> AccessScheduleItem.Schedule.Recurring(
            null,
            null,
            access.timeZone,
            AccessScheduleItem.RecurringType.Weekly,
            access.toRecurringValue(),
            null,
            null,
            selected
        )
        is AccessWindow.TimeWindowAccess.TimeRangeAccess -> AccessScheduleItem.Schedule.Recurring(
            null,
            null,
            access.timeZone,
            AccessScheduleItem.RecurringType.Weekly,
            access.toRecurringValue(),
            access.startTimeText,
            access.endTimeText,
            selected
        )
    }

    fun setEditing(value: Boolean) {
        isEditing = value
    }

    fun getCanContinue(): LiveData<Boolean> {
        return canContinue
    }

    fun refreshState() {
        // Steps that only show information, or that are edited elsewhere, always report false.
        // ACCESS_PERIOD always allows continuing because its check runs on submit in
        // showAccessPeriodError.
        val flag = when (step) {
            Step.NONE,
            Step.EDIT_GUEST,
            Step.SEND_INVITE,
            Step.EDIT_GUEST_DEVICE_SELECTION,
            Step.EDIT_GUEST_ACCESS_PERIOD,
            Step.CHOOSE_ACCESS,
            Step.CHOOSE_PASS,
            Step.UPGRADE_TO_CO_OWNER,
            Step.CO_OWNER_ACTIVE_ACCOUNT_DETAILS,
            Step.CO_OWNER_DETAILS,
            Step.CREATE_ONE_TIME_PASS -> false

            Step.GUEST_DETAILS -> !isFormIncomplete()
            Step.GUEST_DETAILS_UNDER_13,
            Step.CHOOSE_GUEST_NAME -> isFirstNameEmpty().not()

            Step.INVITER_DETAILS -> !isOwnerDetailsEmpty()
            Step.RELATIONSHIP -> !isRelationshipEmpty()
            Step.ACCESS_PERIOD -> true
            Step.DEVICE_SELECTION -> !noDevicesSelected()
        }
        // Device selection always re-emits so observers refresh after selection changes
        if (flag != canContinue.value || step == Step.DEVICE_SELECTION)
            this.canContinue.value = flag
        updateNextButtonVisibility()
    }

    private fun updateNextButtonVisibility() {
        val steps = listOf(
            Step.EDIT_GUEST_DEVICE_SELECTION,
            Step.EDIT_GUEST_ACCESS_PERIOD
        )
        // The Next button is hidden only on the two edit-existing-guest steps and shown on every
        // other step.
        showNextButton.value = steps.contains(step).not()
    }

    private fun onSendInvite() {

        // Every branch below must clear `loading`. On the profile-update path that happens inside
        // the callbacks, and on the sendInvite path only after the alert device fetch returns.
        loading.value = true
        // When the GDPR name is missing, the owner's name is saved first. Only after that update
        // succeeds does the flow open the co-owner screen and send the invite.
        if (accountInfo.canUpgrade()) {
            updateProfile {
                if (userRole != AccountRole.RoleType.Family) {
                    navigateToCoOwner.call()
                    sendInvite()
                } else {
                    // A Family role reports success with no missing devices, and no invitation
                    // call is made.
                    sendState.value = SendStatus.SendSuccess(false)
                    loading.value = false
                }
            }
        } else if (userRole != AccountRole.RoleType.Family) {
            sendInvite()
        } else {
            sendState.value = SendStatus.SendSuccess(false)
            loading.value = false
        }
    }

    private fun updateProfile(onUpdated: () -> Unit) {
        // The current profile is copied with only the two name fields replaced, so its other
        // fields are sent unchanged.
        val profile = accountApi.userProfile.copy(firstName = ownerFirstName, lastName = ownerLastName)
        profileApi.updateProfile(profile) { updateResult ->
            when (updateResult) {
                is ApiResult.Success -> onUpdated()
                is ApiResult.Failure -> {
                    // On failure the continuation never runs, so the invite is not sent, and the
                    // error uses the generic cannot-send message.
                    loading.value = false
                    sendState.value = SendStatus.SendError(
                        R.string.oops,
                        R.string.error_message_cannot_send_invite
                    )
                }
            }.exhaustive
        }
    }

    private fun sendInvite() {
        val schedule = buildAccessSchedule(selectedDeviceSerials)
        // The schedule built from accessType and the selected serials is the only schedule in the
        // invitation.
        val invite = AccountInvitation.CreateInvitation(firstName, email, userRole, listOf(schedule))

        // Tracking runs before the API call, so it is recorded even if the request fails.
        invitationTracker.trackResendInvitation(userRole, schedule.scheduleType, guestDetails, schedule.allowedDevicesSNList)

        invitationApi.acceptInvitation(invite) { result ->
            result.onSuccess {
                invitationMcdpTracker.trackGuestInvitationSent(
                    InvitationAnalyticsTracker.GuestInvitationAnalyticsDto(
                        schedule.scheduleType,
                        userRole,
                        guestDetails,
                        invite.email
                    )
                )

                // The fetch is done to check coverage. `loading` stays true until it returns, and
                // a fetch error still reports success without claiming any missing devices.
                alertApi.fetchAllDevices { alertResult ->
                    loading.value = false
                    alertResult.onSuccess {
                        sendState.value = SendStatus.SendSuccess(!areAllDevicesShared(invite, it))
                    }
                    alertResult.onError {
                        sendState.value = SendStatus.SendSuccess(false)
                    }
                }

            }

            result.onError { error ->
                loading.value = false
                // Known server codes map to specific texts, and both already-exists codes share
                // one message. Any other code gets a generic title with the cannot-send message.
                sendState.value = when (error.code) {
                    "error_send_maximum_allowed_guest_count_reached" -> SendStatus.SendError(
                        R.string.send_invite_error_maximum_allowed_guest_count_reached_title,
                        R.string.send_invite_error_maximum_allowed_guest_count_reached_message
                    )
                    "error_send_guest_is_already_invited",
                    "error_send_invite_is_already_exists" -> SendStatus.SendError(
                        R.string.send_invite_error_guest_or_invite_already_exists_with_the_specified_email_title,
                        R.string.send_invite_error_guest_or_invite_already_exists_with_the_specified_email_message
                    )
                    "error_send_invalid_schedule" -> SendStatus.SendError(
                        R.string.send_invite_error_invalid_schedule_title,
                        R.string.send_invite_error_invalid_schedule_message
                    )
                    else -> SendStatus.SendError(
                        R.string.send_invite_error_unable_to_connect_to_mw_title,
                        R.string.error_message_cannot_send_invite
                    )
                }
            }
        }
    }

    // Checks that every device the invitation grants is reported back by the alert device list
    private fun areAllDevicesShared(
        invite: AccountInvitation.CreateInvitation,
        alertDevices: List<AlertDevice>
    ): Boolean {
        // Co-owners are expected to see every supported device on the account, and guests only the
        // serials in their schedules. Any other role expects nothing, so containsAll on an empty
        // list returns true and no devices are reported missing.
        val expected = when (invite.role) {
            AccountRole.RoleType.CoOwner ->
                toDeviceItems(filterSupportedDevices(deviceApi.getAllDevices())).map { it.serialNumber }
            AccountRole.RoleType.Guest -> invite.accessSchedule.flatMap { it.allowedDevicesSNList }
            else -> emptyList()
        }
        // Duplicates and extra alert devices do not matter. Example: alert ids {A, B, C} with
        // expected [A, B] gives true.
        return alertDevices.map { it.deviceId2 }.toSet().containsAll(expected)
    }

    private fun onContactPicked(contact: ContactPicker.Contact) {

        firstName = contact.displayName
        email = contact.email
        confirmEmail = contact.email
        // Fields are filled before navigating back, so the form is already validated by the
        // setters when the previous screen shows.
        navigateBack.call()
    }

    fun pickContact() {
        // Errors are cleared before the picker opens. A cancelled or failed pick is only logged
        // and leaves the fields unchanged.
        clearErrors()
        contactPicker.pickContact { result ->
            when (result) {
                is ContactPicker.PickResult.Success -> onContactPicked(result.data)
                is ContactPicker.PickResult.Cancelled -> Logger.infoMessage("Contact picker was canceled")
                is ContactPicker.PickResult.Failure -> Logger.errorMessage(result.throwable.message ?: "")
            }
        }
    }

    /**
     * Each limit is reached when no guest or co-owner place remains. On failure both values keep
     * their previous state; only loading is cleared.
     */
    fun checkGuestLimits() {
        // `loading` is cleared inside the callback for both success and failure.
        loading.value = true
        guestApi.loadGuestLimits(false) { result ->
            loading.value = false
            result.onSuccess { counts ->
                guestLimitReached.value = counts.first == 0
                coOwnerLimitReached.value = counts.second == 0
            }
        }
    }

    /**
     * The PIN is keyed by the account user's id (its name), as the PIN list and the owner's own PIN
     * key it. A missing id becomes an empty string, and a missing role defaults to CoOwner.
     */
    fun createPinInfo(accountUser: AccountUser): PinInfo =
        PinInfo(
            accountApi.accountId,
            accountUser.name ?: "",
            accountUser.firstItem?.type ?: AccountRole.RoleType.CoOwner,
            accountUserFirstName = accountUser.status,
            accountUserLastName = accountUser.statusDescription,
            name = accountUser.status + " " + accountUser.statusDescription
        )

    /**
     * The remaining getters expose the private mutable fields as read-only LiveData.
     */
    fun getLoadingLive(): LiveData<Boolean> = loading

    fun getSendStateLive(): LiveData<SendStatus> = sendState

    fun getShowNextButton(): LiveData<Boolean> = showNextButton

    fun getSubtitleState(): LiveData<InviteUpdateState> = subtitleState

    override fun getSubtitleResId() = when (step) {

        Step.NONE,
        Step.SEND_INVITE,
        Step.UPGRADE_TO_CO_OWNER,
        Step.CO_OWNER_ACTIVE_ACCOUNT_DETAILS,
        Step.CO_OWNER_DETAILS,
        Step.EDIT_GUEST -> -777

        Step.GUEST_DETAILS -> R.string.guest_details_subtitle

        Step.GUEST_DETAILS_UNDER_13 -> R.string.guest_details_under_13_subtitle

        Step.INVITER_DETAILS -> R.string.guest_inviter_subtitle

        Step.RELATIONSHIP -> R.string.relationship_subtitle

        Step.ACCESS_PERIOD -> R.string.send_invite_access_period_subtitle_format
        Step.DEVICE_SELECTION -> R.string.guest_invite_select_devices_subtitle_format
        Step.EDIT_GUEST_DEVICE_SELECTION -> R.string.edit_guest_select_devices_subtitle
        Step.EDIT_GUEST_ACCESS_PERIOD -> R.string.edit_guest_select_access_period_subtitle
        Step.CHOOSE_ACCESS -> R.string.choose_access_subtitle
        Step.CHOOSE_PASS -> R.string.choose_pass_subtitle
        Step.CHOOSE_GUEST_NAME -> R.string.guest_name_choose_access_subtitle
        Step.CREATE_ONE_TIME_PASS -> R.string.create_one_time_pass_subtitle
    }

    override fun getTitleResId() = when (step) {

        Step.NONE -> -777

        Step.EDIT_GUEST -> R.string.guest_details_title

        Step.GUEST_DETAILS -> R.string.user_details_title

        Step.GUEST_DETAILS_UNDER_13 -> R.string.user_details_title

        Step.INVITER_DETAILS -> R.string.guest_inviter_title

        Step.RELATIONSHIP -> R.string.relationship_title

        Step.SEND_INVITE -> R.string.send_invite_title

        Step.ACCESS_PERIOD -> R.string.send_invite_access_period_title
        Step.DEVICE_SELECTION -> R.string.guest_invite_select_devices_title
        Step.EDIT_GUEST_DEVICE_SELECTION -> R.string.shared_devices
        Step.EDIT_GUEST_ACCESS_PERIOD -> R.string.type_of_access
        Step.CHOOSE_ACCESS -> R.string.choose_access_title
        Step.CHOOSE_PASS -> R.string.choose_pass_title
        Step.CHOOSE_GUEST_NAME -> R.string.guest_name_choose_access_title

        Step.UPGRADE_TO_CO_OWNER -> R.string.upgrade_co_owner_title
        Step.CO_OWNER_ACTIVE_ACCOUNT_DETAILS,
        Step.CO_OWNER_DETAILS -> R.string.co_owner_details_title

        Step.CREATE_ONE_TIME_PASS -> R.string.create_one_time_pass_title
    }

    /**
     * Steps that reach the generic SuccessDialog branch advance without further checks here. Steps
     * in `else` do nothing on submit.
     */
    fun submitStep() {
        when (step) {
            Step.NONE -> Logger.errorMessage("Step should be set")
            Step.GUEST_DETAILS -> validateGuestDetails()
            Step.SEND_INVITE -> onSendInvite()
            Step.ACCESS_PERIOD -> showAccessPeriodError()
            Step.UPGRADE_TO_CO_OWNER -> upgradeToCoOwner()

            Step.GUEST_DETAILS_UNDER_13,
            Step.INVITER_DETAILS,
            Step.RELATIONSHIP,
            Step.DEVICE_SELECTION,
            Step.CHOOSE_ACCESS,
            Step.CHOOSE_PASS -> dialogState.value = DialogState.SuccessDialog()

            else -> {}
        }
    }

    private fun upgradeToCoOwner() {
        loading.value = true
        // The upgrade request is built from the account id and fullName. Its result is reported
        // through subtitleState, not sendState.
        invitationApi.deleteInvitation(AccountInvitation.UpgradeToCoOwner(accountApi.accountId, fullName)) {
            loading.value = false
            it.fold(
                { subtitleState.value = InviteUpdateState.Success },
                {
                    subtitleState.value = InviteUpdateState.Failure(
                        R.string.oops,
                        R.string.error_message_cannot_send_invite
                    )
                }
            )
        }
    }

    private fun showAccessPeriodError() {
        when (resolveResultType()) {
            AccessResult.ALWAYS_SUCCESS,
            AccessResult.TEMPORARY_SUCCESS,
            AccessResult.RECURRING_SUCCESS -> {
                dialogState.value = DialogState.SuccessDialog()
            }

            AccessResult.TEMPORARY_ACCESS_TIME_LESS_THAN_15_MINUTES -> {
                // The positive action accepts the short window by showing SuccessDialog, and the
                // negative action only closes the dialog.
                dialogState.value = DialogState.Dialog2(
                    R.string.send_invite_access_period_error_temporary_access_time_less_than_15_minutes_title,
                    R.string.send_invite_access_period_error_temporary_access_time_less_than_15_minutes_message,
                    DialogState.Dialog2.DialogAction(R.string.send_invite_access_period_error_temporary_access_time_less_than_15_minutes_positive) {
                        dialogState.value = DialogState.SuccessDialog()
                    },
                    DialogState.Dialog2.DialogAction(R.string.send_invite_access_period_error_temporary_access_time_less_than_15_minutes_negative) { }
                )
            }

            AccessResult.TEMPORARY_ACCESS_TIME_IN_THE_PAST -> {
                // This case offers only a no-op button, so the user must change the dates before
                // continuing.
                dialogState.value = DialogState.Dialog2(
                    R.string.send_invite_access_period_error_temporary_access_access_time_in_the_past_title,
                    R.string.send_invite_access_period_error_temporary_access_access_time_in_the_past_message,
                    DialogState.Dialog2.DialogAction(R.string.send_invite_access_period_error_temporary_access_access_time_in_the_past_positive) { }
                )
            }
        }.exhaustive
    }

    private fun validateGuestDetails() {
        // Old errors are cleared first so that a message from an earlier submit does not stay on
        // screen.
        clearErrors()

        when (val result = validateForm()) {
            EmailValidation.SUCCESS -> dialogState.value = DialogState.SuccessDialog()
            // An invalid address sets only the inline error. Mismatch, self-invite and
            // already-invited errors also fire emailErrorEvent, which marks them critical.
            EmailValidation.INVALID_EMAIL -> showEmailError(result.message, false)
            EmailValidation.DIFFERENT_EMAILS,
            EmailValidation.SELF_INVITE,
            EmailValidation.ALREADY_INVITED -> showEmailError(result.message, true)
            // A required field is empty, so no message is shown; refreshState only recomputes
            // `canContinue` for the current fields.
            EmailValidation.REQUIRED_FIELD_EMPTY -> refreshState()
        }
    }

    private fun clearErrors() {
        // Null values clear all three error channels, so observers must accept null.
        nameError.value = null
        emailError.value = null
        emailErrorEvent.value = null
    }

    private fun showEmailError(message: Int, isCritical: Boolean) {
        emailError.value = message
        if (isCritical) emailErrorEvent.value = message
    }

    fun loadGuestDevices(guestSharedDevices: List<String> = emptyList()) {
        // After a failed send, the device list is reloaded only once the device API's remote
        // callback fires. That callback also clears the stored error and `loading`.
        if (sendState.value is SendStatus.SendError) {
            loading.value = true
            deviceApi.setRemoteCallback { _, _ ->
                sendState.value = null
                loading.value = false
                loadDevices(guestSharedDevices)
            }
        } else {
            loadDevices(guestSharedDevices)
        }
    }

    private fun loadDevices(sharedDevices: List<String>) {

        // Only devices that pass the model-prefix and account filters and map to a known
        // DeviceType appear in the list.
        val items = toDeviceItems(filterSupportedDevices(deviceApi.getAllDevices()))

        // Each new item keeps its selection from the previous list, matched by serial, or is
        // selected when its serial is among the guest's shared devices.
        items.forEach { updateDeviceSelectionFor(it, sharedDevices) }

        // A single device is preselected unless the guest's existing selection is being edited
        if (items.isNotEmpty() && items.size == 1 && step != Step.EDIT_GUEST_DEVICE_SELECTION) {
            // Preselected only outside edit mode, so the guest's existing shared-device list is
            // shown exactly as it is when editing.
            items.first().isSelected = true
        }

        // The list is published before refreshState, because noDevicesSelected and the
        // Please-select check read `devices.value`.
        devices.value = sortDevices(items)

        noDevices.value = items.isEmpty()

        refreshState()
        updateDevicesSelectedState()
    }

    private fun sortDevices(items: List<DeviceItem>): List<DeviceItem> =
        items.sortedWith(compareBy<DeviceItem> { it.type.sortingOrder }.thenBy { it.deviceName.trim() })

    private fun toDeviceItems(items: List<Device>): List<DeviceItem> =
        items.mapNotNull { device ->
            when {
                // The first matching branch decides the type. Devices that match none of the
                // branches are dropped, and a null name becomes an empty string.
                device.isGdo || device.isWgdo ||
                        device.isVgdo || device.isDoorDevice ->
                    DeviceItem(DeviceType.GDO, device.serialNumber, device.name ?: "")
                device.isLock -> DeviceItem(DeviceType.LOCK, device.serialNumber, device.name ?: "")
                device.isGate -> DeviceItem(DeviceType.GATE, device.serialNumber, device.name ?: "")
                device.isLamp -> DeviceItem(DeviceType.LIGHT, device.serialNumber, device.name ?: "")
                device.isCdo -> DeviceItem(DeviceType.CDO, device.serialNumber, device.name ?: "")
                else -> null
            }
        }

    private fun filterSupportedDevices(items: List<Device>): List<Device> =
        items.filter { device ->
            supportedModelPrefixes.any { device.serialNumber.startsWith(it) } &&
                    device.accountId.equals(accountApi.accountId, ignoreCase = true)
        }

    private fun updateDeviceSelectionFor(item: DeviceItem, sharedDevices: List<String>) {
        // Reads the list as it was before the new items are published. On the first load
        // `devices.value` is null, so only sharedDevices decides the selection.
        val isSelectedByDefault =
            devices.value?.firstOrNull { it.serialNumber == item.serialNumber }?.isSelected
                ?: false
        item.isSelected = isSelectedByDefault || sharedDevices.contains(item.serialNumber)
    }

    fun updateDeviceSelection(serialNumber: String, isSelected: Boolean) {

        // The serial must be in the current list, because first throws when nothing matches. If
        // the list is not loaded, nothing changes.
        devices.value?.let { list ->
            list.first { it.serialNumber == serialNumber }.isSelected = isSelected
        }
        // Items are changed in place, so the same list is assigned again to emit it to observers.
        devices.value = devices.value

        refreshState()
        updateDevicesSelectedState()
    }

    private fun updateDevicesSelectedState() {
        devices.value?.let {

            val unSelected = it.isEmpty() || it.none { device -> device.isSelected }
            // The prompt appears only in the edit-devices step, when the list has devices but none
            // of them is selected.
            showPleaseSelect.value = unSelected && step == Step.EDIT_GUEST_DEVICE_SELECTION && it.isNotEmpty()
        }
    }

    /**
     * The owner names are read once, when the view model is created, while the time zone is looked
     * up each time it is read.
     */
    class AccountInfo(private val accountApi: AccountApi) {
        val ownerFirstName = accountApi.userProfile.firstName
        val ownerLastName = accountApi.userProfile.lastName
        val timeZone: TimeZoneInfo
            get() = TimeZoneInfo.getDefault()

        fun canUpgrade(): Boolean {
            // An upgrade is offered when the API reports the profile's GDPR name as missing, and
            // onSendInvite then saves the entered owner name first.
            return accountApi.isGdprNameMissing(accountApi.userProfile)
        }
    }

    /**
     * isSelected is the only mutable field, and the view model changes it in place through
     * updateDeviceSelection and loadDevices.
     */
    data class DeviceItem(
        val type: DeviceType,
        val serialNumber: String,
        val deviceName: String,
        val subtitle: String = "",
        var isSelected: Boolean = false
    )

    /**
     * sortingOrder sets the order of groups in sortDevices: garage door openers first, lights
     * last.
     */
    enum class DeviceType(@DrawableRes val iconRes: Int, val sortingOrder: Int) {
        GDO(R.drawable.ic_icon_gdo_material, 0),
        CDO(R.drawable.ic_icon_cdo_material, 1),
        LOCK(R.drawable.ic_icon_lock_material, 2),
        GATE(R.drawable.ic_icon_gate_material, 3),
        LIGHT(R.drawable.ic_icon_light_material, 4)
    }

    sealed class SendStatus {
        class SendError(
            @StringRes val titleRes: Int,
            @StringRes val messageRes: Int
        ) : SendStatus()

        /**
         * hasMissingDevices is true when the alert device list lacks at least one expected serial
         * from areAllDevicesShared.
         */
        class SendSuccess(val hasMissingDevices: Boolean) : SendStatus()
    }

    /**
     * Result of upgradeToCoOwner: Failure carries the oops title and the cannot-send message.
     */
    sealed class InviteUpdateState {
        object Success : InviteUpdateState()
        class Failure(@StringRes val titleRes: Int, @StringRes val messageRes: Int) : InviteUpdateState()
    }
}
