/*
 * Shows the PIN entry screen inside a screen-sequence dialog for creating or editing a user's
 * keypad PIN, then reacts to the result of the save or delete. onCreateView reads the launch
 * arguments and the hosting activity. onViewCreated then sets titles and buttons from the PinInfo
 * and the host's guest view model. onSetupReady sends the typed PIN either as an update of an
 * existing PIN or as a new one. The inherited result callbacks log analytics, show dialogs and
 * tell the sequence host to close or move on, which requires this fragment to sit inside a
 * PinSetupFragment that sits inside a ScreenSequenceDialogFragment.
 */
package com.veldetro.myq.features.setup.pin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.SessionActivity
import com.veldetro.myq.dialog.SuccessDialogFragment
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment
import com.veldetro.myq.features.multiuser.invitation.guest_details.GuestDetailsViewModel
import com.veldetro.myq.features.multiuser.invitation.one_time_pass.OneTimePassFragment
import com.veldetro.myq.features.multiuser.invitation.send_invite.SendInviteFragment
import com.veldetro.utils.showDialogSafely
import myq.sdk.ApiRegistry
import myq.sdk.data.model.AccountRole
import myq.sdk.data.model.PinInfo
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsEvent.DEVICE_OFFLINE
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsEvent.EDIT_PIN_FAILURE
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsEvent.PIN_UNAVAILABLE
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsEvent.SERVER_ERROR
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsEvent.UNABLE_TO_SAVE_PIN
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen.KEYPAD_PIN_MANAGEMENT
import myq.sdk.external.api.AnalyticsApi
import myq.sdk.external.api.pin.model.PinError

/**
 * Fragment to create or edit a Pin code in the context of a screen sequence (child of
 * ScreenSequenceDialogFragment). For a guest whose accessPeriodType is one-time, the save
 * button reads "Save" and the one-time pass screen is shown instead of the Send Invitation
 * screen.
 */
class PinEditFragment : PinSetupFragment2() {
    companion object {
        /**
         * Packs the flags and PinInfo into arguments; all keys except "arg_show_title" are read
         * back in onCreateView, so a key renamed here must be renamed there too.
         */
        fun createFragment(
            upgradeCoOwner: Boolean,
            showTitle: Boolean,
            editPin: Boolean,
            isGuestDetailFlow: Boolean,
            isDeviceSettingsFlow: Boolean,
            pinInfo: PinInfo,
        ): Fragment = PinEditFragment().apply {
            arguments = Bundle().apply {
                putBoolean("arg_show_title", showTitle)
                putBoolean("upgrade_co_owner", upgradeCoOwner)
                putBoolean("edit_pin", editPin)
                putBoolean("is_guest_detail_flow", isGuestDetailFlow)
                putBoolean("is_device_settings_flow", isDeviceSettingsFlow)
                putParcelable("pin_info", pinInfo)
            }
        }
    }

    /**
     * These flags default to false and are overwritten from the arguments in onCreateView, before
     * any view logic runs.
     */
    private var upgradeCoOwner = false
    private var editPin = false
    /**
     * Copied from pinInfo.pin in populateViews; an empty value means there is no stored PIN to
     * prefill.
     */
    private lateinit var editPinValue: String
    private var isGuestDetailFlow = false
    private var isDeviceSettingsFlow = false

    private lateinit var pinInfo: PinInfo

    private val analytics: AnalyticsApi = ApiRegistry.trackerApi

    /**
     * Set in onCreateView by casting the activity; its messageHelper shows every dialog in this
     * fragment except the success dialog.
     */
    private lateinit var myQBaseFragmentActivity: SessionActivity

    /**
     * Resolved from the sequence host on first use, which is populateViews; populateViews writes
     * the role and first name from pinInfo into it, and the later role and access-period checks
     * read them back.
     */
    val inviteGuestViewModel: GuestDetailsViewModel by lazy {
        sequenceHost.inviteGuestViewModel
    }

    /**
     * Scoped to the activity, so its PIN text and createPin call are shared with other fragments
     * of the same activity rather than owned by this screen.
     */
    private val pinViewModel: PinSetupViewModel by activityViewModels()

