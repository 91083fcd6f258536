/*
 * Set-up step that reuses the shared PIN screen to create a PIN during device set-up, relabelling
 * save as Next and hiding the no-sharing button. onCreate picks the serial the PIN is bound to,
 * sets the view model to a single attempt and syncs the group id. When the base class calls
 * onSetupReady, the typed text is submitted as a new PIN. Success notifies the host through
 * PinSetupListener, which onAttach requires the host context to implement. Each PinError kind is
 * routed to its own dialog or screen, and the delete hooks do nothing here.
 */
package com.veldetro.myq.features.setup

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.features.account.UserAccountActivity
import com.veldetro.myq.features.setup.pin.PinSetupFragment2
import com.veldetro.myq.view.setVisibleIfTrue
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.external.api.pin.model.PinError

class SetupPinFragment : PinSetupFragment2() {

    interface PinSetupListener {
        fun onPinSaved()
    }

    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private var listener: PinSetupListener? = null
    private lateinit var bleSetupViewModel: SetupViewModel2

    override fun getAnalyticsScreen() = AnalyticsEvents.AnalyticsScreen.VKP_SETUP_CREATE_PIN

    override fun onEditPinError(userDevicePinError: PinError.UnexpectedError) {
        requireMessageHelper()?.showInfoPopup(
            getString(R.string.NoNetworkError),
            getString(R.string.error)
        )
    }

    /**
     * A bad-request error is shown as a device-offline dialog whose OK button only dismisses it.
     */
    override fun onDeviceError(userDevicePinError: PinError.BadRequestError) {
        requireMessageHelper()?.showPositiveDialogWithFormat(
            R.string.vkp_device_offline_dialog_title,
            R.string.vkp_device_offline_dialog_message,
            R.string.OK,
            ::dismissDeviceOfflineDialog
        )
    }

    /**
     * For this error the fragment opens the device FAQ through the set-up activity. Nothing
     * happens when the host is not a SetupBaseActivity.
     */
    override fun onApiError(userDevicePinError: PinError) {
        (activity as? SetupBaseActivity)?.openDeviceFaq("vkp-camera", false, true)
    }

    override fun onPinError(userDevicePinError: PinError.ConflictError) {
        requireMessageHelper()?.showPositiveDialogWithFormat(
            R.string.setup_pin_already_exists_dialog_title,
            R.string.setup_pin_already_exists_dialog_message,
            R.string.OK,
            ::dismissPinExistsDialog
        )
    }

    override fun onGeneralError(userDevicePinError: PinError) {
        // TendError gets the base class's try-again dialog. Every other error gets the
        // unsuccessful dialog, and its Try Again button only dismisses it, leaving the typed PIN
        // on screen to resubmit.
        if (userDevicePinError is PinError.TendError)
            showTryAgainDialog(userDevicePinError, ::dismissPinErrorDialog)
        else
            requireMessageHelper()?.showPositiveDialogWithFormat(
                R.string.setup_pin_unsuccessful_dialog_title,
                R.string.setup_pin_unsuccessful_dialog_message,
                R.string.TryAgain,
                ::dismissRetryDialog
            )
    }

    override fun onEditModeChanged(editMode: Boolean) {
        setActionBarVisible(true)
        // The title follows edit mode, while the up button's visibility comes from
        // getShowBackButton and not from edit mode.
        setTitleResource(if (editMode) R.string.editPin_manage_account else R.string.create_pin_title)
        setHomeUpButtonVisible(getShowBackButton())
    }

    /**
     * These delete callbacks and deletePin are left empty, so no delete path runs from this
     * screen.
     */
    override fun onPinDeleted() {
    }

    override fun onPinNotDeleted() {
    }

    override fun deletePin() {
    }

    override fun onPinSaved() {
        // The up button is hidden before the host is told. With no listener attached, saving does
        // not advance the flow.
        setHomeUpButtonVisible(false)
        listener?.onPinSaved()
    }

    override fun setupViews() {
        super.setupViews()
        binding.buttonDevicePinSave.text = getString(R.string.Next)
        binding.buttonDevicePinSaveNoSharing.setVisibleIfTrue(false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching fails with ClassCastException when the host does not implement
        // PinSetupListener.
        listener = requireContext() as? PinSetupListener
            ?: throw ClassCastException("Host must implement ${PinSetupListener::class.simpleName}")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The PIN is tied to the BLE serial number, falling back to the keypad's serial number (a
        // set-up view model outside the set-up starts with an empty serial), then to an empty
        // string when neither is set.
        bleSetupViewModel = SetupDeviceActivity.obtainBLEViewModel(baseActivity)
        pinValue = bleSetupViewModel.serialNumber?.ifEmpty { null } ?: viewModel.getVkpName() ?: ""

        viewModel.setMaxAttempts(1)
        viewModel.syncGroupId()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    fun handleBack() {
        // A changed PIN asks for confirmation, and the confirming button runs onLeaveConfirmed.
        // Unchanged input goes straight back. Both paths act only when the host is a
        // UserAccountActivity.
        if (viewModel.isPinChanged(binding.pinEditText.text.toString())) {
            baseActivity.messageHelper.showTextDialog(
                getString(R.string.edit_pin_quit_title),
                getString(R.string.edit_pin_quit_message),
                getString(R.string.Cancel),
                getString(R.string.Exit),
                null
            ) { _, _ -> onLeaveConfirmed(this) }
        } else {
            (activity as? UserAccountActivity)?.goBack()
        }
    }

    override fun onSetupReady() {
        // pinValue is the serial number set in onCreate.
        viewModel.createPin(binding.pinEditText.text.toString(), pinValue)
    }

    companion object {

        @JvmStatic
        fun createInstance(showBackButton: Boolean): Fragment {
            // This always builds a non-edit instance and passes only the back-button flag.
            return createEditInstance(showBackButton)
        }

        @JvmStatic
        fun createEditInstance(showBackButton: Boolean = false, editPin: Boolean = false): Fragment {
            val fragment: Fragment = SetupPinFragment()
            fragment.arguments = bundleOf(
                "arg_show_back_button" to showBackButton,
                "edit_pin" to editPin
            )
            return fragment
        }

        /**
         * Each of these handlers only dismisses its dialog, so none of the error dialogs changes
         * the screen's state.
         */
        private fun dismissDeviceOfflineDialog(di: DialogInterface, which: Int) = di.dismiss()

        private fun dismissRetryDialog(di: DialogInterface, which: Int) = di.dismiss()

        private fun dismissPinErrorDialog(di: DialogInterface, which: Int) = di.dismiss()

        private fun dismissPinExistsDialog(di: DialogInterface, which: Int) = di.dismiss()


        /**
         * This goes back only when the fragment's activity is a UserAccountActivity, and otherwise
         * the dialog just closes.
         */
        private fun onLeaveConfirmed(fragment: SetupPinFragment) {
            (fragment.activity as? UserAccountActivity)?.goBack()
        }

    }
}