    /**
     * Walks up two levels: the parent must be a PinSetupFragment and its parent a
     * ScreenSequenceDialogFragment, otherwise a cast throws ClassCastException.
     */
    private val sequenceHost: ScreenSequenceDialogFragment
        get() = getParentHost().requireParentFragment() as ScreenSequenceDialogFragment

    private fun populateViews() {
        editPinValue = pinInfo.pin
        inviteGuestViewModel.userRole = pinInfo.accountUserRole
        inviteGuestViewModel.firstName = pinInfo.name ?: ""
        // Edit titles apply only when editing outside the guest details flow; a PENDING sync
        // status picks the sync-now title and is also passed into change mode.
        if (editPin && !isGuestDetailFlow) {
            binding.textDevicePinTitle.text = getString(R.string.editPin_manage_account)
            binding.titleText.text = getString(
                if (pinInfo.syncStatus == PinInfo.SyncStatus.PENDING) {
                    R.string.edit_pin_sync_now_title_text
                } else {
                    R.string.edit_pin_title_text
                }
            )

            // With an empty stored PIN the view model is not put into change mode and the field is
            // left as it is.
            if (editPinValue.isNotEmpty()) {
                viewModel.initPinChangeMode(
                    editPinValue,
                    pinInfo.syncStatus == PinInfo.SyncStatus.PENDING
                )
                binding.pinEditText.setText(editPinValue)
            }
        } else {
            binding.titleText.text =
                getString(R.string.create_pin_message, inviteGuestViewModel.firstName)
        }

        // The label is changed here, but this button is hidden a few lines below and shown again
        // only for a co-owner in the device settings flow.
        if (inviteGuestViewModel.userRole == AccountRole.RoleType.Guest &&
            inviteGuestViewModel.accessPeriodType == GuestDetailsViewModel.AccessPeriod.ONE_TIME
        ) {
            binding.buttonDevicePinSave.text = getString(R.string.Save)
        }

        //when the owner edits a pin, hide the delete button and show the help message instead
        binding.deviceEditPinButtonDeletePin.visibility = when {
            // At most one of the delete button and the help message is visible: in change mode an
            // Owner gets the help message and any other role gets the delete button; outside
            // change mode both are gone.
            inviteGuestViewModel.userRole != AccountRole.RoleType.Owner &&
                    viewModel.isPinChangeMode -> View.VISIBLE
            else -> View.GONE
        }

        binding.textEditPinHelpMessage.visibility = when {
            inviteGuestViewModel.userRole == AccountRole.RoleType.Owner &&
                    viewModel.isPinChangeMode -> View.VISIBLE
            else -> View.GONE
        }
        // Both save buttons start hidden, and the floating button serves as the save control only
        // when creating a PIN; the device settings block below is the one case that swaps it for
        // the Save button.
        binding.buttonDevicePinSave.isVisible = false
        binding.buttonDevicePinSaveNoSharing.isVisible = false
        binding.floatingButton.isVisible = !editPin


        if (isDeviceSettingsFlow) {
            if (inviteGuestViewModel.userRole == AccountRole.RoleType.CoOwner) {
                binding.floatingButton.isVisible = false
                binding.buttonDevicePinSave.isVisible = true
                binding.buttonDevicePinSave.text = getString(R.string.Save)
            }
        }
    }

    /**
     * While editing, mirrors the activity-scoped PIN text into the field; when creating, every
     * emission clears the field instead.
     */
    private fun ObserveEditPinValue() {
        pinViewModel.pinText.observe(viewLifecycleOwner) { pinText ->
            if (editPin) {
                binding.pinEditText.setText(pinText)
            } else {
                binding.pinEditText.setText("")
            }
        }
    }

    /**
     * The context check stops requireActivity from throwing once the fragment is detached;
     * dismissing the dialog closes the sequence with code 2.
     */
    private fun showSuccessDialog() {
        if (context != null) {
            SuccessDialogFragment(R.string.success_message, {
                sequenceHost.closeScreen(2)
            }).showDialogSafely(
                requireActivity().supportFragmentManager,
                ""
            )
        }
    }

    /**
     * Every failure path logs two events: one against the keypad PIN management screen and one
     * EDIT_PIN_FAILURE carrying the specific reason. It then shows a non-cancelable dialog whose
     * OK closes the sequence with code 11, the code every error dialog in this fragment uses.
     */
    private fun showSaveFailure() {
        analytics.logEvent(
            UNABLE_TO_SAVE_PIN, KEYPAD_PIN_MANAGEMENT.value, null
        )
        analytics.logEvent(
            EDIT_PIN_FAILURE.value, UNABLE_TO_SAVE_PIN.value
        )
        myQBaseFragmentActivity.messageHelper.showPositiveDialogNotCancelable(
            R.string.setup_pin_unsuccessful_dialog_title,
            R.string.setup_pin_unsuccessful_dialog_message,
            R.string.OK,
            { dialog, _ ->
            dialog.dismiss()
            sequenceHost.closeScreen(11)
        })
    }

    /**
     * Routes general and API errors. TendError goes to the inherited showTryAgainDialog,
     * CodedError reuses the delete-failure texts, and any other PinError falls through to the save
     * failure dialog with its analytics.
     */
    private fun handleUserDevicePinError(userDevicePinError: PinError) {
        when (userDevicePinError) {
            is PinError.TendError -> showTryAgainDialog(userDevicePinError) { dialog, _ ->
                dialog.dismiss()
                sequenceHost.closeScreen(11)
            }

            is PinError.CodedError -> myQBaseFragmentActivity.messageHelper.showPositiveDialogNotCancelable(
                R.string.delete_pin_unsuccessful_dialog_title,
                R.string.delete_pin_unsuccessful_dialog_message,
                R.string.OK,
                { dialog, _ ->
                dialog.dismiss()
                sequenceHost.closeScreen(11)
            })

            else -> showSaveFailure()
        }
    }

    private fun getParentHost(): PinSetupFragment = requireParentFragment() as PinSetupFragment

    override fun onApiError(userDevicePinError: PinError) {
        handleUserDevicePinError(userDevicePinError)
    }

    override fun onDeviceError(userDeviceOfflineError: PinError.BadRequestError) {
        analytics.logEvent(
            DEVICE_OFFLINE, KEYPAD_PIN_MANAGEMENT.value, null
        )
        analytics.logEvent(
            EDIT_PIN_FAILURE.value, DEVICE_OFFLINE.value
        )
        myQBaseFragmentActivity.messageHelper.showPositiveDialogNotCancelable(
            R.string.vkp_device_offline_dialog_title,
            R.string.vkp_device_offline_dialog_message,
            R.string.OK,
            { dialog, _ ->
            dialog.dismiss()
            sequenceHost.closeScreen(11)
        })
    }

    /**
     * Closes the sequence with code 12 before asking the view model to set the PIN visible.
     */
    override fun onPinDeleted() {
        sequenceHost.closeScreen(12)
        viewModel.setPinVisible()
    }

    override fun onPinError(userDevicePinError: PinError.ConflictError) {
        analytics.logEvent(
            PIN_UNAVAILABLE, KEYPAD_PIN_MANAGEMENT.value, null
        )
        analytics.logEvent(
            EDIT_PIN_FAILURE.value, PIN_UNAVAILABLE.value
        )
        myQBaseFragmentActivity.messageHelper.showPositiveDialogNotCancelable(
            R.string.setup_pin_already_exists_dialog_title,
            R.string.setup_pin_already_exists_dialog_message,
            R.string.OK,
            { dialog, _ ->
            dialog.dismiss()
            sequenceHost.closeScreen(11)
        })
    }

    /**
     * In the device settings flow a save always closes with code 9. Otherwise the first matching
     * case wins: read-only shows the success dialog, the guest details flow goes back, creating a
     * PIN pushes the next invitation screen, and editing closes with code 9.
     */
    override fun onPinSaved() {
        if (!isDeviceSettingsFlow) {
            when {
                inviteGuestViewModel.isReadOnly -> showSuccessDialog()
                isGuestDetailFlow -> sequenceHost.handleBack()
                // isGuestDetailFlow is already false here, so this case is taken exactly when a
                // new PIN was created. Example: a Guest with a ONE_TIME access period gets
                // OneTimePassFragment, while a co-owner gets SendInviteFragment with the
                // upgradeCoOwner flag.
                !editPin || isGuestDetailFlow -> {
                    sequenceHost.pushFragment(
                        if (inviteGuestViewModel.userRole == AccountRole.RoleType.Guest &&
                            inviteGuestViewModel.accessPeriodType == GuestDetailsViewModel.AccessPeriod.ONE_TIME
                        ) {
                            OneTimePassFragment()
                        } else {
                            SendInviteFragment.newInstance(upgradeCoOwner)
                        }
                    )
                }

                else -> {
                    sequenceHost.closeScreen(9)
                }
            }
        } else {
            sequenceHost.closeScreen(9)
        }
    }

    override fun onPinNotDeleted() {
        //ignored
    }

    override fun onGeneralError(userDevicePinError: PinError) {
        handleUserDevicePinError(userDevicePinError)
    }

    override fun onEditPinError(userDevicePinError: PinError.UnexpectedError) {
        analytics.logEvent(
            SERVER_ERROR, KEYPAD_PIN_MANAGEMENT.value, null
        )
        analytics.logEvent(
            EDIT_PIN_FAILURE.value, SERVER_ERROR.value
        )
        myQBaseFragmentActivity.messageHelper.showPositiveDialogNotCancelable(
            R.string.error,
            R.string.NoNetworkError,
            R.string.OK,
            { dialog, _ ->
            dialog.dismiss()
            sequenceHost.closeScreen(11)
        })
    }

    /**
     * Asks for confirmation first. Cancel does nothing, and Delete wakes the device named by the
     * PIN's serial number together with its myQPinId.
     */
    override fun deletePin() {
        myQBaseFragmentActivity.messageHelper.showTextDialog(
            getString(R.string.guest_delete_pin_alert_title),
            getString(R.string.guest_delete_pin_alert_body),
            getString(R.string.Cancel),
            getString(R.string.Delete),
            { _, _ -> },
            { _, _ ->
                viewModel.wakeUpDevice(
                    pinInfo.serialNumber,
                    pinInfo.myQPinId
                )
            }
        )

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The base view is created first, and the arguments are then read so that pinInfo is set
        // before onViewCreated runs populateViews. Without arguments, the lateinit pinInfo stays
        // uninitialized and populateViews throws; without "pin_info", requireNotNull throws here.
        val view = super.onCreateView(inflater, container, savedInstanceState)
        arguments?.let {
            upgradeCoOwner = it.getBoolean("upgrade_co_owner", false)
            editPin = it.getBoolean("edit_pin", false)
            isGuestDetailFlow = it.getBoolean("is_guest_detail_flow", false)
            isDeviceSettingsFlow = it.getBoolean("is_device_settings_flow", false)
            pinInfo = requireNotNull(it.getParcelable<PinInfo>("pin_info"))
        }
        // Throws ClassCastException if the host activity is not a SessionActivity.
        myQBaseFragmentActivity = requireActivity() as SessionActivity
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Once pinText holds a value, it reaches the field after populateViews: create mode clears
        // the field, and edit mode shows the shared text instead of the stored PIN.
        populateViews()
        ObserveEditPinValue()
    }

    /**
     * Editing wakes the device and updates the PIN by serial number and myQPinId through the
     * inherited view model. Creating goes through the activity-scoped view model for the PIN's
     * account user.
     */
    override fun onSetupReady() {
        val pin = binding.pinEditText.text.toString()
        if (editPin)
            viewModel.wakeUpAndUpdatePin(
                pin,
                pinInfo.serialNumber,
                pinInfo.myQPinId
            )
        else {
            pinViewModel.createPin(pin, userId = pinInfo.accountUserId)
        }
    }
}
